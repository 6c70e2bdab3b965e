/*
 * Builds a pair of maps between characters and byte indexes, either in input order or in an order
 * shuffled by a seed. Strings are converted to index arrays and back through these maps. A
 * character or index not in the maps causes an IOException.
 */
package com.quatetix.lightjce.fpe.config.charsets;

import com.quatetix.lightjce.fpe.config.ICharSet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public abstract class FpeCSBase implements ICharSet {

    private final Map<Byte, Character> intToChar;
    private final Map<Character, Byte> charToInt;

    /**
     * Index i maps to inputChars[i]; a repeated character overwrites its earlier charToInt entry,
     * so the later index wins.
     */
    public FpeCSBase(char[] inputChars) {//null key
        intToChar = new HashMap<>(inputChars.length);
        charToInt = new HashMap<>(inputChars.length);
        for (Byte i = 0; i < inputChars.length; i++) {//here allocate alphanumeric
            intToChar.put(i, inputChars[i]);//default value
            charToInt.put(inputChars[i], i);
        }
    }

    public FpeCSBase(char[] inputChars, long seed) {
        Random gen = new Random(seed);
        int sizeLen = inputChars.length;
        intToChar = new HashMap<>(sizeLen);
        charToInt = new HashMap<>(sizeLen);

        // Draws random indexes in [0, size) until every index is taken; i advances only on a new
        // draw, so the i-th character gets the i-th distinct index. java.util.Random is
        // deterministic, so the same seed and characters always give the same mapping.
        for (Byte i = 0; intToChar.size() < sizeLen; ) {
            Byte data = (byte) gen.nextInt(sizeLen);
            if (!intToChar.containsKey(data)) {
                intToChar.put(data, inputChars[i]);//set by key out-of-order
                charToInt.put(inputChars[i++], data);
            }
        }
    }

    @Override
    public String transform(byte[] data) throws IOException {
        StringBuilder builder = new StringBuilder(data.length);
        try {
            for (byte b : data) {
                // A byte with no mapping gives null, and charValue() then throws the
                // NullPointerException that becomes IOException.
                builder.append(intToChar.get(b).charValue());
            }

        } catch (NullPointerException ex) {
            throw new IOException("Invalid transformation data**");
        }
        return builder.toString();
    }

    @Override
    public byte[] transform(String data) throws IOException {
        char[] chars = data.toCharArray();
        byte[] bytes = new byte[chars.length];
        try {
            for (int i = 0; i < chars.length; i++) {
                // Unboxing a null lookup for an unknown character throws the NullPointerException
                // caught below.
                bytes[i] = charToInt.get(chars[i]);
            }
        } catch (NullPointerException ex) {
            throw new IOException("Invalid transformation data**");
        }
        return bytes;
    }
}
