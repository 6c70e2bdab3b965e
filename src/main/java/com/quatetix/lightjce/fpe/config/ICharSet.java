/*
 * Pairs an alphabet with two-way conversion between text and index bytes.
 */
package com.quatetix.lightjce.fpe.config;

import java.io.IOException;

public interface ICharSet {

    IAlphabet alphabet();

    String transform(byte[] data) throws IOException;

    byte[] transform(String data) throws IOException;

}
