package com.ralvanix.dpwork.util;

public class JStringKit {

    /**
     * True when s has at least one non-whitespace character.
     */
    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() > 0;
    }
}
