/*
 * Stateless static string helpers: joining values with a delimiter and a placeholder for nulls,
 * blank checks, splitting, random strings, ${name} token substitution, email and phone checks, URL
 * and hex encoding. Most emptiness checks go through isNullOrEmpty(String), which treats a
 * whitespace-only string as empty, so "  " fails isNonEmpty just as null does. Every join overload
 * uses the same loop: a flag skips the delimiter before the first element, so three items give
 * "a,b,c" with no leading or trailing delimiter. Several helpers return null instead of throwing
 * on null or unusable input, so callers must check.
 */
package io.garnozo.platform.core.util;

import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.resource.ResourceExternal;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface Strings {

    String DOT = ".";
    String EMPTY = "";
    String COMMA = ",";
    String NEW_LINE = "\n";
    String PIPE = "|";
    String FORMAT_SPECIFIER_STRING = "%s";

    static String empty() {
        return EMPTY;
    }

    /**
     * Supplier form of empty(), for APIs that take a lazily produced default.
     */
    Supplier<String> S_EMPTY =
            Strings::empty;

    String UNKNOWN = "UNKNOWN";
    /**
     * Only requires some text before and after an @; isValidEmail adds the angle-bracket and
     * length rules.
     */
    String EMAIL_REGEX = "^(.+)@(.+)$";
    /**
     * A plus, a first digit 1-9, then 1 to 14 more digits, so 2 to 15 digits in all:
     * "+14155550100" matches, "0044..." does not.
     */
    String PHONE_REGEX = "^\\+[1-9]\\d{1,14}$";
    /**
     * The reluctant group stops at the first closing brace, so "${a}-${b}" yields the names "a"
     * and "b" and not one name spanning "a}-${b".
     */
    String TOKEN_REGEX = "\\$\\{(.+?)}";
    /**
     * An http or https URL whose host is localhost or dotted labels ending in a label of at least
     * two characters, optionally starting with "*." for a wildcard subdomain, then an optional
     * port and path.
     */
    String WILDCARD_SUBDOMAIN_REGEX
            = "^https?:(\\/\\/)((\\*\\.)?([a-zA-Z0-9-]+\\.)+[a-zA-Z0-9-]{2,}|(localhost))(:[0-9]*)?(\\/\\S*)?$";
    String WILDCARD_PREFIX_REGEX =
            "^(https?://)([\\w-]+)$";

    /**
     * Passes a null nullValue, so a null element is appended as the text "null", and a null array
     * yields null.
     */
    static <T> String join(String delim, T... objects) {
        return join(delim, null, objects);
    }

    @SafeVarargs
    static <T> String joinNullSafe(String delim, String nullValue, Supplier<T>... suppliers) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean appendDelim = false;
        for (Supplier<T> supplier : suppliers) {
            // Each supplier's value is obtained through NUtils.supplyOrNull, and nullValue is
            // written wherever that value is null.
            T obj = NUtils.supplyOrNull(supplier);
            if (appendDelim) {
                stringBuilder.append(delim);
            } else {
                appendDelim = true;
            }

            stringBuilder.append(obj == null ? nullValue : obj);
        }

        return stringBuilder.toString();
    }

    /**
     * Null elements are written as nullValue without calling function, and null results of
     * function are also replaced by nullValue; when Utils.isAnyNull flags function or objects, the
     * result is null.
     */
    static <T, R> String join(String delim, String nullValue, Function<T, R> function, Collection<T> objects) {
        if (Utils.isAnyNull(function, objects)) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        boolean appendDelim = false;
        for (T obj : objects) {
            if (appendDelim) {
                stringBuilder.append(delim);
            } else {
                appendDelim = true;
            }

            stringBuilder.append(obj == null ? nullValue : valueOf(function.apply(obj), nullValue));
        }


        return stringBuilder.toString();
    }

    @SafeVarargs
    static <T> String join(String delim, String nullValue, T... objects) {
        // A null array returns nullValue itself, not an empty string.
        if (objects == null) {
            return nullValue;
        }

        StringBuilder stringBuilder = new StringBuilder();
        boolean appendDelim = false;
        for (T obj : objects) {
            if (appendDelim) {
                stringBuilder.append(delim);
            } else {
                appendDelim = true;
            }

            stringBuilder.append(obj == null ? nullValue : obj);
        }


        return stringBuilder.toString();
    }

    /**
     * objects must be non-null, as it is iterated directly.
     */
    static <T> String join(String delim, String nullValue, Collection<T> objects) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean appendDelim = false;
        for (T obj : objects) {
            if (appendDelim) {
                stringBuilder.append(delim);
            } else {
                appendDelim = true;
            }

            stringBuilder.append(obj == null ? nullValue : obj);
        }


        return stringBuilder.toString();
    }

    static String[] splitToNonEmptyArray(String text, String regex) {
        // The same splitting, filtering and trimming as splitToNonEmptyList, turned into an array
        // through Optional2.
        return Optional2.ofNullSafe(splitToNonEmptyList(text, regex))
                .map(l -> l.toArray(new String[0]))
                .get();
    }

    /**
     * regex is a regular expression, so callers escape metacharacters (Transformers passes "\\|").
     * Blank pieces are dropped before trimming: "a, ,b" split on "," gives [a, b]. Null text or
     * regex returns null.
     */
    static List<String> splitToNonEmptyList(String text, String regex) {
        if (text == null || regex == null) {
            return null;
        }
        return Arrays.stream(text.split(regex))
                .filter(Strings::isNonEmpty)
                .map(String::trim)
                .collect(Collectors.toList());

    }

    static Character chartAtIndex(String str, int index) {
        return chartAtIndex(str, index, null);
    }

    /**
     * Bounds are checked before charAt, so a negative index, an index past the end or a null
     * string gives defaultValue rather than an exception: ("ab", 2, 'x') gives 'x'.
     */
    static Character chartAtIndex(String str, int index, Character defaultValue) {
        if (index >= 0 && str != null && str.length() > index) {
            return str.charAt(index);
        }
        return defaultValue;
    }

    static String randomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 62 characters: 26 lowercase, 26 uppercase and 10 digits.
     */
    char[] ALPHA_NUMERIC_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
    static String randomAlphaNumericString(int length) {
        return randomString(ALPHA_NUMERIC_CHARS, length);
    }

    /**
     * Each position independently takes a uniformly chosen index into allowedChars from a new
     * SecureRandom; a length below 1 returns null, not "". allowedChars must be non-empty, because
     * nextInt(0) throws.
     */
    static String randomString(char[] allowedChars, int length) {
        if (length < 1) {
            return null;
        }

        SecureRandom random = new SecureRandom();
        StringBuilder pwd = new StringBuilder();
        int bound = allowedChars.length;
        for (int i = 0; i < length; i++) {
            int nextInt = random.nextInt(bound);
            pwd.append(allowedChars[nextInt]);
        }
        return pwd.toString();
    }

    static boolean isNullOrEmpty(StringParam str) {
        // A null param counts as empty; otherwise its value is tested with the blank rule.
        return str == null || isNullOrEmpty(str.get());
    }

    /**
     * True only when all strings are blank or all are non-blank: ["", null] gives true, ["a", " "]
     * gives false. firstEmpty records the first string's state and any mismatch returns false; an
     * array flagged by Utils.isNullOrEmpty gives false.
     */
    static boolean isAllEmptyOrNotEmpty(String... strings) {
        if (Utils.isNullOrEmpty(strings)) {
            return false;
        }

        Boolean firstEmpty = null;
        for (String str : strings) {
            boolean isEmpty = isNullOrEmpty(str);
            if (firstEmpty == null) {
                firstEmpty = isEmpty;
            } else if (isEmpty != firstEmpty) {
                return false;
            }
        }

        return firstEmpty != null;
    }

    static boolean isNullOrEmpty(String str) {
        // Trimming first makes whitespace-only strings such as " \t" count as empty.
        return str == null || str.trim().length() == 0;
    }

    static boolean isAnyNullOrEmpty(Collection<String> strings) {
        // Where Utils.isNullOrEmpty flags the collection itself, the result is true without
        // looking at elements.
        return Utils.isNullOrEmpty(strings) || strings.stream().anyMatch(Strings::isNullOrEmpty);
    }

    static boolean isAnyNullOrEmpty(StringParam... strings) {
        // Elements are dereferenced with p.get(), so they must be non-null.
        return Utils.isNullOrEmpty(strings) || Stream.of(strings).anyMatch(p -> isNullOrEmpty(p.get()));
    }

    static boolean allNullOrEmpty(String... strings) {
        // A flagged array gives true, like the vacuous case of allMatch.
        return Utils.isNullOrEmpty(strings) || Stream.of(strings).allMatch(Strings::isNullOrEmpty);
    }

    static boolean allNullOrEmpty(StringParam... strings) {
        // A null or empty array gives true; the loop stops at the first param with a non-blank
        // value.
        if (strings != null) {
            for (StringParam param : strings) {
                if (!isNullOrEmpty(param)) {
                    return false;
                }
            }
        }
        return true;
    }

    static boolean isAnyNullOrEmpty(String... strings) {
        return Utils.isNullOrEmpty(strings) || Stream.of(strings).anyMatch(Strings::isNullOrEmpty);
    }

    static boolean isAnyNonEmpty(String... strings) {
        return !Utils.isNullOrEmpty(strings) && Stream.of(strings).anyMatch(Strings::isNonEmpty);
    }

    static boolean isNonEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * Returns the original string untrimmed: (" ", " x ") gives " x "; null when none is
     * non-blank.
     */
    static String firstNonEmpty(String... strings) {
        if (strings != null) {
            for (String string : strings) {
                if (!isNullOrEmpty(string)) {
                    return string;
                }
            }
        }
        return null;
    }

    static String valueOrEmpty(Object str) {
        return valueOf(str, EMPTY);
    }

    static String valueOrNull(Object str) {
        return valueOf(str, null);
    }

    /**
     * other is used only for a null str; an object whose toString is "" still yields "".
     */
    static String valueOf(Object str, String other) {
        return str != null
                ? str.toString()
                : other;
    }

    /**
     * Unlike the other joins, toStringFunction is applied to every element, nulls included, and
     * its result is appended as is; a null collection returns null.
     */
    static <T> String join(Function<T, String> toStringFunction, Collection<T> objects, String delim) {
        if (objects != null) {
            StringBuilder builder = new StringBuilder();
            boolean appendDelim = false;
            for (T t : objects) {
                if (appendDelim) {
                    builder.append(delim);
                } else {
                    appendDelim = true;
                }
                builder.append(toStringFunction.apply(t));

            }

            return builder.toString();
        }

        return null;
    }

    /**
     * Replaces each ${name} with values.getValue(name).toString(); "Hi ${n}, ${n}!" with n = "Ann"
     * gives "Hi Ann, Ann!". A blank format or null values returns format unchanged.
     */
    static String formatWithNamedTokens(String format, ResourceExternal values) {
        if (isNullOrEmpty(format) || values == null) {
            return format;
        }

        Pattern pattern = Pattern.compile(TOKEN_REGEX);
        Matcher matcher = pattern.matcher(format);

        String formatted = format;
        HashSet<String> replacements = new HashSet<>();
        Optional2<ResourceExternal> vs = Optional2.ofNullSafe(values);
        // The matcher walks the original format, not formatted, so ${...} text inside substituted
        // values is not expanded again.
        while (matcher.find()) {
            String key = matcher.group(1);
            // String.replace already swapped every occurrence of this key on its first match, so
            // later matches of the same key are skipped.
            if (replacements.contains(key)) {
                continue;
            }
            replacements.add(key);
            String replacement = String.format("${%s}", key);
            formatted = formatted.replace(replacement, vs.map(v -> v.getValue(key).toString()).orElse(""));
        }

        return formatted;
    }

    /**
     * Keeps the last n characters; null and strings no longer than n are returned as is:
     * ("abcdef", 2) gives "ef".
     */
    static String tailOf(String str, int n) {
        return str != null && str.length() > n
                ? str.substring(str.length() - n)
                : str;
    }

    static Map<String, String> toMap(String text, String itemDelim, String keyValueDelim) {
        return toMap(text, itemDelim, keyValueDelim, false, false);
    }

    /**
     * Both delimiters are regexes. "a=1;b=2" on ";" and "=" gives {a=1, b=2}; "c" alone maps c to
     * "", and "a=1=2" keeps only "1". A repeated key makes Collectors.toMap throw
     * IllegalStateException.
     */
    static Map<String, String> toMap(String text, String itemDelim, String keyValueDelim,
                                     boolean trimKeys, boolean trimValues) {
        return Stream.of(text.split(itemDelim))
                .map(s -> s.split(keyValueDelim))
                .collect(Collectors.toMap(
                        s -> trim(Utils.getObjectAtIndexOrElse(s, 0, ""), trimKeys),
                        s -> trim(Utils.getObjectAtIndexOrElse(s, 1, ""), trimValues)
                ));
    }

    static String trim(String str, boolean trim) {
        return str != null && trim
                ? str.trim()
                : str;
    }

    /**
     * Counts UTF-16 chars equal to ch.
     */
    static long countMatches(CharSequence str, char ch) {
        return str.chars().filter(c -> c == ch).count();
    }

    /**
     * Uppercases the range from beginIndex up to endIndex and keeps both sides: ("hello", 1, 3)
     * gives "hELlo". Indices must satisfy 0 <= begin <= end <= length, or substring throws.
     */
    static String capitalize(String str, int beginIndex, int endIndex) {
        if (Utils.isNullOrEmpty(str)) {
            return str;
        }

        final StringBuilder capitalized = new StringBuilder();
        if (beginIndex > 0) {
            capitalized.append(str, 0, beginIndex);
        }

        capitalized.append(str.substring(beginIndex, endIndex).toUpperCase());

        if (endIndex < str.length()) {
            capitalized.append(str.substring(endIndex));
        }

        return capitalized.toString();
    }

    static String capitalizeFirstLetter(String str) {
        return capitalize(str, 0, 1);
    }

    static boolean isValidEmail(String email) {

        if (!isNullOrEmpty(email)) {

            String[] splitEmailOnSpace = email.split("\\s+");
            String emailPart = splitEmailOnSpace[splitEmailOnSpace.length - 1];

            if (validBraces(emailPart)) {
                Pattern pattern = Pattern.compile(EMAIL_REGEX);
                return pattern.matcher(emailPart).matches() && emailPart.length() < 255;
            }

        }

        return false;
    }

    /**
     * The token from isValidEmail is never empty, since the input is non-blank and split drops
     * trailing empty strings, so both charAt calls stay in range.
     */
    private static boolean validBraces(String potentialAlligatorBracesEmail) {
        boolean first = potentialAlligatorBracesEmail.charAt(0) == '<',
                last = potentialAlligatorBracesEmail.charAt(potentialAlligatorBracesEmail.length() - 1) == '>';
        return (first && last) ||
                (!first && !last);
    }

    /**
     * Spaces, dashes or parentheses make this fail, so raw input goes through cleanPhoneNumber
     * first.
     */
    static boolean isValidPhoneNumber(String phoneNumber) {
        Pattern pattern = Pattern.compile(PHONE_REGEX);
        return !isNullOrEmpty(phoneNumber) && pattern.matcher(phoneNumber).matches();
    }

    static String urlDecodeOrNull(String value) {
        // Turns percent escapes back into UTF-8 text and "+" into a space.
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    static String urlEncodeOrNull(String value) {
        // Form encoding: a space becomes "+", not "%20".
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    static String getUrlWithoutParameters(String url) {
        try {
            URI uri = new URI(url);
            return new URI(uri.getScheme(),
                    uri.getAuthority(),
                    uri.getPath(),
                    null, // Ignore the query part of the input url
                    null).toString();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    static String toHexString(String str) {
        StringBuilder hex = new StringBuilder();
        for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
            // b & 0xff maps negative bytes to 0-255, so "é" gives "c3a9" with two lowercase digits
            // per UTF-8 byte.
            hex.append(String.format("%02x", b & 0xff));
        }

        return hex.toString();
    }

    static String fromHexString(String hex) {
        int decimal;
        char[] hexArray = hex.toCharArray();
        byte[] bytes = new byte[hexArray.length / 2];
        // Parses each pair of hex digits into one byte and decodes the bytes as UTF-8, undoing
        // toHexString: "6869" gives "hi".
        for ( int i = 0; i < hexArray.length - 1; i += 2 ) {
            decimal = Integer.parseInt( "" + hexArray[ i ] + hexArray[ i + 1 ], 16 );
            bytes[ i / 2 ] = (byte) decimal;
        }

        return new String( bytes, StandardCharsets.UTF_8 );
    }

    static boolean equalsAny(String str, String... strings) {
        if (strings != null && strings.length > 0) {
            for (String s : strings) {
                // Objects.equals lets a null str match a null entry; a null or empty array gives
                // false.
                if (Objects.equals(s, str)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean equalsIgnoreCase(Object str1, Object str2) {
        // Each argument goes through Utils.castOrNull and is cast to String; two nulls are equal,
        // and null against a non-null is false.
        String a = (String) Utils.castOrNull(str1), b = (String) Utils.castOrNull(str2);
        return a == b || (a != null && a.equalsIgnoreCase(b));
    }

    static String cleanPhoneNumber(String phoneNumber) {
        // "+1 (415) 555-0100" becomes "+14155550100".
        return phoneNumber.replaceAll("[\\s\\-()]", "");
    }

    static boolean containsAnyIgnoreCase(String str, String... keys) {
        if (!isNullOrEmpty(str) && keys != null) {
            String lowerStr = str.toLowerCase();
            for (String key : keys) {
                // Blank keys are skipped and never match; a blank str returns false.
                if (!isNullOrEmpty(key) && lowerStr.contains(key.toLowerCase())) {
                    return true;
                }
            }
        }

        return false;
    }

    static boolean nullOrEquals(String src, String target) {
        // A null src matches any target, null included; otherwise a null target gives false.
        if (src == null) {
            return true;
        }

        return src.equals(target);
    }

    static String toLowerCase(Object obj) {
        String str = valueOrNull(obj);
        return str != null ? str.toLowerCase() : null;
    }

    static boolean containsMixedCaseChars(String str) {
        // Needs at least one char changed by lowercasing and one changed by uppercasing: "Ab" is
        // true, "AB" and "ab1" are false.
        return str != null && !str.toLowerCase().equals(str) && !str.toUpperCase().equals(str);
    }

    static boolean matches(String str, String regex) {
        try {
            // Whole-string match; a null argument or bad regex yields false instead of an
            // exception.
            return Pattern.matches(regex, str);
        } catch (NullPointerException | PatternSyntaxException ignored) {
            return false;
        }
    }

}
