/*
 * Calls the qr-code route as the system admin and decodes the returned PNG with ZXing, checking
 * that the text survives the round trip. It then checks two validation failures, an empty text and
 * an oversized width, each with its code and message. Finally it checks that a caller other than
 * the system admin gets 403.
 */
package io.garnozo.platform.common;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import io.garnozo.platform.common.init.StartedProgram;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The QR_CODE action allows SYSTEM_ADMIN_ACCESS only, so the route is called as the system admin.
 */
class QRCodeRouteTest {

    @Test
    void qrCode() throws Exception {
        StartedProgram.start();

        // The euro sign and CJK characters check that non-ASCII text survives URL encoding, the QR
        // encoding and decoding.
        String text = "price 5€ 漢字";
        HttpResponse<byte[]> png = AdminRoutesTest.get("qr-code?text=" + AdminRoutesTest.enc(text), true, HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, png.statusCode());
        assertEquals("image/png", png.headers().firstValue("Content-Type").orElse(""));
        // The PNG is turned into luminance and binarized so MultiFormatReader can find and decode
        // the code.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new BufferedImageLuminanceSource(ImageIO.read(new ByteArrayInputStream(png.body())))));
        assertEquals(text, new MultiFormatReader().decode(bitmap).getText());

        // An empty text counts as a missing required field, not as valid input.
        HttpResponse<String> noText = AdminRoutesTest.get("qr-code?text=", true);
        assertEquals(400, noText.statusCode());
        assertTrue(noText.body().contains(ValidationTypes.Enum.MISSING_REQUIRED_FIELD.getId()), noText.body());
        assertTrue(noText.body().contains("Missing required field(s) text"), noText.body());

        // A width of 1000 lies outside what the action accepts, so it is refused with 400 before
        // any image is made.
        HttpResponse<String> wide = AdminRoutesTest.get("qr-code?text=hello&width=1000", true);
        assertEquals(400, wide.statusCode());
        assertTrue(wide.body().contains(ValidationTypes.Enum.INVALID_PARAMS.getId()), wide.body());
        assertTrue(wide.body().contains("Invalid params: width"), wide.body());

        assertEquals(403, AdminRoutesTest.get("qr-code?text=hello", false).statusCode());
        // A caller that asks for the PNG it may not have is refused the same way.
        assertEquals(403, HttpClient.newHttpClient().send(AdminRoutesTest.request("qr-code?text=hello", false)
                .header("Accept", "image/png").build(), HttpResponse.BodyHandlers.ofString()).statusCode());
    }
}
