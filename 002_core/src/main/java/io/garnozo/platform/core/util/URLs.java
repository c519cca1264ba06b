package io.garnozo.platform.core.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface URLs {

    Pattern WILDCARD_SUFFIX_REGEX = Pattern.compile("(.+(?=\\/\\*$))\\/\\*$");

    /**
     * Host names are compared case-insensitively. If either URL is malformed the result is false.
     */
    static boolean hostsMatch(String urlA, String urlB) {
        try {
            String hostA = new URL(urlA).getHost();
            String hostB = new URL(urlB).getHost();
            return hostA.equalsIgnoreCase(hostB);
        } catch (MalformedURLException ignored) {
        }
        return false;
    }

    static boolean urlMatchesWithWildcard(String expected, String actual) {
        Matcher matcher = WILDCARD_SUFFIX_REGEX.matcher(expected);
        if(matcher.matches()) {
            String prefix = matcher.group(1);
            return hostsMatch(expected, actual) && actual.startsWith(prefix)
                    && (actual.length() == prefix.length() || "/?#".indexOf(actual.charAt(prefix.length())) >= 0);
        }
        else {
            return expected.equals(actual);
        }
    }
}
