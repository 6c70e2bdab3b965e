/*
 * Maps slash-separated, case-insensitive algorithm strings to integer codes. Each public parser
 * uppercases its input. The two slash-splitting parsers use tokenizeTransformation to split and
 * count the parts. Then each part is looked up in one of three static name maps. parseKeyMode
 * gives an algorithm code and a key-usage code. parseSymMode gives a cipher mode flag OR-ed with a
 * padding flag. parseDigMode looks up the whole string and offsets it by ALG_DIG_BEGIN.
 */
package com.quatetix.lightjce;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class ParseParam {
    public static final int ALG_SM2 = 13;
    public static final int KEYMODE_GENERIC = 1;
    public static final int KEYMODE_PUBLIC = 2;
    public static final int KEYMODE_PRIVATE = 3;
    public static final int KEYMODE_ENCRYPT = 4;
    public static final int KEYMODE_DECRYPT = 8;
    /**
     * Upper bound on slash-separated parts; the parsers derive their minimum part counts from it
     * (2 for key mode, 1 for symmetric mode).
     */
    private static final int MAX_PARM_LEN = 3;

    private static final int ALG_AES = 2;
    private static final int ALG_WBAES = 0;
    private static final int ALG_SM4 = 3;
    private static final int ALG_WBSM4 = 1;
    private static final int ALG_RSA = 12;
    private static final int ALG_WBRSA = 10;
    private static final int ALG_WBSM2 = 11;
    private static final int ALG_SHA256 = 13;
    private static final int ALG_SM3 = 14;
    private static final int ALG_PUB_BEGIN = 10;
    private static final int ALG_DIG_BEGIN = 13;

    private static final int ALG_SM2_TDX = 0;
    private static final int ALG_SM2_THS = 1;
    private static final int ALG_SM2_GMJ = 2;

    private static final int MODE_ECB = 0;
    /**
     * Mode codes are multiples of 16 and NO_PAD is 256, so parseSymMode can OR a padding flag onto
     * a mode without the two overlapping.
     */
    private static final int MODE_CBC = 16;
    private static final int MODE_CTR = 32;
    private static final int MODE_OFB = 48;
    private static final int MODE_GCM = 64;
    private static final int NO_PAD = 256;
    private static final int P5_PAD = 0;

    /**
     * A name missing from any of these maps makes get return null, and unboxing that null into an
     * int throws NullPointerException rather than NoSuchAlgorithmException.
     */
    private static Map<String, Integer> parseMapAlg = new HashMap<String, Integer>() {
        {
            put("AES", ALG_AES);
            put("SM4", ALG_SM4);
            put("RSA", ALG_RSA);
            put("SM2", ALG_SM2);
            put("WBAES", ALG_WBAES);
            put("WBSM4", ALG_WBSM4);
            put("WBRSA", ALG_WBRSA);
            put("WBSM2", ALG_WBSM2);
            put("SHA256", ALG_SM2);
            put("SHA", ALG_SM2);
            put("SM3", ALG_SM3);
            put("SM2TDX", ALG_SM2_TDX);
            put("SM2THS", ALG_SM2_THS);
            put("SM2GMJ", ALG_SM2_GMJ);
        }
    };

    private static Map<String, Integer> parseMapSym = new HashMap<String, Integer>() {
        {
            put("ECB", MODE_ECB);
            put("CBC", MODE_CBC);
            put("CTR", MODE_CTR);
            put("OFB", MODE_OFB);
            put("GCM", MODE_GCM);
        }
    };
    private static Map<String, Integer> parseMapKey = new HashMap<String, Integer>() {
        {
            put("COMMON", KEYMODE_GENERIC);
            put("PRIV", KEYMODE_PRIVATE);
            put("PUB", KEYMODE_PUBLIC);
            put("ENC", KEYMODE_ENCRYPT);
            put("DEC", KEYMODE_DECRYPT);
        }
    };

    /**
     * Splits on "/" and trims each part, reading at most MAX_PARM_LEN parts. It returns an array
     * sized to the number actually read, so callers can test its length for optional parts.
     */
    private static String[] tokenizeTransformation(String transformation, int minParms) throws NoSuchAlgorithmException {
        if (transformation == null) {
            throw new NoSuchAlgorithmException("No transformation given");
        }
        String[] parm = new String[MAX_PARM_LEN];
        StringTokenizer parms = new StringTokenizer(transformation, "/");
        int count = 0;
        try {
            while (parms.hasMoreTokens() && count < MAX_PARM_LEN) {
                parm[count++] = parms.nextToken().trim();
            }
            // Rejects input with no parts, with fewer than the caller's minimum, or with parts
            // left over after three; for example "A/B/C/D" fails here.
            if (count == 0 ||
                count < minParms || parms.hasMoreTokens()) {
                throw new NoSuchAlgorithmException("Invalid transformation format:" +
                transformation);
            }
        } catch (NoSuchElementException e) {
            throw new NoSuchAlgorithmException("Invalid transformation format:" +
            transformation);
        }
        // A part can trim to empty, as in " /CBC", which leaves no algorithm name.
        if ((parm[0] == null) || (parm[0].length() == 0)) {
            throw new NoSuchAlgorithmException("Invalid transformation:" +
            "algorithm not specified-" + transformation);
        }
        String[] out = new String[count];
        for (int i = 0; i < count; i++) {
            out[i] = parm[i];
        }
        return out;
    }

    /**
     * Needs at least two parts; for example "sm2/priv" becomes {13, 3}. A third part is accepted
     * but ignored.
     */
    public static int[] parseKeyMode(String keyAlg) throws NoSuchAlgorithmException {
        keyAlg = keyAlg.toUpperCase();
        int[] result = new int[2];
        String[] parm = tokenizeTransformation(keyAlg, MAX_PARM_LEN - 1);
        result[0] = parseMapAlg.get(parm[0]);
        result[1] = parseMapKey.get(parm[1]);
        return result;
    }

    /**
     * For example "cbc/nopad" gives 16 | 256 = 272, "cbc/pkcs5" gives 16, and "ecb" alone gives 0.
     */
    public static int parseSymMode(String tran) throws NoSuchAlgorithmException {
        tran = tran.toUpperCase();
        String[] parm = tokenizeTransformation(tran, MAX_PARM_LEN - 2);
        int mode = parseMapSym.get(parm[0]);
        if (parm.length > 1) {
            // Any second part other than exactly "NOPAD" after uppercasing counts as P5_PAD, which
            // adds nothing to the mode.
            mode |= (parm[1].equals("NOPAD") ? NO_PAD : P5_PAD);
        }
        return mode;
    }

    /**
     * The whole string is looked up without splitting; "SM3" gives 14 - 13 = 1, and "SHA256" or
     * "SHA" gives 13 - 13 = 0.
     */
    public static int parseDigMode(String keyAlg) throws NoSuchAlgorithmException {
        return parseMapAlg.get(keyAlg.toUpperCase()) - ALG_DIG_BEGIN;
    }
}
