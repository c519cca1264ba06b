/*
 * Request handler that hashes a plain text with a chosen hash type and returns the result as a
 * Hash resource. Validation first reports a missing plain text or hash type as a missing required
 * field. Processing then encodes through HashTypeManager and wraps the hash type id and hash text
 * in a HashInstantResource set as the response body. A RynsException is logged and turned into a
 * failure response that carries its correlation id instead of propagating.
 */
package io.garnozo.platform.core.impl.crypto.hash;

import io.garnozo.platform.core.crypto.hash.Hash;
import io.garnozo.platform.core.crypto.hash.HashGenerate;
import io.garnozo.platform.core.crypto.hash.HashTypeManager;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

@HandlerBinding(service = "default", value = HashGenerate.In.class)
public class HashGenerateHandler implements SimpleHandler<HashGenerate.In, Hash> {

    private static final Logger LOGGER = Logger.getLogger(HashGenerateHandler.class);

    @Override
    public void doValidate(RequestContext rc, HashGenerate.In in, Output.Buildable<Hash> out) {
        if (Strings.isNullOrEmpty(in.plainText)) {
            // The field names "plainText" and "hash" are the names that appear in the validation
            // response codes.
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "plainText");
        }
        if (Utils.isNullOrEmpty(in.hashType.get())) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "hash");
        }
    }

    @Override
    public void doProcess(RequestContext rc, HashGenerate.In in, Output.Buildable<Hash> out) {
        try {
            // Relies on doValidate having passed, since plainText and hashType are dereferenced
            // without checks.
            String hashText = HashTypeManager.get(rc).encode(rc, in.hashType.get(), in.plainText.get());
            HashInstantResource hash = new HashInstantResource(in.hashType.get().getId(), hashText);
            out.body.set(hash);
            out.addSuccessResponseCode(rc, in);
        } catch (RynsException ie) {
            // The log names the hash type but never the plain text.
            LOGGER.error(ie, "Unable to Generate Hash for hashType: %s", in.hashType.get());
            out.addFailureResponseCode(rc, in, "Exception occurred: %s", ie.getCorrelationId());
        }
    }
}
