/*
 * Validates a request for a QR code image and, when it passes, renders the image as bytes and
 * returns them as a raw response body. doValidate adds one validation code for each problem it
 * finds: missing text, or a width or height outside the dimension bounds. doProcess gets the bytes
 * from the shared QRCodeGenerator and wraps them in Rs. A generation failure is logged and becomes
 * a failure response carrying the exception's correlation id, so it does not propagate to the
 * caller.
 */
package io.garnozo.platform.common.qrcode;

import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.qrcode.QRCodeGenerate;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Numbers;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.web.httpserver.RawResponse;

@HandlerBinding(service = "default", value = QRCodeGenerate.In.class)
public class QRCodeGenerateHandler implements SimpleHandler<QRCodeGenerate.In, QRCodeGenerate.Out> {

    /**
     * Serves as both the raw response and the typed output, so getContent and getImage return the
     * same stored array.
     */
    private static class Rs implements RawResponse, QRCodeGenerate.Out {
        private final byte[] image;

        private Rs(byte[] image) {
            this.image = image;
        }

        @Override
        public byte[] getContent() {
            return image;
        }

        public byte[] getImage() {
            return image;
        }
    }

    private static final Logger LOGGER = Logger.getLogger(QRCodeGenerateHandler.class);

    /**
     * Width and height are each passed to Numbers.isBetween with these two values as the bounds.
     */
    private static final int MIN_DIMENSION = 79;
    private static final int MAX_DIMENSION = 601;


    @Override
    public void doValidate(RequestContext rc, QRCodeGenerate.In in, Output.Buildable<QRCodeGenerate.Out> out) {
        // The three checks are independent, so a single request can collect up to three validation
        // codes, each naming its field.
        if (Strings.isAnyNullOrEmpty(in.text)) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "text");
        }
        if (!Numbers.isBetween(in.width.get(), MIN_DIMENSION, MAX_DIMENSION)) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.INVALID_PARAMS, "width");
        }
        if (!Numbers.isBetween(in.height.get(), MIN_DIMENSION, MAX_DIMENSION)) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.INVALID_PARAMS, "height");
        }
    }

    @Override
    public void doProcess(RequestContext rc, QRCodeGenerate.In in, Output.Buildable<QRCodeGenerate.Out> out) {
        try {
            // The success code is added only after the body is set. RynsException is the only type
            // caught, and QRCodeGenerator wraps encoder and I/O errors in it.
            out.body.set(new Rs(QRCodeGenerator.get().generateQRCodeImage(in)));
            out.addSuccessResponseCode(rc, in);
        } catch (RynsException e) {
            LOGGER.error(rc, e);
            out.addFailureResponseCode(rc, in, "QR Code image generation failed: %s", e.getCorrelationId());
        }
    }
}
