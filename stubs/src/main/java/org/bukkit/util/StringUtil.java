// Stand-in for the Paper server API: tab-completion helper.
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {
    private StringUtil() {
    }

    /** Adds to the collection the options that start with the token, ignoring case. */
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> options, T collection) {
        for (String option : options) {
            if (option.regionMatches(true, 0, token, 0, token.length())) collection.add(option);
        }
        return collection;
    }
}
