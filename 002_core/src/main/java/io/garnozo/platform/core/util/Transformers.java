/*
 * Ready-made transformers, built by wrapping functions in FunctionTransformer and composing them
 * with chain. STRING_TO_BASE64_UTF_8, for example, turns a string into UTF-8 bytes, Base64-encodes
 * those bytes and reads the encoded bytes back as a string; rightToLeft undoes the same steps in
 * reverse order.
 */
package io.garnozo.platform.core.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public interface Transformers {

    static <T> Transformer<T,T> noop() {
        // The identity transformer returns its argument unchanged, so this unchecked cast is sound
        // for any T.
        return (Transformer<T, T>) NOOP;
    }

    java.util.Base64.Encoder BASE64_URL_ENCODER_WO_PADDING = Base64.getUrlEncoder().withoutPadding();

    java.util.Base64.Decoder BASE64_URL_DECODER = Base64.getUrlDecoder();

    java.util.Base64.Encoder BASE64_ENCODER = Base64.getEncoder();
    java.util.Base64.Encoder BASE64_ENCODER_WO_PADDING = BASE64_ENCODER.withoutPadding();
    java.util.Base64.Decoder BASE64_DECODER = Base64.getDecoder();

    Transformer<Object, Object> NOOP = new Transformer.FunctionTransformer<>(s -> s, t -> t);
    /**
     * split takes a regex, so the pipe is escaped on the way back; blank parts are dropped, so
     * ["a","","b"] becomes "a||b" and then ["a","b"].
     */
    Transformer<String[], String> STRING_JOIN_PIPE = new Transformer.FunctionTransformer<>(l -> Strings.join(Strings.PIPE, l), r -> Strings.splitToNonEmptyArray(r, "\\" + Strings.PIPE));
    Transformer<String, byte[]> STRING_TO_BYTES_UTF_8 = new Transformer.FunctionTransformer<>(s -> s.getBytes(StandardCharsets.UTF_8), t -> new String(t, StandardCharsets.UTF_8));
    Transformer<byte[], String> BYTES_TO_STRING_UTF_8 = new Transformer.FunctionTransformer<>(s -> new String(s, StandardCharsets.UTF_8), t -> t.getBytes(StandardCharsets.UTF_8));
    Transformer<byte[], byte[]> BYTES_BASE64_BYTES = new Transformer.FunctionTransformer<>(BASE64_ENCODER::encode, BASE64_DECODER::decode);
    /**
     * Encodes without padding, but decodes with the basic decoder, which accepts input with or
     * without padding.
     */
    Transformer<byte[], byte[]> BYTES_BASE64_BYTES_WO_PADDING = new Transformer.FunctionTransformer<>(Transformers.BASE64_ENCODER_WO_PADDING::encode, Transformers.BASE64_DECODER::decode);
    /**
     * Uses the URL-safe alphabet ('-' and '_' instead of '+' and '/') with no '=' padding, which
     * the URL decoder also accepts on the way back.
     */
    Transformer<String, String> STRING_TO_BASE64_WITHOUT_PADDING2 = STRING_TO_BYTES_UTF_8.chain(new Transformer.FunctionTransformer<>(BASE64_URL_ENCODER_WO_PADDING::encode, BASE64_URL_DECODER::decode)).chain(BYTES_TO_STRING_UTF_8);
    Transformer<byte[], String> BYTES_TO_BASE64_UTF_8 = BYTES_BASE64_BYTES.chain(BYTES_TO_STRING_UTF_8);
    Transformer<String, String> STRING_TO_BASE64_UTF_8 = STRING_TO_BYTES_UTF_8.chain(BYTES_BASE64_BYTES).chain(BYTES_TO_STRING_UTF_8);
    Transformer<String, String> STRING_TO_BASE64_UTF_8_WO_PADDING = STRING_TO_BYTES_UTF_8.chain(BYTES_BASE64_BYTES_WO_PADDING).chain(BYTES_TO_STRING_UTF_8);
    Transformer<String, String> STRING_URL_ENCODE_DECODE_UTF8 = new Transformer.FunctionTransformer<>(Strings::urlEncodeOrNull, Strings::urlDecodeOrNull);
    Transformer<String, String> STRING_TO_HEX = new Transformer.FunctionTransformer<>(Strings::toHexString, Strings::fromHexString);
    Transformer<Map<String,String>,String> MAP_TO_JSON_STRING = new Transformer.FunctionTransformer<>(JsonUtils::toJsonString, s -> (Map<String, String>) JsonUtils.fromJsonString(s, Map.class));
    Transformer<String, String> STRING_TO_BASE64_WITHOUT_PADDING =
            STRING_TO_BYTES_UTF_8
                    .chain(new Transformer.FunctionTransformer<>(BASE64_URL_ENCODER_WO_PADDING::encode, BASE64_URL_DECODER::decode))
                    .chain(BYTES_TO_STRING_UTF_8);

    /**
     * ("u","p") becomes "u:p" and then "dTpw". Decoding splits on ":" and returns null unless
     * exactly two non-blank parts remain, so a part containing ":" does not come back.
     */
    Transformer<Tuple2<String, String>, String> TUPLE_TO_TOKEN =
            new Transformer.FunctionTransformer<Tuple2<String, String>, String>(
                    l -> String.format("%s:%s", l.getA(), l.getB()),
                    r -> {
                        String[] arr = Strings.splitToNonEmptyArray(r, ":");
                        if (arr.length != 2) {
                            return null;
                        }
                        return new Tuple2<>(arr[0], arr[1]);
                    }
            ).chain(STRING_TO_BASE64_WITHOUT_PADDING);

}
