// Stand-in for the EvriRia ad SDK's string helper.
package com.evriria.sdk.utils;

import java.util.List;

public class StringUtils {
    public static String makeString(List<String> parts, String separator) {
        return String.join(separator, parts);
    }
}
