/*
 * Converts byte arrays to and from a 32-symbol text form that packs every 5 bytes into 8
 * characters, low bits first. Encoding looks each 5-bit group up in the alphabet table and can
 * join 8-character groups with hyphens. Decoding strips hyphens, maps each character back to its
 * 5-bit value through a case-insensitive switch, and reassembles the bytes. Both directions return
 * null, not an exception, for empty or wrongly sized input.
 */
package com.quatetix.engine.sm;

import java.io.IOException;

public class Base32 {
	/**
	 * The array index is the 5-bit value; I, L, O and U are absent from the table.
	 */
	public final static char list[] = { 
		'0', '1', '2', '3',
		'4', '5', '6', '7', 
		'8', '9', 'A', 'B', 
		'C', 'D', 'E', 'F',
		'G', 'H', 'J', 'K', 
		'M', 'N', 'P', 'Q',
		'R', 'S', 'T', 'V', 
		'W', 'X', 'Y', 'Z' };

	public static byte[] decode(String code) {
		if (code == null || code.length() == 0) {
			return null;
		}
		code = code.replace("-", "");
		// Only whole 8-character groups decode, so "ABCDEFGH-12" becomes 10 characters and yields
		// null.
		if (code == null || code.length() == 0 || (code.length() % 8) != 0) {
			return null;
		}
		byte[] r = null;
		char[] ary = code.toCharArray();
		try {
			// Each 8-character group yields 5 bytes, so 16 characters give 10 bytes; the array
			// starts zeroed, so each ^= below just sets new bits.
			r = new byte[(code.length() / 8) * 5];
			for (int i = 0; i < code.length() / 8; i++) {
				// Eight 5-bit values make 40 bits: the first value fills bits 0-4 of byte 0, the
				// second's low 3 bits fill bits 5-7, and its top 2 bits start byte 1.
				r[i * 5 + 0] ^= (decode(ary[i * 8 + 0]) << 0);
				r[i * 5 + 0] ^= (decode(ary[i * 8 + 1]) & 0x07) << 5;
				r[i * 5 + 1] ^= (decode(ary[i * 8 + 1]) >> 3) & 0x03;
				r[i * 5 + 1] ^= (decode(ary[i * 8 + 2]) << 2) & 0x7c;
				r[i * 5 + 1] ^= (decode(ary[i * 8 + 3]) << 7) & 0x80;
				r[i * 5 + 2] ^= (decode(ary[i * 8 + 3]) >> 1) & 0x0f;
				r[i * 5 + 2] ^= (decode(ary[i * 8 + 4]) << 4) & 0xf0;
				r[i * 5 + 3] ^= (decode(ary[i * 8 + 4]) >> 4) & 0x01;
				r[i * 5 + 3] ^= (decode(ary[i * 8 + 5]) << 1) & 0x3e;
				r[i * 5 + 3] ^= (decode(ary[i * 8 + 6]) << 6) & 0xc0;
				r[i * 5 + 4] ^= (decode(ary[i * 8 + 6]) >> 2) & 0x07;
				r[i * 5 + 4] ^= (decode(ary[i * 8 + 7]) << 3) & 0xf8;
			}
		} catch (IOException e) {
			// One unknown character discards the whole result rather than returning a partial
			// array.
			r = null;
		}
		return r;

	}

	public static String encode(byte[] data) {
		return encode(data, true);
	}

	public static String encode(byte[] data, boolean split) {
		// There is no padding, so the length must be a multiple of 5.
		if (data == null || data.length == 0 || (data.length % 5) != 0) {
			return null;
		}
		String r = "";
		for (int i = 0; i < (data.length / 5); i++) {
			r += list[(data[i * 5 + 0] & 0x1f)];
			// For example, bytes 0xFF and 0x01 give (1*8) ^ (255/32 = 7) = 15, which is 'F'.
			r += list[((data[i * 5 + 1] & 0x03) * 8) ^ ((data[i * 5 + 0] & 0xff) / 32)];
			// The shift sign-extends negative bytes, but the 0x1f mask keeps only bits 2-6.
			r += list[(data[i * 5 + 1] >> 2) & 0x1f];
			r += list[((data[i * 5 + 2] & 0x0f) * 2) ^ ((data[i * 5 + 1] & 0xff) / 128)];
			r += list[((data[i * 5 + 3] & 0x01) * 16) ^ ((data[i * 5 + 2] & 0xff) / 16)];
			r += list[(data[i * 5 + 3] >> 1) & 0x1f];
			r += list[((data[i * 5 + 4] & 0x07) * 4) ^ ((data[i * 5 + 3] & 0xff) / 64)];
			r += list[(data[i * 5 + 4] >> 3) & 0x1f];
			// Hyphens go between groups, never after the last one.
			if(split && i != data.length/5 - 1)r += "-";
		}

		return r;
	}

	/**
	 * Returns the 5-bit value of one character; the IOException for unknown characters is caught
	 * by the public decode.
	 */
	private static long decode(char code) throws IOException {
		switch (code) {
		case '0':
			return 0;
		case '1':
			return 1;
		case '2':
			return 2;
		case '3':
			return 3;
		case '4':
			return 4;
		case '5':
			return 5;
		case '6':
			return 6;
		case '7':
			return 7;
		case '8':
			return 8;
		case '9':
			return 9;
		case 'a':
			return 10;
		case 'b':
			return 11;
		case 'c':
			return 12;
		case 'd':
			return 13;
		case 'e':
			return 14;
		case 'f':
			return 15;
		case 'g':
			return 16;
		case 'h':
			return 17;
		case 'j':
			return 18;
		case 'k':
			return 19;
		case 'm':
			return 20;
		case 'n':
			return 21;
		case 'p':
			return 22;
		case 'q':
			return 23;
		case 'r':
			return 24;
		case 's':
			return 25;
		case 't':
			return 26;
		case 'v':
			return 27;
		case 'w':
			return 28;
		case 'x':
			return 29;
		case 'y':
			return 30;
		case 'z':
			return 31;
		case 'A':
			return 10;
		case 'B':
			return 11;
		case 'C':
			return 12;
		case 'D':
			return 13;
		case 'E':
			return 14;
		case 'F':
			return 15;
		case 'G':
			return 16;
		case 'H':
			return 17;
		case 'J':
			return 18;
		case 'K':
			return 19;
		case 'M':
			return 20;
		case 'N':
			return 21;
		case 'P':
			return 22;
		case 'Q':
			return 23;
		case 'R':
			return 24;
		case 'S':
			return 25;
		case 'T':
			return 26;
		case 'V':
			return 27;
		case 'W':
			return 28;
		case 'X':
			return 29;
		case 'Y':
			return 30;
		case 'Z':
			return 31;
		// Look-alike letters decode as the symbols they resemble: i and l as 1, o as 0, u as V
		// (27).
		case 'i':
			return 1;
		case 'I':
			return 1;
		case 'l':
			return 1;
		case 'L':
			return 1;
		case 'u':
			return 27;
		case 'U':
			return 27;
		case 'O':
			return 0;
		case 'o':
			return 0;
		default:
			throw new IOException("Bad Format String:" + code);
		}
	}
}
