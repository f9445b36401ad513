package com.midalia.regionguard.config;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Texts {

    private Texts() {
    }

    // Turns "key", value, "key", value ... into the placeholder map of a message.
    public static Map<String, String> of(final String... pairs) {
        final Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            values.put(pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }
}
