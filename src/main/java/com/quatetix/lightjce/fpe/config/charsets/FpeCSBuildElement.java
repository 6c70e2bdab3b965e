/*
 * Supplies the stock alphabets (lowercase letters, uppercase letters, both together, and decimal
 * digits) as strings for building character sets.
 */
package com.quatetix.lightjce.fpe.config.charsets;

public class FpeCSBuildElement {

    private static final String alphLower="abcdefghijklmnopqrstuvwxyz";
    private static final String digits="0123456789";

    public static String getAlphUpper(){
        return alphLower.toUpperCase();
    }

    /**
     * Lowercase comes first, then uppercase, 52 characters in all; in an unshuffled set, index 0
     * is 'a' and index 26 is 'A'.
     */
    public static String getAlph(){
        return alphLower+alphLower.toUpperCase();
    }

    public static String getAlphLower(){
        return alphLower;
    }

    public static String getDigits(){
        return digits;
    }
}
