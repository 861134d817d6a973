package io.presage.utils;

public final class ValueConverter {
    /** A value's String form; null stays null. */
    public static String convert(Object value) {
        // Other types use their toString, so 3L gives "3".
        return value == null ? null : String.valueOf(value);
    }
}
