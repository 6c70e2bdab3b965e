/*
 * Static helpers for the SDK: PKCS#1 v1.5-style block padding and unpadding (block types 01 and
 * 02), Base64, hex and little-endian int conversions, SHA-512 hashing and text reading of entries
 * inside the app's own APK, SM4 string wrappers, and a small per-user key-value store. The store
 * is one serialized HashMap per userID, kept in a file named sdkgenerate.Data inside a directory
 * named after the userID, whose parent is chosen by the storage_directory integer resource. The
 * methods that save public keys, ANDROIDID, Denrandom, SignCert and arbitrary keys each build a
 * one-entry map and pass it to serializeDataAndroid11, which reads the existing map, merges the
 * new entry over it and rewrites the whole file. Both file readers deserialize through
 * openMapInputStream, which admits only HashMap and String. The device-ID helpers cache the system
 * ANDROID_ID in that same store, and generateSerialNumber keeps the static counter i between
 * calls.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;

import com.quatetix.engine.sm.SM4Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;

public class BusinessLocalPublicUtils {

    public static final String YMDATA = "YMDATA";
    /**
     * Entry names inside the per-user map: PUBKEY, Denrandom and SignCert get signType and keyLen
     * appended, so "PUBKEY" + "SM2" + 256 becomes "PUBKEYSM2256", while ANDROIDID is used as is;
     * Data_INFO also names the storage directory segment and the file suffix.
     */
    static final String ANDROID_ID = "ANDROIDID";
    static final String PUBKEY_INFO = "PUBKEY";
    static final String DENRAN_INFO = "Denrandom";
    static final String SIGN_CERT_INFO = "SignCert";
    static final String Data_INFO = "Data";


    // 序列号计数，0-9999循环
    public static int i;
    /**
     * 将4个byte转化为int
     *
     * @param res 小端序的4个byte
     * @return int值
     */
    public static int byteToInt(byte[] res) {
        // 一个byte数据左移24位变成0xaa000000，再右移8位变成0x00aa0000
        int targets = (res[0] & 0xff) | ((res[1] << 8) & 0xff00) // | 表示安位或
                | ((res[2] << 24) >>> 8) | (res[3] << 24);
        // Little-endian assembly, the inverse of intToBytes: bytes {0x01, 0x02, 0x03, 0x04} give
        // 0x01 | 0x0200 | 0x030000 | 0x04000000 = 0x04030201; the masks and the unsigned shift
        // stop sign extension of bytes 0 to 2 from setting higher bits.
        return targets;
    }

    /**
     * Builds a block-type-01 block 00 01 FF..FF 00 data, as long as the key's byte length; data
     * longer than keyByteLen - 1 makes the separator index negative and throws
     * ArrayIndexOutOfBoundsException.
     */
    static byte[] pkcs1Padding1(byte[] paddingData, int keyLen) {
        // Rounds bits up to whole bytes: 1024 gives 128 and 2047 gives 256.
        int keyByteLen = (keyLen + 7) / 8;
        byte[] result = new byte[(keyByteLen)]; // all value will default to 0

        result[0] = 0x00;
        result[1] = 0x01;
        // For a 128-byte block and 32 bytes of data, indexes 2 to 94 become FF, index 95 is the 00
        // separator and the data fills 96 to 127.
        for (int i = 2; i < keyByteLen - paddingData.length - 1; i++) { // 填充ff
            result[i] = (byte) 0xff;
        }
        result[keyByteLen - paddingData.length - 1] = 0x00;
        System.arraycopy(paddingData, 0, result, keyByteLen - paddingData.length, paddingData.length); // 补齐数据
        return result;
    }

    /**
     * Reverses pkcs1Padding1: skips the run of FF bytes that starts at index 2, requires the byte
     * that ends it to be 00 and returns everything after it, or null otherwise.
     */
    public static byte[] unPKCS1Padding1(byte[] paddingData) {
        if (paddingData[1] != 0x01 && paddingData[0] != 0x00)
            return null;
        int pos = 2;
        for (; ; pos++) {
            if (paddingData[pos] != (byte) 0xff) {
                break;
            }
        }
        if (paddingData[pos] != 00) {
            return null;
        }

        // Everything after the separator is the payload; in the 128-byte example with the
        // separator at 95 that is 32 bytes.
        byte[] result = new byte[paddingData.length - pos - 1];
        System.arraycopy(paddingData, pos + 1, result, 0, result.length);

        return result;
    }


    /**
     * Builds a block-type-02 block 00 02 <random non-zero bytes> 00 data, with fresh SecureRandom
     * filler on every call, so equal inputs give different blocks.
     */
    public static byte[] PKCS1Padding2(byte[] paddingData, int keyLen) {

        int keyByteLen = (keyLen + 7) / 8;
        byte[] result = new byte[(keyByteLen)]; // all value will default to 0

        result[0] = 0x00;
        result[1] = 0x02;
        // Filler takes every byte the header, separator and data leave free: 256 - 3 - 32 = 221
        // bytes for a 2048-bit key and 32 bytes of data; a negative size here throws
        // NegativeArraySizeException.
        byte[] data = new byte[keyByteLen - 3 - paddingData.length];

        SecureRandom random = new SecureRandom();
        // The whole filler is redrawn until it has no zero byte, because unPKCS1Padding2 treats
        // the first zero after index 1 as the separator.
        do {
            random.nextBytes(data);
        } while (hasZero(data));
        // Filler occupies indexes 2 to keyByteLen - len - 2, so index keyByteLen - len - 1 keeps
        // the zero from allocation and serves as the separator; in the 2048-bit example filler is
        // 2..222, 223 stays 0 and data starts at 224.
        System.arraycopy(data, 0, result, 2, data.length);

        result[keyByteLen - paddingData.length] = 0x00;
        System.arraycopy(paddingData, 0, result, keyByteLen - paddingData.length, paddingData.length); // 补齐数据
        return result;
    }

    private static boolean hasZero(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reverses PKCS1Padding2 by returning every byte after the first zero found from index 2
     * onward.
     */
    public static byte[] unPKCS1Padding2(byte[] paddingData) {
        if (paddingData[1] != 0x02 && paddingData[0] != 0x00)
            return null;
        int pos = 2;
        for (; ; pos++) {
            // This stop is only correct because PKCS1Padding2 never writes zero filler bytes.
            if (paddingData[pos] == (byte) 0x00) {
                break;
            }
        }
        if (paddingData[pos] != 00) {
            return null;
        }
        byte[] result = new byte[paddingData.length - pos - 1];
        System.arraycopy(paddingData, pos + 1, result, 0, result.length);
        return result;
    }

    public static String base64encode(byte[] data) {
        // NO_WRAP keeps the output on a single line with no line breaks.
        String b64 = Base64.encodeToString(data, Base64.NO_WRAP);
        return b64;
    }

    public static byte[] base64decode(String data) {
        try {
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which this
            // method turns into null.
            byte[] ret = Base64.decode(data, Base64.NO_WRAP);
            return ret;
        } catch (Exception e) {
            return null;
        }
    }


    //只允许读取String键值组成的HashMap
    private static ObjectInputStream openMapInputStream(InputStream in) throws IOException {
        // Rejecting every other class name during deserialization makes a store file holding any
        // other type fail with InvalidClassException; callers catch it as an IOException and
        // return null.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "unexpected class");
                }
                return super.resolveClass(desc);
            }
        };
    }

    //安卓11从Data中拷贝数据修复android11的key
    public synchronized static Object readSerializeDataAndroid11ForMove(Context context, String userID) {
        // Reads the store from the fixed external path
        // <sd>/Android/<package>/Data/Data/<userID>/sdkgenerate.Data, ignoring the
        // storage_directory resource that readSerializeDataAndroid11 follows; returns null when
        // storage is not mounted, the file is missing or reading fails.
        String sdPath = "";
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());// 判断sd卡是否存在
        File sdDirFile = null;
        if (sdCardExist) {
            sdDirFile = Environment.getExternalStorageDirectory();// 获取根目录
        }
        if (sdDirFile != null) {
            sdPath = sdDirFile.getAbsolutePath();
        } else {
            return null;
        }
        String appDataPath = sdPath + File.separator + "Android" + File.separator
                + getPackageName(context) + File.separator + "Data" + File.separator + "Data";
        appDataPath += File.separator + userID;
        File file = new File(appDataPath + File.separator + "sdkgenerate." + Data_INFO);
        if (file.exists()) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            Object obj = null;
            try {
                fis = new FileInputStream(file);
                ois = openMapInputStream(fis);
                obj = ois.readObject();
                fis.close();
                ois.close();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            return obj;
        }
        return null;
    }

    //读取userID目录下序列化保存的数据
    private static synchronized Object readSerializeDataAndroid11(Context context, String userID) {
        String sdPath = "";
        // External storage must be mounted even when storage_directory selects the internal files
        // directory, because a null SD path returns null first.
        sdPath = getSDPath();
        if (sdPath == null)
            return null;
        String appDataPath = getAbsPath(context,sdPath) + File.separator + userID;
        File file = new File(appDataPath + File.separator + "sdkgenerate." + Data_INFO);
        if (file.exists()) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            Object obj = null;
            try {
                fis = new FileInputStream(file);
                ois = openMapInputStream(fis);
                // A freshly created, empty store file throws EOFException here, so it reads as
                // null and callers start from an empty map.
                obj = ois.readObject();
                fis.close();
                ois.close();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            return obj;
        }
        return null;
    }

    private static String getAbsPath(Context context, String sdPath) {
        // Shortcut that always uses the app's own package name and the "Data" suffix.
        return getAbsPath(sdPath,context,getPackageName(context),Data_INFO);
    }

    private static String getAbsPath(String sdPath, Context context, String packageName, String pathSuffix) {
        // storage_directory 0 selects the app's internal files directory and ignores sdPath,
        // packageName and pathSuffix; every other value gives
        // <sdPath>/Android/<packageName>/Data/<pathSuffix>.
        if (context.getResources().getInteger(R.integer.storage_directory)==0){
            return context.getFilesDir().getAbsolutePath();
        }else if (context.getResources().getInteger(R.integer.storage_directory)==1){
            return sdPath + File.separator + "Android" + File.separator
                    + packageName + File.separator + "Data" + File.separator + pathSuffix;
        }
        return sdPath + File.separator + "Android" + File.separator
                + packageName + File.separator + "Data" + File.separator + pathSuffix;
    }

    //安卓11存放多userID文件数据
    public synchronized static boolean serializeDataAndroid11(Context context, String userID, Object object) {

        // Merge-write for one user's store: creates the user directory and file if needed,
        // overlays the entries of object on the stored map and writes the result back, returning
        // true only when the write completes.
        String sdPath = getSDPath();
        if (sdPath == null)
            return false;
        String appDataPath = getAbsPath(sdPath,context,getPackageName(context),Data_INFO) + File.separator + userID;
        File pathFile = new File(appDataPath);
        if (!pathFile.exists()) {
            // 文件不存在，先创建包名目录
            boolean createNewFilePackage = pathFile.mkdirs();
            // Returns false when the user directory cannot be created.
            if (!createNewFilePackage) {
                System.out.println("create new file," + pathFile.getAbsolutePath());
                return false;
            }
        }

        File file = new File(appDataPath + File.separator + "sdkgenerate." + Data_INFO);
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            if (!file.exists()) {
                boolean isSuc;
                try {
                    isSuc = file.createNewFile();
                } catch (Exception e1) {
                    System.out.println("createFile:" + e1.getMessage());
                    return false;
                }
                if (!isSuc) {
                    return false;
                }
            }
            // The old map must be read before the FileOutputStream below is opened, because
            // opening it truncates the file and the old entries would be lost.
            Map<Object, Object> temMap = (Map<Object, Object>) readSerializeDataAndroid11(context, userID);
            Map<Object, Object> map = new HashMap<>();
            if (temMap != null) {
                map.putAll(temMap);
            }
            // object must be a Map, otherwise a ClassCastException escapes, since only IOException
            // is caught; its entries replace stored ones with the same key.
            map.putAll((Map<Object, Object>) object);
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(map);
            oos.flush();
            return true;
        } catch (IOException e) {
            System.out.println("getFileData:" + e.getMessage());
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }

        return false;
    }


    //hash apk entry by sha512
    static byte[] hashFile(Context context, String fileName) throws IOException {
        // Returns the 64-byte SHA-512 digest of one entry of the installed APK, or null when the
        // entry is missing, is a directory or hashing throws.
        ZipFile apkFile = new ZipFile(context.getPackageCodePath());
        ZipEntry fileEntry = apkFile.getEntry(fileName);
        byte[] hashValue = null;
        if (fileEntry != null && !fileEntry.isDirectory()) {
            InputStream inputStream = apkFile.getInputStream(fileEntry);
            try {
                hashValue = getHash(inputStream, "SHA-512");
            } catch (Exception e) {
                return null;
            }
        }
        return hashValue;
    }

    //读取apk中的文件内容
    static String readFile(Context context, String fileName) throws IOException {
        StringBuilder fileString = new StringBuilder();
        // Returns "" for a missing or directory entry, and also when the entry size is zero or
        // unknown (-1).
        ZipFile apkFile = new ZipFile(context.getPackageCodePath());
        ZipEntry fileEntry = apkFile.getEntry(fileName);
        if (fileEntry != null && !fileEntry.isDirectory()) {
            if (fileEntry.getSize() > 0) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(apkFile.getInputStream(fileEntry)));
                String line;

                while ((line = br.readLine()) != null) {
                    // readLine strips line terminators, so all lines are joined with no separator
                    // between them.
                    fileString.append(line);
                }
                br.close();
            }
            return fileString.toString();
        }
        return "";
    }


    private static byte[] getHash(InputStream is, String type) throws Exception {
        byte[] buffer = new byte[1024];
        MessageDigest fis = MessageDigest.getInstance(type);
        int count;
        // read returns -1 at end of stream, which ends the loop; the stream is closed here once
        // the digest is complete.
        while ((count = is.read(buffer)) > 0) {
            fis.update(buffer, 0, count);
        }
        is.close();
        return fis.digest();
    }

    //加解密
    static String encrypt(String data, String smkey) {
        // Each call sets up a new SM4Utils with the key and setHexString(false), the same settings
        // decrypt uses, so both methods must receive the same key.
        SM4Utils sm4Utils = new SM4Utils();
        sm4Utils.setSecretKey(smkey);
        sm4Utils.setHexString(false);
        return sm4Utils.encryptData_ECB(data);
    }

    static String decrypt(String data, String smkey) {
        SM4Utils sm4Utils = new SM4Utils();
        sm4Utils.setSecretKey(smkey);
        sm4Utils.setHexString(false);
        return sm4Utils.decryptData_ECB(data);
    }


    // ------------------------------------------从安卓10向安卓11迁移密钥-----------------------------------------//

    //从安卓10中读取已经存放的密钥字符串
    public static Map<Object, Object> getKeys(Context context, String useID) {
        // Returns the user's whole stored map, or null when no store file exists or it cannot be
        // read.
        return (Map<Object, Object>) readSerializeDataAndroid11(context, useID);
    }


    //从安卓10向安卓11复制
    public static boolean saveAndroid10toAndroid11(Context context, String userID) {
        // Merging an empty map only makes sure the user directory and store file exist and
        // rewrites the stored entries unchanged; the result is always true whatever the write
        // returned.
        serializeDataAndroid11(context, userID, new HashMap<String, HashMap<String, Object>>());
        return true;
    }


    public static Map<String, String> moveKeyAndroid10toAndroid11(Context mContext, String userId, String fpath) {
        HashMap<String, String> moveResult = new HashMap<>();
        // Calls MoveKeyUtils.getMap three times with a shared result map, in the order SM2/256,
        // RSA/1024, RSA/2048.
        MoveKeyUtils.getMap(mContext,userId,fpath, "SM2",256,moveResult);
        MoveKeyUtils.getMap(mContext,userId,fpath, "RSA",1024,moveResult);
        MoveKeyUtils.getMap(mContext,userId,fpath, "RSA",2048,moveResult);

        return moveResult;
    }


    // ------------------------------------------从安卓10向安卓11迁移密钥-----------------------------------------//
    static boolean savePubKey(Context context, String userID, String pubKey, String signType, int keyLen) {
        Map<String, Object> map = new HashMap<>();
        // Composed key, for example "PUBKEY" + "RSA" + 2048 gives "PUBKEYRSA2048".
        String key = PUBKEY_INFO + signType + keyLen;
        map.put(key, pubKey);
        return serializeDataAndroid11(context, userID, map);
    }


    static boolean saveANDROIDID(Context context, String userID, String pubKey) {
        Map<String, Object> map = new HashMap<>();
        String key = ANDROID_ID;
        map.put(key, pubKey);
        return serializeDataAndroid11(context, userID, map);
    }


    public static boolean saveValueWithKey(Context context, String userID, String key, String pubKey) {
        Map<String, Object> map = new HashMap<>();
        // Any key may be passed; one equal to a composed key such as "ANDROIDID" replaces that
        // value in the same store.
        map.put(key, pubKey);
        return serializeDataAndroid11(context, userID, map);
    }


    public static String readValueWithKey(Context context, String userID, String pubKeyInfoKey) {
        // Null when the store file is absent or the key has no entry.
        HashMap<String, String> valMap = (HashMap<String, String>) readSerializeDataAndroid11(context, userID);
        return valMap != null ? valMap.get(pubKeyInfoKey) : null;
    }

    static HashMap<String, String> readPubKey(Context context, String userID, String signType, int keyLen) {
        // Returns the user's entire stored map, or null; callers look up "PUBKEY" + signType +
        // keyLen in it themselves.
        return getStringStringHashMap(context, PUBKEY_INFO, userID, signType, keyLen);
    }

    static String readANDROIDID(Context context, String userID) {
        HashMap<String, String> valMap = (HashMap<String, String>) readSerializeDataAndroid11(context, userID);
        return valMap != null ? valMap.get(ANDROID_ID) : null;
    }


    static boolean saveDenRandom(Context context, String userID, String denRandom, String signType, int keyLen) {
        Map<String, Object> map = new HashMap<>();

        // Composed key, for example "Denrandom" + "SM2" + 256 gives "DenrandomSM2256".
        String key = DENRAN_INFO + signType + keyLen;
        map.put(key, denRandom);

        return serializeDataAndroid11(context, userID, map);
    }

    static HashMap<String, String> readDenRandom(Context context, String userID, String signType, int keyLen) {
        return getStringStringHashMap(context, DENRAN_INFO, userID, signType, keyLen);
    }

    private static HashMap<String, String> getStringStringHashMap(Context context, String denranInfo, String userID, String signType, int keyLen) {
        HashMap<String, String> map = new HashMap<>();

        HashMap<String, String> valMap = (HashMap<String, String>) readSerializeDataAndroid11(context, userID);
        if (valMap != null && valMap.size() > 0) {
            String key = denranInfo + signType + keyLen;
            if (valMap.containsKey(key)) {
                map = valMap;
            }
        }
        // The stored map itself is returned, null when nothing is stored, whether or not the
        // composed key is present in it.
        return valMap;
    }


    static boolean saveSignCert(Context context, String userID, String signCert, String signType, int keyLen) {
        Map<String, Object> map = new HashMap<>();

        // Composed key, for example "SignCert" + "SM2" + 256 gives "SignCertSM2256".
        String key = SIGN_CERT_INFO + signType + keyLen;
        map.put(key, signCert);

        return serializeDataAndroid11(context, userID, map);
    }


    static HashMap<String, String> readSignCert(Context context, String userID, String signType, int keyLen) {
        return getStringStringHashMap(context, SIGN_CERT_INFO, userID, signType, keyLen);
    }


    //判断参数是否为空
    static boolean parameterIsEmptyOrNull(String str) {
        return str == null || str.isEmpty();
    }

    static boolean arrayIsEmptyOrNull(byte[] str) {
        return str == null || str.length == 0;
    }

    /**
     * Lowercase hex with two digits per byte: {0x0A, 0xFF} gives "0aff"; null or empty input gives
     * null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (byte aSrc : src) {
            int v = aSrc & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || "".equals(hexString)) {
            return null;
        }
        // Uppercasing lets lowercase input match the uppercase table in charToByte.
        hexString = hexString.toUpperCase(Locale.ROOT);
        // An odd trailing character is dropped: "abc" gives length 1 and the single byte 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            bytes[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return bytes;
    }


    private static byte charToByte(char c) {
        // Maps '0'..'9' to 0..9 and 'A'..'F' to 10..15 by their position in the table.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Creates the file when missing, then replaces its whole content; a missing parent directory
     * makes createNewFile throw IOException.
     */
    public static void saveFileStream(byte[] byteArray, String path_file) throws Exception {
        File file = new File(path_file);
        if (!file.exists()) {
            boolean createSuccess = file.createNewFile();
            if (!createSuccess) {
                throw new Exception("create file failed");
            }
        }
        FileOutputStream outputStream = new FileOutputStream(file);
        outputStream.write(byteArray);
        outputStream.close();
    }

    /**
     * User IDs are the names of the subdirectories of the store root, one per userID written by
     * serializeDataAndroid11; returns null when storage is not mounted or the root cannot be
     * listed.
     */
    public static List<String> getUserList(Context context) {

        String sdPath = getSDPath();
        if (null == sdPath)
            return null;
        String appDataPath = getAbsPath(sdPath,context,getPackageName(context),Data_INFO);
        List<String> list = new ArrayList<>();
        File file = new File(appDataPath);
        if (file.listFiles() == null) {
            return null;
        }
        for (File f : file.listFiles()) {
            if (f.isDirectory()) {
                list.add(f.getName());
            }
        }
        return list;
    }


    //序列号的生成
    public static String generateSerialNumber(String yyyymmdd_hhmmss, String algorithm) {
        // Counter steps 1, 2, ... 9999, then wraps to 0, so the first call after class load yields
        // 0001 and the call after 9999 yields 0000.
        if (i == 9999) {
            i = 0;
        } else {
            i++;
        }

        // For inputs "T" and "SM2" with counter 7 the result is "T_SM2_<current millis>_0007".
        return yyyymmdd_hhmmss + "_" +
                algorithm +"_"+
                System.currentTimeMillis() + "_" +
                codeAddOne(String.valueOf(i), 4);
    }

    /**
     * Left-pads with zeros up to len: "42" with 4 gives "0042"; strings already len or longer come
     * back unchanged.
     */
    public static String codeAddOne(String code, int len) {
        while (code.length() < len) {
            code = "0" + code;
        }
        return code;
    }

    /**
     * Returns null when any argument is null or empty, and also when any step below throws.
     */
    public static String getLocalMsString(Context context, String userId,String businessId) {
        if (context == null || businessId == null || "".equals(businessId) || userId == null || "".equals(userId)) {
            return null;
        }
        String AndroidID = readANDROIDID(context, userId);
        // The ANDROID_ID cached in the user's store is preferred; only a missing or empty one is
        // fetched from the system and saved.
        if (AndroidID == null || AndroidID.isEmpty()) {
            AndroidID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            saveANDROIDID(context, userId, AndroidID);
        }
        try {
            BusinessModelSM2impl mSdkSM2Impl = new BusinessModelSM2impl(context,"","");

            // The SM3Data result is turned to hex and uppercased; if it is null, the next line
            // throws and the catch returns null.
            String EncryptAndroidID = bytesToHexString(mSdkSM2Impl.SM3Data(AndroidID.getBytes()));
            EncryptAndroidID = EncryptAndroidID.toUpperCase();
            // Only the last 10 hex characters are kept, so businessId "01" yields "MS01" followed
            // by 10 characters.
            EncryptAndroidID = EncryptAndroidID.substring(EncryptAndroidID.length() - 10, EncryptAndroidID.length());
            return "MS" + businessId + EncryptAndroidID;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike the two-argument overload, this one never keeps the stored ID: a non-empty androidid
     * replaces it, and otherwise the system ANDROID_ID is fetched and saved over it.
     */
    public static String getId(Context context, String userId, String androidid) {
        if (context == null) {
            return "";
        }
        boolean didWithName = false;
        try {
            // A missing did_with_name resource throws here and leaves the flag false.
            didWithName = context.getResources().getBoolean(R.bool.did_with_name);
        } catch (Exception e) {
        }
        String AndroidID = readANDROIDID(context, userId);
        if (androidid != null && !androidid.isEmpty()) {
            //如果存在android id信息则重新从androidid中读取，并覆盖此前的值
            AndroidID = androidid;
            saveANDROIDID(context, userId, androidid);
        } else {
            AndroidID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            saveANDROIDID(context, userId, AndroidID);
        }
        // With did_with_name set the package name is appended directly, giving
        // <ANDROID_ID><package name>.
        return didWithName ? (AndroidID + context.getPackageName()) : AndroidID;
    }

    public static String getId(Context context, String userId) {
        if (context == null) {
            return "";
        }
        boolean didWithName = false;
        try {
            didWithName = context.getResources().getBoolean(R.bool.did_with_name);
        } catch (Exception e) {
        }
        String AndroidID = readANDROIDID(context, userId);
        // The stored ID is used when present, so once saved it stays stable even if the system
        // value changes.
        if (AndroidID == null || AndroidID.isEmpty()) {
            AndroidID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            saveANDROIDID(context, userId, AndroidID);
        }
        return didWithName ? (AndroidID + context.getPackageName()) : AndroidID;
    }


    /**
     * Falls back to "NoPackageName" when context or its package name is null or the PackageManager
     * lookup fails, and that name then appears in the storage paths.
     */
    public static String getPackageName(Context context) {
        String packageName = "NoPackageName";
        if (context != null && context.getPackageName() != null) {
            PackageInfo pi = null;

            try {
                pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e1) {
            }
            if (null != pi) {
                packageName = pi.packageName;
            }
        }
        return packageName;
    }

    /**
     * Returns false when external storage is not mounted.
     */
    static boolean localKeyExist(Context context, String userID, String signType, int keyLen) {

        String sdPath = "";
        sdPath = getSDPath();
        if (sdPath == null)
            return false;
        String appDataPath = getAbsPath(context,sdPath) + File.separator + userID + File.separator;
        File denRandomFile = new File(appDataPath + File.separator + DENRAN_INFO + ".Data");
        File pubKeyFile = new File(appDataPath + File.separator + PUBKEY_INFO + ".Data");
        File generateFile = new File(appDataPath + File.separator + "sdkgenerate." + Data_INFO);
        // True when both the Denrandom.Data and PUBKEY.Data files exist, or when the merged
        // sdkgenerate.Data store exists.
        return (denRandomFile.exists() && pubKeyFile.exists()) || generateFile.exists();
    }


    /**
     * 获取SD卡路径
     *
     * @return SD卡根目录，不存在时为null
     */
    public static String getSDPath() {
        File sdDir;
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory(); // 获取根目录(自己的sd卡目录)
        } else {
            sdDir = null;
        }
        return sdDir != null ? sdDir.getAbsolutePath() : null;
    }

    public static String getBrandSysSdkVersion() {
        String sysSdkVersion = Build.MODEL + "_" + Build.VERSION.RELEASE;
        // Strings over 255 characters are cut to their first 254 (substring end 0xff - 1).
        return sysSdkVersion.length() > 0xff ? sysSdkVersion.substring(0, 0xff - 1) : sysSdkVersion;
    }


    /**
     * 功能：将int转为4字节的小端字节数组
     */
    public static byte[] intTo4Byte_LE(int value) {
        // 0x01020304 gives {0x04, 0x03, 0x02, 0x01}, the same layout intToBytes produces.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    /**
     * 功能：返回小端byte数组代表的Int数值
     */
    public static int byteArrayToInt_LE(byte[] bytes) {
        // Reads only the first four bytes; a shorter array throws BufferUnderflowException.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }


    /**
     * Same little-endian layout as intTo4Byte_LE, so byteToInt restores the value.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value & 0xff);

        bytes[1] = (byte) ((value >> 8) & 0xff);

        bytes[2] = (byte) ((value >> 16) & 0xff);

        bytes[3] = (byte) ((value >> 24) & 0xff);
        return bytes;
    }

}
