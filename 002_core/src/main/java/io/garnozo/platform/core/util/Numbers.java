/*
 * Lenient number parsing over any object's toString, plus range checks and a random number
 * generator. Every parse goes through Double.parseDouble, and failures become the caller's
 * fallback instead of exceptions.
 */
package io.garnozo.platform.core.util;

import java.security.SecureRandom;

public interface Numbers {

    static Long parseLongOrNull(Object obj) {
        return parseLongOrElse(obj, null);
    }

    static Long parseLongOrZero(Object obj) {
        return parseLongOrElse(obj, 0L);
    }

    static Long parseLongOrElse(Object obj, Long other) {
        try {
            // parseNumber returns null for unparseable text, and calling longValue on that null
            // throws the NullPointerException caught here. "12.9" becomes 12 because longValue
            // truncates.
            return parseNumber(obj).longValue();
        } catch (NullPointerException | NumberFormatException e) {
            return other;
        }
    }

    static Integer parseIntegerOrNull(Object obj) {
        return parseIntegerOrElse(obj, null);
    }

    static Integer parseIntegerOrZero(Object obj) {
        return parseIntegerOrElse(obj, 0);
    }

    static Integer parseIntegerOrElse(Object obj, Integer other) {
        try {
            return parseNumber(obj).intValue();
        } catch (NullPointerException | NumberFormatException e) {
            return other;
        }
    }

    static Double parseDoubleOrNull(Object obj) {
        return parseDoubleOrElse(obj, null);
    }

    static Double parseDoubleOrZero(Object obj) {
        return parseDoubleOrElse(obj, 0D);
    }

    static Double parseDoubleOrElse(Object obj, Double other) {
        try {
            return parseNumber(obj).doubleValue();
        } catch (NullPointerException | NumberFormatException e) {
            return other;
        }
    }

    static Number parseNumber(Object obj) {
        try {
            // Accepts decimals, exponents such as "1e3" and surrounding whitespace. Integers above
            // 2^53 come back rounded to the nearest double.
            return Double.parseDouble(obj.toString());
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    static boolean isPositive(Object number) {
        return Numbers.parseDoubleOrElse(number, 0D) > 0;
    }

    static boolean isNullOrZero(Object o) {
        return Numbers.parseDoubleOrElse(o, 0D) == 0D;
    }

    static boolean isNullOrNegative(Object o) {
        // Zero counts here, as do null and unparseable values, since they fall back to 0.
        return Numbers.parseDoubleOrElse(o, 0D) <= 0D;
    }

    @SuppressWarnings("java:S2245")
    static int generateRandomNumber(int digits) {
        if (digits >= 1 && digits <= 9) {
            // For 3 digits the minimum is 100, and nextInt(900) + 100 gives 100 to 999. The cap of
            // 9 keeps 9 * minRandomValue within int range.
            int minRandomValue = (int) Math.pow(10, digits - 1);
            return (new SecureRandom()).nextInt(9 * minRandomValue) + minRandomValue;
        }
        return 0;
    }

    static boolean isBetween(Integer num, int low, int high) {
        // Both bounds are exclusive, while isInTolerance below includes its bound.
        return num != null && num > low && num < high;
    }

    static boolean isInTolerance(int number, int target, int delta) {
        return Math.abs(target - number) <= delta;
    }

    static double roundTo(double number, int numberOfDecimalPlaces) {
        final double divider = Math.pow(10, numberOfDecimalPlaces);
        // Math.round rounds half up, so roundTo(3.14159, 2) computes 314.159, rounds it to 314 and
        // returns 3.14.
        return (double) Math.round(number * divider) / divider;
    }
}
