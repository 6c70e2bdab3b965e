/*
 * Describes an alphabet by its usable characters and the radix given to the cipher.
 */
package com.quatetix.lightjce.fpe.config;

public interface IAlphabet {

    char[] availableCharacters();

    Integer radix();
}
