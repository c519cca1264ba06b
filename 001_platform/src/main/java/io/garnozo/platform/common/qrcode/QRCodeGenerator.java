/*
 * Encodes text as a QR code with zxing at the requested pixel size and returns the image as PNG
 * bytes. One shared instance is reached through get(). It has no fields, so calls share no state.
 */
package io.garnozo.platform.common.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.qrcode.QRCodeGenerate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class QRCodeGenerator {
    private static final QRCodeGenerator SINGLETON = new QRCodeGenerator();

    static QRCodeGenerator get() {
        return SINGLETON;
    }

    private QRCodeGenerator() {
    }

    byte[] generateQRCodeImage(QRCodeGenerate.In in) {
        try {
            // A new writer is created on every call, so no encoder object is shared between
            // requests.
            QRCodeWriter barcodeWriter = new QRCodeWriter();
            // The character-set hint makes the encoder use UTF-8 for the text. Width and height
            // pass through unchanged, and the handler's validation is what bounds them.
            BitMatrix bitMatrix = barcodeWriter.encode(in.text.get(), BarcodeFormat.QR_CODE, in.width.get(), in.height.get(),
                    Map.of(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name()));

            // The 1024 is only the starting buffer size; the stream grows to fit the PNG.
            ByteArrayOutputStream imageOut = new ByteArrayOutputStream(1024);
            MatrixToImageWriter.writeToStream(bitMatrix, "PNG", imageOut);

            return imageOut.toByteArray();

        } catch (WriterException | IOException e) {
            throw new RynsException(e);
        }
    }
}
