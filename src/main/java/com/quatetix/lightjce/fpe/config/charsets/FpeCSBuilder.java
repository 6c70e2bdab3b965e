/*
 * A character set that is also its own alphabet: the string's characters feed the base-class maps,
 * and the radix is the string's length.
 */
package com.quatetix.lightjce.fpe.config.charsets;

import com.quatetix.lightjce.fpe.config.IAlphabet;

public class FpeCSBuilder extends FpeCSBase implements IAlphabet{

    private char charSet[];
    private int size;

    public FpeCSBuilder(String characters) {//characters should not repeat, default all distinct
        super(characters.toCharArray());
        this.charSet = characters.toCharArray();
        this.size = charSet.length;
    }

    /**
     * mykey is the seed that shuffles the index order; the same string and seed give the same
     * mapping.
     */
    public FpeCSBuilder(String characters, long mykey) {//disorder charset
        super(characters.toCharArray(), mykey);
        this.charSet = characters.toCharArray();
        this.size = charSet.length;
    }
    @Override
    public char[] availableCharacters() {
        return charSet;
    }

    @Override
    public Integer radix() {
        // Equals the string's length, for example 10 for the digits set.
        return size;
    }

    @Override
    public IAlphabet alphabet() {
        return this;
    }
}
