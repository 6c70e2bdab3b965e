/*
 * Turns a non-negative long or double into a larger number and back again. Encryption triples the
 * value and adds a key-derived offset; decryption subtracts that offset and divides by three. The
 * offset is the low n bits of key bytes 8 to 15 read big-endian, with key[15] as the least
 * significant byte. For encryption, n is the bit length of the tripled plaintext from
 * getCountOfValidBits; the decrypt methods derive it from the ciphertext instead.
 * getNumberDecimalDigits serves the double path by capping inputs at six fraction digits, and
 * ope_init derives a key by SM4-encrypting the given key under itself in ECB mode. No field is
 * kept, so every method works only on its arguments and holds nothing between calls.
 */
package com.quatetix.engine.ope;

import com.quatetix.engine.sm.SM4Utils;

import java.math.BigDecimal;

/**
 * OPE算法类，能够让外界在不知道数据内容的情况下将每条数据的大小联系起来。
 */
public class Ope {

    /**
     * 计算double型小数点后数字
     *
     * @param value 待计算的数值
     * @return 小数点后数字数目
     */
    public int getNumberDecimalDigits(double value) {
        // Counts how many places the decimal point must move right before no fraction digits
        // remain. BigDecimal.valueOf goes through Double.toString, so the count follows the
        // shortest decimal text of the double, not its exact binary value. Example: 1.25 becomes
        // 12.5 (scale 1) at i = 1 and 125 (scale 0) at i = 2, so the result is 2.
        int i = 0;
        // Whole numbers inside long range return 0 at once. The cast saturates outside that range,
        // so such values skip this shortcut and go through the loop. NaN and infinities also reach
        // the loop, where BigDecimal.valueOf throws NumberFormatException.
        if (value == (long) value) {
            return 0;
        }
        // A do-while starts the count at 1, because a value that got past the integer test needs
        // at least one shift.
        do {
            i++;
        } while (BigDecimal.valueOf(value).movePointRight(i).stripTrailingZeros().scale() > 0);
        // i is the first shift after which the stripped value has no positive scale, that is, the
        // number of fraction digits.
        return i;
    }

    /**
     * 密钥初始化函数
     *
     * @param key 128bit sm4初始密钥
     * @return 密钥初始值
     * @throws Exception 密钥为空或初始化失败时
     */
    public byte[] ope_init(byte[] key) throws Exception {
        // Rejects a null or empty key before it reaches SM4Utils; its length is not checked any
        // further here.
        if (key == null || key.length == 0) {
            // Both failures in this method throw plain Exception, so callers can tell them apart
            // only by the message text.
            throw (new Exception("Key Error!"));
        }
        byte[] code = null;
        // The key is passed as both data and key to SM4 in ECB mode, and that output, not the raw
        // key, is what this method hands back.
        code = SM4Utils.sm4_ecb_encrypt(key, key);
        // A null result from SM4Utils becomes an exception, so this method never returns null.
        if (code == null) {
            throw (new Exception("Init Error!"));
        } else {
            return code;
        }

    }

    /**
     * ope加密函数，密钥长度至少16字节，明文为long型
     *
     * @param m 被加密的明文，类型为long
     * @param key 加密密钥，key的长度不小于enc_plaintext的bit长度
     * @throws Exception 密钥为空或明文超出范围时
     * @return 密文数据
     */
    public long ope_enc(long m, byte[] key) throws Exception {
        // Only null is rejected here. Every case from 1 to 63 reads key[15], so a key shorter than
        // 16 bytes throws ArrayIndexOutOfBoundsException in the switch.
        if (key == null) {
            throw (new Exception("Key_init Error!"));
        }
        // Stays 0 when the switch falls to default, which returns it unchanged.
        long result = 0;
        // The bound is compared in double after m is widened. Any m it admits keeps 3*m below
        // 2^63, so the tripling cannot overflow and the bit count stays within 1..63.
        if ((m < 0) || (m > (Math.pow(2, 61) - 1))) {
            throw (new Exception("Input Error!"));
        }
        /*明文转换*/
        long enc_plaintext = 3 * m;

        /*开始加密*/
        switch (getCountOfValidBits(enc_plaintext)) {
            // Case n takes the low n bits of key bytes 8..15 as the offset, where n is the bit
            // length of 3*m and 0 counts as one bit. Example: m = 5 gives 15 (binary 1111, n = 4),
            // so the offset is key[15] & 0xf; if key[15] is 0x0B, the offset is 11 and the
            // ciphertext is 26. The offset is below 2^n and 3*m is at least 2^(n-1), or is 0, so
            // the ciphertext has n or n+1 bits.
            case 1:
                // For m = 0 the tripled value is 0 and is reported as one bit, so the ciphertext
                // is 0 or 1 depending on the lowest key bit.
                result = key[15] & 1;
                break;
            case 2:
                result = key[15] & 3;
                break;
            case 3:
                result = key[15] & 7;
                break;
            case 4:
                result = key[15] & 0xf;
                break;
            case 5:
                result = key[15] & 0x1f;
                break;
            case 6:
                result = key[15] & 0x3f;
                break;
            case 7:
                result = key[15] & 0x7f;
                break;
            case 8:
                result = key[15] & 0xff;
                break;
            case 9:

                // From nine bits on, key[14] supplies the bits above the eight taken from key[15].
                // The & 0xff on key[15] drops the sign extension Java applies to negative bytes
                // before the bits are combined.
                result = (key[15] & 0xff) | ((key[14] & 0x1l) << 8l);
                break;
            case 10:
                result = (key[15] & 0xff) | ((key[14] & 0x3l) << 8l);
                break;
            case 11:
                result = (key[15] & 0xff) | ((key[14] & 0x7l) << 8l);
                break;
            case 12:
                result = (key[15] & 0xff) | ((key[14] & 0xfl) << 8l);
                break;
            case 13:
                result = (key[15] & 0xff) | ((key[14] & 0x1fl) << 8l);
                break;
            case 14:
                result = (key[15] & 0xff) | ((key[14] & 0x3fl) << 8l);
                break;
            case 15:
                result = (key[15] & 0xff) | ((key[14] & 0x7fl) << 8l);
                break;
            case 16:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l);
                break;
            case 17:
                // Each further byte adds eight bits: key[13] fills bits 16-23, key[12] bits 24-31,
                // and so on.
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0x1l) << 16l);
                break;
            case 18:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0x3l) << 16l);
                break;
            case 19:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0x7l) << 16l);
                break;
            case 20:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xfl) << 16l);
                break;
            case 21:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0x1fl) << 16l);
                break;
            case 22:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0x3fl) << 16l);
                break;
            case 23:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0x7fl) << 16l);
                break;
            case 24:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l);
                break;
            case 25:
                // key[12] starts contributing at 25 bits, placed at shift 24 above the three full
                // bytes below it.
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0x1l) << 24l);
                break;
            case 26:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0x3l) << 24l);
                break;
            case 27:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0x7l) << 24l);
                break;
            case 28:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xfl) << 24l);
                break;
            case 29:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0x1fl) << 24l);
                break;
            case 30:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0x3fl) << 24l);
                break;
            case 31:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0x7fl) << 24l);
                break;
            case 32:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l);
                break;
            case 33:
                // Shifts of 32 and more rely on the long masks; an int operand would have its
                // shift distance taken modulo 32.
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0x1l) << 32l);
                break;
            case 34:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0x3l) << 32l);
                break;
            case 35:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0x7l) << 32l);
                break;
            case 36:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xfl) << 32l);
                break;
            case 37:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0x1fl) << 32l);
                break;
            case 38:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0x3fl) << 32l);
                break;
            case 39:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0x7fl) << 32l);
                break;
            case 40:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l);
                break;
            case 41:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0x1l) << 40l);
                break;
            case 42:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0x3l) << 40l);
                break;
            case 43:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0x7l) << 40l);
                break;
            case 44:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xfl) << 40l);
                break;
            case 45:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0x1fl) << 40l);
                break;
            case 46:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0x3fl) << 40l);
                break;
            case 47:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0x7fl) << 40l);
                break;
            case 48:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l);
                break;
            case 49:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0x1l) << 48l);
                break;
            case 50:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0x3l) << 48l);
                break;
            case 51:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0x7l) << 48l);
                break;
            case 52:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xfl) << 48l);
                break;
            case 53:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0x1fl) << 48l);
                break;
            case 54:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0x3fl) << 48l);
                break;
            case 55:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0x7fl) << 48l);
                break;
            case 56:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xffl) << 48l);
                break;
            case 57:
                // key[8] joins at 57 bits, the last byte this table reads.
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xffl) << 48l) | ((key[8] & 0x1l) << 56l);
                break;
            case 58:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xffl) << 48l) | ((key[8] & 0x3l) << 56l);
                break;
            case 59:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xffl) << 48l) | ((key[8] & 0x7l) << 56l);
                break;
            case 60:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xffl) << 48l) | ((key[8] & 0xfl) << 56l);
                break;
            case 61:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xffl) << 48l) | ((key[8] & 0x1fl) << 56l);
                break;
            case 62:
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xffl) << 48l) | ((key[8] & 0x3fl) << 56l);
                break;
            case 63:
                // Seven full bytes plus seven bits of key[8] give a 63-bit offset, the widest this
                // method builds.
                result = (key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xffl) << 48l) | ((key[8] & 0x7fl) << 56l);
                break;
            default:
                // Reached only for a bit count outside 1..63, and it returns 0 without adding the
                // plaintext. The range check above keeps 3*m at 63 bits or fewer, and a count of
                // 64 would need a negative value.
                return result;
        }
        // The offset depends only on n, and ope_dec rebuilds n from the ciphertext's own bit
        // length, so it can subtract the same offset.
        result += enc_plaintext;
        return result;
    }


    /**
     * ope解密函数，密钥长度至少16字节，明文为long型
     * @param m 解密密文，类型为long
     * @param key 解密密钥，key的长度不小于enc_ciphertext的bit长度
     * @throws Exception 密钥为空时
     * @return 返回明文信息
     */
    public long ope_dec(long m, byte[] key) throws Exception {
        // Only null is rejected. Every case reads key[15], so a key shorter than 16 bytes throws
        // ArrayIndexOutOfBoundsException.
        if (key == null) {
            throw (new Exception("Key_init Error!"));
        }
        // The ciphertext has no range check, so any long, negatives included, lands in one of the
        // 64 cases.
        long result = 0, enc_ciphertext = m;

        /*开始解密*/
        switch (getCountOfValidBits(enc_ciphertext)) {
            // Case k subtracts an offset built from k-1 bits, one fewer than the ciphertext's
            // length; case 1 uses one bit. If the ciphertext gained a bit over 3*m, k-1 equals the
            // encrypting width n. If it kept n bits, 3*m + offset < 2^n with 3*m at least 2^(n-1)
            // forces the offset below 2^(n-1), so the narrower mask gives the same value. Example:
            // 26 (5 bits) with key[15] = 0x0B subtracts 0x0B & 0xf = 11, and (26 - 11) / 3 = 5.
            case 1:
                // Ciphertexts 0 and 1 come from m = 0 with the lowest key bit added, so
                // subtracting that bit leaves 0. Long division truncates toward zero.
                result = (enc_ciphertext - (key[15] & 1)) / 3;
                break;
            case 2:
                // Two-bit ciphertexts keep the one-bit mask, following the k-1 rule.
                result = (enc_ciphertext - (key[15] & 1)) / 3;
                break;
            case 3:
                result = (enc_ciphertext - (key[15] & 3)) / 3;
                break;
            case 4:
                result = (enc_ciphertext - (key[15] & 7)) / 3;
                break;
            case 5:
                result = (enc_ciphertext - (key[15] & 0xf)) / 3;
                break;
            case 6:
                result = (enc_ciphertext - (key[15] & 0x1f)) / 3;
                break;
            case 7:
                result = (enc_ciphertext - (key[15] & 0x3f)) / 3;
                break;
            case 8:
                result = (enc_ciphertext - (key[15] & 0x7f)) / 3;
                break;
            case 9:
                // Nine-bit ciphertexts take all eight bits of key[15]; key[14] first appears in
                // case 10.
                result = (enc_ciphertext - (key[15] & 0xff)) / 3;
                break;
            case 10:
                // key[14] enters one case later than in ope_enc, matching the one-bit lag of the
                // decrypt table.
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0x1l) << 8l))) / 3;
                break;
            case 11:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0x3l) << 8l))) / 3;
                break;
            case 12:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0x7l) << 8l))) / 3;
                break;
            case 13:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xfl) << 8l))) / 3;
                break;
            case 14:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0x1fl) << 8l))) / 3;
                break;
            case 15:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0x3fl) << 8l))) / 3;
                break;
            case 16:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0x7fl) << 8l))) / 3;
                break;
            case 17:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l))) / 3;
                break;
            case 18:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0x1l) << 16l))) / 3;
                break;
            case 19:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0x3l) << 16l))) / 3;
                break;
            case 20:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0x7l) << 16l))) / 3;
                break;
            case 21:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xfl) << 16l))) / 3;
                break;
            case 22:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0x1fl) << 16l))) / 3;
                break;
            case 23:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0x3fl) << 16l))) / 3;
                break;
            case 24:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0x7fl) << 16l))) / 3;
                break;
            case 25:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l))) / 3;
                break;
            case 26:
                // key[12] enters at 26 bits, one later than its 25 in ope_enc.
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0x1l) << 24l))) / 3;
                break;
            case 27:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0x3l) << 24l))) / 3;
                break;
            case 28:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0x7l) << 24l))) / 3;
                break;
            case 29:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xfl) << 24l))) / 3;
                break;
            case 30:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0x1fl) << 24l))) / 3;
                break;
            case 31:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0x3fl) << 24l))) / 3;
                break;
            case 32:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0x7fl) << 24l))) / 3;
                break;
            case 33:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l))) / 3;
                break;
            case 34:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0x1l) << 32l))) / 3;
                break;
            case 35:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0x3l) << 32l))) / 3;
                break;
            case 36:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0x7l) << 32l))) / 3;
                break;
            case 37:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xfl) << 32l))) / 3;
                break;
            case 38:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0x1fl) << 32l))) / 3;
                break;
            case 39:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0x3fl) << 32l))) / 3;
                break;
            case 40:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0x7fl) << 32l))) / 3;
                break;
            case 41:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l))) / 3;
                break;
            case 42:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0x1l) << 40l))) / 3;
                break;
            case 43:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0x3l) << 40l))) / 3;
                break;
            case 44:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0x7l) << 40l))) / 3;
                break;
            case 45:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xfl) << 40l))) / 3;
                break;
            case 46:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0x1fl) << 40l))) / 3;
                break;
            case 47:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0x3fl) << 40l))) / 3;
                break;
            case 48:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0x7fl) << 40l))) / 3;
                break;
            case 49:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l))) / 3;
                break;
            case 50:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0x1l) << 48l))) / 3;
                break;
            case 51:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0x3l) << 48l))) / 3;
                break;
            case 52:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0x7l) << 48l))) / 3;
                break;
            case 53:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xfl) << 48l))) / 3;
                break;
            case 54:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0x1fl) << 48l))) / 3;
                break;
            case 55:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0x3fl) << 48l))) / 3;
                break;
            case 56:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0x7fl) << 48l))) / 3;
                break;
            case 57:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xffl) << 48l))) / 3;
                break;
            case 58:
                // key[8] enters at 58 bits here, against 57 when encrypting.
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xffl) << 48l) | ((key[8] & 0x1l) << 56l))) / 3;
                break;
            case 59:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xffl) << 48l) | ((key[8] & 0x3l) << 56l))) / 3;
                break;
            case 60:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xffl) << 48l) | ((key[8] & 0x7l) << 56l))) / 3;
                break;
            case 61:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xffl) << 48l) | ((key[8] & 0xfl) << 56l))) / 3;
                break;
            case 62:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xffl) << 48l) | ((key[8] & 0x1fl) << 56l))) / 3;
                break;
            case 63:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xffl) << 48l) | ((key[8] & 0x3fl) << 56l))) / 3;
                break;
            // A negative ciphertext has its sign bit set, so getCountOfValidBits reports 64 and
            // this case subtracts a 63-bit offset using ordinary wrapping long arithmetic.
            case 64:
                result = (enc_ciphertext - ((key[15] & 0xff) | ((key[14] & 0xffl) << 8l) | ((key[13] & 0xffl) << 16l) | ((key[12] & 0xffl) << 24l) | ((key[11] & 0xffl) << 32l) | ((key[10] & 0xffl) << 40l) | ((key[9] & 0xffl) << 48l) | ((key[8] & 0x7fl) << 56l))) / 3;
                break;
        }
        // Every count from 1 to 64 has a case, so this is the quotient computed above.
        return result;
    }


    /**
     * ope加密函数，密钥长度至少16字节，明文为double型
     *
     * @param input 原始输入数据
     * @param encKey 加密密钥，key的长度不小于enc_plaintext的bit长度
     *
     * @return 输出encData数据
     * @throws Exception 密钥为空或输入超出范围时
     */
    public double ope_encf(double input, byte[] encKey) throws Exception {
        // Only null is checked. Every case reads encKey[15], so a key shorter than 16 bytes throws
        // ArrayIndexOutOfBoundsException.
        if (encKey == null) {
            throw (new Exception("Key_init Error!"));
        }
        // Holds the offset, an integer mask widened to double, until the tripled input is added to
        // it.
        double result = 0;
        // The short-circuit order means the digit count runs only for non-negative inputs whose
        // integer part is at most 154376362. NaN passes the first two tests and then makes
        // getNumberDecimalDigits throw NumberFormatException, while infinity fails the floor test.
        // The cap keeps 3*input below 463129089, which is under 2^29 = 536870912, so the bit count
        // is at most 29.
        if ((input < 0) || (Math.floor(input) > 154376362) || (getNumberDecimalDigits(input) > 6)) {
            throw (new Exception("Input Error!"));
        }
        /*明文转换*/
        double enc_plaintext = 3 * input;
        /*开始加密*/
        switch (getCountOfValidBits((long) Math.floor(enc_plaintext))) {
            // Uses the same offset table as ope_enc, keyed by the bit length of floor(3*input), so
            // the fraction never changes which bits are taken. Example: input 2.5 gives 7.5 with
            // floor 7 (binary 111, 3 bits), so the offset is encKey[15] & 7; if that is 5, the
            // result is 12.5.
            case 1:
                result = encKey[15] & 1;
                break;
            case 2:
                result = encKey[15] & 3;
                break;
            case 3:
                result = encKey[15] & 7;
                break;
            case 4:
                result = encKey[15] & 0xf;
                break;
            case 5:
                result = encKey[15] & 0x1f;
                break;
            case 6:
                result = encKey[15] & 0x3f;
                break;
            case 7:
                result = encKey[15] & 0x7f;
                break;
            case 8:
                result = encKey[15] & 0xff;
                break;
            case 9:
                // The int and long mask results are widened to double on assignment; their values
                // stay whole numbers.
                result = (encKey[15] & 0xff) | ((encKey[14] & 0x1l) << 8l);
                break;
            case 10:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0x3l) << 8l);
                break;
            case 11:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0x7l) << 8l);
                break;
            case 12:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xfl) << 8l);
                break;
            case 13:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0x1fl) << 8l);
                break;
            case 14:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0x3fl) << 8l);
                break;
            case 15:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0x7fl) << 8l);
                break;
            case 16:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l);
                break;
            case 17:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l) | ((encKey[13] & 0x1l) << 16l);
                break;
            case 18:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l) | ((encKey[13] & 0x3l) << 16l);
                break;
            case 19:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l) | ((encKey[13] & 0x7l) << 16l);
                break;
            case 20:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l) | ((encKey[13] & 0xfl) << 16l);
                break;
            case 21:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l) | ((encKey[13] & 0x1fl) << 16l);
                break;
            case 22:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l) | ((encKey[13] & 0x3fl) << 16l);
                break;
            case 23:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l) | ((encKey[13] & 0x7fl) << 16l);
                break;
            case 24:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l) | ((encKey[13] & 0xffl) << 16l);
                break;
            case 25:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l) | ((encKey[13] & 0xffl) << 16l) | ((encKey[12] & 0x1l) << 24l);
                break;
            case 26:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l) | ((encKey[13] & 0xffl) << 16l) | ((encKey[12] & 0x3l) << 24l);
                break;
            case 27:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l) | ((encKey[13] & 0xffl) << 16l) | ((encKey[12] & 0x7l) << 24l);
                break;
            case 28:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l) | ((encKey[13] & 0xffl) << 16l) | ((encKey[12] & 0xfl) << 24l);
                break;
            case 29:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l) | ((encKey[13] & 0xffl) << 16l) | ((encKey[12] & 0x1fl) << 24l);
                break;
            case 30:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l) | ((encKey[13] & 0xffl) << 16l) | ((encKey[12] & 0x3fl) << 24l);
                break;
            case 31:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l) | ((encKey[13] & 0xffl) << 16l) | ((encKey[12] & 0x7fl) << 24l);
                break;
            case 32:
                result = (encKey[15] & 0xff) | ((encKey[14] & 0xffl) << 8l) | ((encKey[13] & 0xffl) << 16l) | ((encKey[12] & 0xffl) << 24l);
                break;
            default:
                // Returns 0 for a bit count outside 1..32. The checks above keep floor(3*input)
                // within 29 bits for any input they admit.
                return result;
        }
        // The tripled input keeps its fraction, and the whole-number offset is added on top of it.
        result = enc_plaintext + result;
        return result;
    }


    /**
     * ope解密函数，密钥长度至少16字节，明文为double型
     *
     * @param input 密文数据
     * @param decKey 加密密钥，key的长度不小于input的bit长度
     * @return 输出decData数据
     * @throws Exception 密钥为空时
     */
    public double ope_decf(double input, byte[] decKey) throws Exception {
        // Only null is checked; every case reads decKey[15], so a key shorter than 16 bytes throws
        // ArrayIndexOutOfBoundsException.
        if (decKey == null) {
            throw (new Exception("Key_init Error!"));
        }
        // Unlike ope_dec, the subtraction and division stay in double, so the result keeps a
        // fraction instead of being truncated.
        double result = 0, enc_ciphertext = input;
        /*开始解密*/
        switch (getCountOfValidBits((long) Math.floor(enc_ciphertext))) {
            // Mirrors ope_dec: case k subtracts the low k-1 bits of decKey bytes 8..15 (case 1
            // takes one bit), where k is the bit length of floor(input). Example: 12.5 has floor
            // 12 (binary 1100, 4 bits), so decKey[15] & 7 comes off; with that equal to 5, (12.5 -
            // 5) / 3 = 2.5. NaN casts to 0, takes case 1 and stays NaN.
            case 1:
                result = (enc_ciphertext - (decKey[15] & 1)) / 3;
                break;
            case 2:
                result = (enc_ciphertext - (decKey[15] & 1)) / 3;
                break;
            case 3:
                result = (enc_ciphertext - (decKey[15] & 0x3)) / 3;
                break;
            case 4:
                result = (enc_ciphertext - (decKey[15] & 0x7)) / 3;
                break;
            case 5:
                result = (enc_ciphertext - (decKey[15] & 0xf)) / 3;
                break;
            case 6:
                result = (enc_ciphertext - (decKey[15] & 0x1f)) / 3;
                break;
            case 7:
                result = (enc_ciphertext - (decKey[15] & 0x3f)) / 3;
                break;
            case 8:
                result = (enc_ciphertext - (decKey[15] & 0x7f)) / 3;
                break;
            case 9:
                result = (enc_ciphertext - (decKey[15] & 0xff)) / 3;
                break;
            case 10:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0x1l) << 8l))) / 3;
                break;
            case 11:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0x3l) << 8l))) / 3;
                break;
            case 12:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0x7l) << 8l))) / 3;
                break;
            case 13:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xfl) << 8l))) / 3;
                break;
            case 14:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0x1fl) << 8l))) / 3;
                break;
            case 15:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0x3fl) << 8l))) / 3;
                break;
            case 16:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0x7fl) << 8l))) / 3;
                break;
            case 17:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l))) / 3;
                break;
            case 18:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l) | ((decKey[13] & 0x1l) << 16l))) / 3;
                break;
            case 19:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l) | ((decKey[13] & 0x3l) << 16l))) / 3;
                break;
            case 20:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l) | ((decKey[13] & 0x7l) << 16l))) / 3;
                break;
            case 21:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l) | ((decKey[13] & 0xfl) << 16l))) / 3;
                break;
            case 22:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l) | ((decKey[13] & 0x1fl) << 16l))) / 3;
                break;
            case 23:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l) | ((decKey[13] & 0x3fl) << 16l))) / 3;
                break;
            case 24:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l) | ((decKey[13] & 0x7fl) << 16l))) / 3;
                break;
            case 25:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l) | ((decKey[13] & 0xffl) << 16l))) / 3;
                break;
            case 26:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l) | ((decKey[13] & 0xffl) << 16l) | ((decKey[12] & 0x1l) << 24l))) / 3;
                break;
            case 27:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l) | ((decKey[13] & 0xffl) << 16l) | ((decKey[12] & 0x3l) << 24l))) / 3;
                break;
            case 28:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l) | ((decKey[13] & 0xffl) << 16l) | ((decKey[12] & 0x7l) << 24l))) / 3;
                break;
            case 29:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l) | ((decKey[13] & 0xffl) << 16l) | ((decKey[12] & 0xfl) << 24l))) / 3;
                break;
            case 30:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l) | ((decKey[13] & 0xffl) << 16l) | ((decKey[12] & 0x1fl) << 24l))) / 3;
                break;
            case 31:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l) | ((decKey[13] & 0xffl) << 16l) | ((decKey[12] & 0x3fl) << 24l))) / 3;
                break;
            case 32:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l) | ((decKey[13] & 0xffl) << 16l) | ((decKey[12] & 0x7fl) << 24l))) / 3;
                break;
            case 33:
                result = (enc_ciphertext - ((decKey[15] & 0xff) | ((decKey[14] & 0xffl) << 8l) | ((decKey[13] & 0xffl) << 16l) | ((decKey[12] & 0xffl) << 24l))) / 3;
                // Case 33 is the widest here, with 32 offset bits from decKey[12..15].
                break;
        }
        // Remains 0 when the bit count is above 33. This includes the 64 that any negative input
        // produces through the long cast, and the 63 of a large input saturated by the cast.
        return result;
    }

    /**
     * 取二进制数最高有效位
     *
     * @param mess 待判断的数
     * @return 返回二进制数的最高有效位的位数
     */
    public int getCountOfValidBits(long mess) {
        // Starts at 1, so 0 is reported as a one-bit number and 0 and 1 share case 1 in every
        // table.
        int count = 1;
        /*立刻判断要操作的数是否为0,如果是0可省去if判断减少大量循环*/
        if (mess == 0) {
            return count;
        }
        /*从最高位开始逐位检查64位二进制数*/
        for (long i = 0; i < 64; i++) {
            /*移位求余判断最高有效位,判断结束跳出循环*/
            if (0L != (((long) (1L << (63 - i)) & mess) >> (63 - i))) {
                // The first set bit met while scanning down from bit 63 is the highest one, and
                // its 1-based position is 64 - i. Example: 15 has bits 0..3 set, found at i = 60,
                // which gives 4. For i = 0 the mask is Long.MIN_VALUE and the arithmetic shift
                // yields -1 for a negative number, which is still nonzero, so any negative value
                // gives 64.
                count = (int) (64 - i);
                // Without the break, later iterations would overwrite count with the positions of
                // lower set bits.
                break;
            }
        }
        return count;
    }
}
