/*
 * Turns the flat byte-array replies of native signing, verification, encryption, decryption, MAC
 * and digest calls into result objects. Each method forwards its arguments to the shared native
 * wrapper, reads the reply's leading four bytes as a little-endian status with byteToInt, and
 * stores it with setRv. Only when that status is 0 does it go on to read the algorithm description
 * and any payload at fixed offsets, where each variable-length field is preceded by a four-byte
 * length. IV fields, where present, follow the payload directly. Callers should check the status
 * first, because on failure the payload fields are left unset.
 */
package com.icbc.engine;

import com.quatetix.util.Arrays;

public class ICBC_SWSOFT_JNI_UTILS {
    /**
     * Each instance of this class creates one native wrapper, and every method below calls through
     * it.
     */
    ICBC_SWSOFT_JNI icbc_swsoft_jni=new ICBC_SWSOFT_JNI();
    /**
     * Reads the first four bytes as a little-endian int, with bytes[0] the lowest byte and
     * bytes[3] the highest. For example, {0x10, 0x27, 0x00, 0x00} gives 0x2710 = 10000, and a top
     * byte of 0x80 or above makes the result negative. An array shorter than four bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int byteToInt(byte[] bytes) {
        // Java bytes are signed and are sign-extended when promoted, so each mask keeps only the
        // eight bits for that position. Without the mask, (byte)0xFF in bytes[1] would shift to
        // 0xFFFFFF00 and overwrite the higher bytes.
        int addr = bytes[0] & 0xFF;
        addr |= ((bytes[1] << 8) & 0xFF00);
        addr |= ((bytes[2] << 16) & 0xFF0000);
        // The 0xFF000000 mask still keeps bit 31, so this byte alone decides the sign of the
        // result.
        addr |= ((bytes[3] << 24) & 0xFF000000);
        return addr;
    }
    /**
     * Calls the native signer with every argument passed through unchanged and decodes its reply.
     * The status is in bytes 0-3, the description length in 4-7 and the description from 8. The
     * signature length is in 136-139 and the signature starts at 140. When the status is non-zero,
     * only setRv is called, so the other fields of the result keep their defaults.
     */
    public ICBC_SWSOFT_JNI_SIG WRP_ICBC_sign(byte[] sourceText, int sourceSize, byte[] userCert, byte[] signDesStr, String pKeyAlgId, int rsaBits, byte[] signDesBuf) {
        ICBC_SWSOFT_JNI_SIG sig=new ICBC_SWSOFT_JNI_SIG();
        byte[] temp=icbc_swsoft_jni.WRP_ICBC_sign(sourceText,sourceSize,userCert,signDesStr,pKeyAlgId,rsaBits,signDesBuf);
        //得到C++传递过来的状态码
        byte[] errCode=Arrays.copyOf(temp,4);
        int rv=byteToInt(errCode);
        sig.setRv(rv);//设置错误码
        //判断状态码有没有错，错的话，就不用设置其他值了
        if(rv==0){
            //设置 AlgDesLen和AlgDes(NULL 结束的串,占128字节)
            byte[] AlgDesLen=new byte[4];
            // The stored length and the array size below are decoded separately: the first with
            // this class's byteToInt, the second with Utils.byteToInt.
            System.arraycopy(temp,4,AlgDesLen,0,4);
            sig.setAlgDesLen(byteToInt(AlgDesLen));
            int algdeslen=Utils.byteToInt(AlgDesLen);
            // A negative length throws NegativeArraySizeException here, and a length that runs
            // past the end of the reply makes the arraycopy below throw IndexOutOfBoundsException.
            // Neither is caught, so the exception reaches the caller instead of a result object.
            byte[] AlgDes=new byte[algdeslen];
            System.arraycopy(temp,8,AlgDes,0,algdeslen);
            // new String decodes with the platform default charset and keeps every copied byte,
            // including any zero bytes that fall within the length.
            sig.setAlgDes(new String(AlgDes));
            //设置signatureLen和signature
            byte[] SignatureLen=new byte[4];
            // Offset 136 is 8 plus the 128-byte description area, so the signature length sits at
            // a fixed place however short the description is. For example, a 10-byte description
            // leaves bytes 18-135 unread.
            System.arraycopy(temp,136,SignatureLen,0,4);
            sig.setSignatureLen(byteToInt(SignatureLen));
            int signaturelen=Utils.byteToInt(SignatureLen);
            byte[] Signature=new byte[signaturelen];
            System.arraycopy(temp,140,Signature,0,signaturelen);
            sig.setSignature(Signature);
        }
        return sig;
    }
    /**
     * Decodes the status and description just as signing does, but reads nothing past the
     * description, so the result carries only rv, AlgDesLen and AlgDes. verifyData and the other
     * arguments go to the native call unchanged.
     */
    public ICBC_SWSOFT_JNI_SIG WRP_ICBC_verify(byte[] sourceText,  byte[] sData, int sourceSize,  byte[] userCert, String pKeyAlgId, int rsaBits, byte[] verifyData) {
        ICBC_SWSOFT_JNI_SIG sig=new ICBC_SWSOFT_JNI_SIG();
        byte[] temp=icbc_swsoft_jni.WRP_ICBC_verify(sourceText,sData,sourceSize,userCert,pKeyAlgId,rsaBits,verifyData);
        //得到C++传递过来的状态码
        byte[] errCode=Arrays.copyOf(temp,4);
        int rv=byteToInt(errCode);
        sig.setRv(rv);//设置错误码
        //判断状态码有没有错，错的话，就不用设置其他值了
        if(rv==0) {
            //设置 AlgDesLen和AlgDes(NULL 结束的串,占128字节)
            byte[] AlgDesLen = new byte[4];
            System.arraycopy(temp, 4, AlgDesLen, 0, 4);
            sig.setAlgDesLen(byteToInt(AlgDesLen));
            int algdeslen = Utils.byteToInt(AlgDesLen);
            byte[] AlgDes = new byte[algdeslen];
            System.arraycopy(temp, 8, AlgDes, 0, algdeslen);
            sig.setAlgDes(new String(AlgDes));
         }
        return sig;
    }

    /**
     * Follows the signing layout, with the ciphertext length at 136 and the ciphertext from 140,
     * stored through setCipherLength and setCipherText.
     */
    public ICBC_SWSOFT_JNI_CIP WRP_ICBC_Asymetric_encrypt(byte[] keyStr, int keyStrSize, byte[] userCert, String pKeyAlgId, int rsaBits, byte[] encryData) {
        ICBC_SWSOFT_JNI_CIP cip=new ICBC_SWSOFT_JNI_CIP();
        byte[] temp=icbc_swsoft_jni.WRP_ICBC_Asymetric_encrypt(keyStr,keyStrSize,userCert,pKeyAlgId,rsaBits,encryData);

        //得到C++传递过来的状态码
        byte[] errCode=Arrays.copyOf(temp,4);
        int rv=byteToInt(errCode);
        cip.setRv(rv);//设置错误码
        //判断状态码有没有错，错的话，就不用设置其他值了
        if(rv==0){
            //设置 AlgDesLen和AlgDes(NULL 结束的串,占128字节)
            byte[] AlgDesLen=new byte[4];
            System.arraycopy(temp,4,AlgDesLen,0,4);
            cip.setAlgDesLen(byteToInt(AlgDesLen));
            int algdeslen=Utils.byteToInt(AlgDesLen);
            byte[] AlgDes=new byte[algdeslen];
            System.arraycopy(temp,8,AlgDes,0,algdeslen);
            cip.setAlgDes(new String(AlgDes));
            //设置cipherLen和cipher
            byte[] CipherLen=new byte[4];
            System.arraycopy(temp,136,CipherLen,0,4);
            cip.setCipherLength(byteToInt(CipherLen));
            int cipherlen=Utils.byteToInt(CipherLen);
            byte[] Cipher=new byte[cipherlen];
            System.arraycopy(temp,140,Cipher,0,cipherlen);
            cip.setCipherText(Cipher);
        }
        return cip;
    }

    /**
     * Uses the same layout as asymmetric encryption, except that bytes 136 onward are read as
     * plaintext length and plaintext and stored in the plaintext fields.
     */
    public ICBC_SWSOFT_JNI_CIP WRP_ICBC_Asymetric_decrypt(byte[] cipherText, int cipherTxtLen, byte[] userCert, String pKeyAlgId, int rsaBits, byte[] decryData) {
        ICBC_SWSOFT_JNI_CIP cip=new ICBC_SWSOFT_JNI_CIP();
        byte[] temp=icbc_swsoft_jni.WRP_ICBC_Asymetric_decrypt(cipherText,cipherTxtLen,userCert,pKeyAlgId,rsaBits,decryData);
        //得到C++传递过来的状态码
        byte[] errCode=Arrays.copyOf(temp,4);
        int rv=byteToInt(errCode);
        cip.setRv(rv);//设置错误码
        //判断状态码有没有错，错的话，就不用设置其他值了
        if(rv==0){
            //设置 AlgDesLen和AlgDes(NULL 结束的串,占128字节)
            byte[] AlgDesLen=new byte[4];
            System.arraycopy(temp,4,AlgDesLen,0,4);
            cip.setAlgDesLen(byteToInt(AlgDesLen));
            int algdeslen=Utils.byteToInt(AlgDesLen);
            byte[] AlgDes=new byte[algdeslen];
            System.arraycopy(temp,8,AlgDes,0,algdeslen);
            cip.setAlgDes(new String(AlgDes));
            //设置plaintextLen和plaintext数据
            byte[] PlaintextLen=new byte[4];
            System.arraycopy(temp,136,PlaintextLen,0,4);
            cip.setPlaintextLength(byteToInt(PlaintextLen));
            int plaintextLen=Utils.byteToInt(PlaintextLen);
            byte[] Plaintext=new byte[plaintextLen];
            System.arraycopy(temp,140,Plaintext,0,plaintextLen);
            cip.setPlaintextData(Plaintext);
        }
        return cip;
    }

    /**
     * Reads one field pair more than asymmetric encryption: an IV length and the IV follow the
     * ciphertext, so their position depends on the ciphertext length.
     */
    public ICBC_SWSOFT_JNI_CIP WRP_ICBC_Symetric_encrypt(byte[] userCert, int bits, byte[] encryKey, String pKeyAlgId, int type, byte[] encrydata) {
        ICBC_SWSOFT_JNI_CIP cip=new ICBC_SWSOFT_JNI_CIP();
        byte[] temp=icbc_swsoft_jni.WRP_ICBC_Symetric_encrypt(userCert,bits,encryKey,pKeyAlgId,type,encrydata);
        //得到C++传递过来的状态码
        byte[] errCode=Arrays.copyOf(temp,4);
        int rv=byteToInt(errCode);
        cip.setRv(rv);//设置错误码
        //判断状态码有没有错，错的话，就不用设置其他值了
        if(rv==0){
            //设置 AlgDesLen和AlgDes(NULL 结束的串,占128字节)
            byte[] AlgDesLen=new byte[4];
            System.arraycopy(temp,4,AlgDesLen,0,4);
            cip.setAlgDesLen(byteToInt(AlgDesLen));
            int algdeslen=Utils.byteToInt(AlgDesLen);
            byte[] AlgDes=new byte[algdeslen];
            System.arraycopy(temp,8,AlgDes,0,algdeslen);
            cip.setAlgDes(new String(AlgDes));
            //设置cipherlen和cipher数据
            byte[] CipherLen=new byte[4];
            System.arraycopy(temp,136,CipherLen,0,4);
            cip.setCipherLength(byteToInt(CipherLen));
            int cipherlen=Utils.byteToInt(CipherLen);
            byte[] Cipher=new byte[cipherlen];
            System.arraycopy(temp,140,Cipher,0,cipherlen);
            cip.setCipherText(Cipher);
            //设置ivlen和iv数据，紧跟在cipher数据之后
            byte[] IVLen=new byte[4];
            // The IV length starts right after the ciphertext, at 140 plus its length, and the IV
            // starts four bytes later. With a 32-byte ciphertext, the IV length is read from bytes
            // 172-175 and the IV starts at 176. Both offsets use the Utils-decoded cipherlen, the
            // same value that sized the ciphertext array.
            System.arraycopy(temp,140+cipherlen,IVLen,0,4);
            cip.setivLength(byteToInt(IVLen));
            int ivlen=Utils.byteToInt(IVLen);
            byte[] IV=new byte[ivlen];
            System.arraycopy(temp,144+cipherlen,IV,0,ivlen);
            cip.setivData(IV);
        }
        return cip;
    }

    /**
     * Uses the same fixed offsets as asymmetric decryption and reads no IV from the reply, so the
     * result's IV fields stay at 0 and null.
     */
    public ICBC_SWSOFT_JNI_CIP WRP_ICBC_Symetric_decrypt(byte[] cipherText, int cipherTxtLen, byte[] userPwd, String pKeyAlgId, int type, byte[] decryData) {
        ICBC_SWSOFT_JNI_CIP cip=new ICBC_SWSOFT_JNI_CIP();
        byte[] temp=icbc_swsoft_jni.WRP_ICBC_Symetric_decrypt(cipherText,cipherTxtLen,userPwd,pKeyAlgId,type,decryData);
        //得到C++传递过来的状态码
        byte[] errCode=Arrays.copyOf(temp,4);
        int rv=byteToInt(errCode);
        cip.setRv(rv);//设置错误码
        //判断状态码有没有错，错的话，就不用设置其他值了
        if(rv==0){
            //设置 AlgDesLen和AlgDes(NULL 结束的串,占128字节)
            byte[] AlgDesLen=new byte[4];
            System.arraycopy(temp,4,AlgDesLen,0,4);
            cip.setAlgDesLen(byteToInt(AlgDesLen));
            int algdeslen=Utils.byteToInt(AlgDesLen);
            byte[] AlgDes=new byte[algdeslen];
            System.arraycopy(temp,8,AlgDes,0,algdeslen);
            cip.setAlgDes(new String(AlgDes));
            //设置plaintextlen和plaintext数据
            byte[] plaintextLen=new byte[4];
            System.arraycopy(temp,136,plaintextLen,0,4);
            cip.setPlaintextLength(byteToInt(plaintextLen));
            int plaintextlen=Utils.byteToInt(plaintextLen);
            byte[] plaintext=new byte[plaintextlen];
            System.arraycopy(temp,140,plaintext,0,plaintextlen);
            cip.setPlaintextData(plaintext);
        }
        return cip;
    }

    /**
     * Follows the symmetric encryption layout with the MAC in place of the ciphertext: MAC length
     * at 136, MAC from 140, then the IV length and IV directly after the MAC.
     */
    public ICBC_SWSOFT_JNI_MAC WRP_ICBC_Symetric_Mac_generate(byte[] userpKey, int bits, byte[] data, String des, int enLen, byte[] iv, int macOutLen) {
        ICBC_SWSOFT_JNI_MAC mac=new ICBC_SWSOFT_JNI_MAC();
        byte[] temp=icbc_swsoft_jni.WRP_ICBC_Symetric_Mac_generate(userpKey,bits,data,des,enLen,iv,macOutLen);
        //得到C++传递过来的状态码
        byte[] errCode=Arrays.copyOf(temp,4);
        int rv=byteToInt(errCode);
        mac.setRv(rv);//设置错误码
        //判断状态码有没有错，错的话，就不用设置其他值了
        if(rv==0){
            //设置 AlgDesLen和AlgDes(NULL 结束的串,占128字节)
            byte[] AlgDesLen=new byte[4];
            System.arraycopy(temp,4,AlgDesLen,0,4);
            mac.setAlgDesLen(byteToInt(AlgDesLen));
            int algdeslen=Utils.byteToInt(AlgDesLen);
            byte[] AlgDes=new byte[algdeslen];
            System.arraycopy(temp,8,AlgDes,0,algdeslen);
            mac.setAlgDes(new String(AlgDes));
            //设置mac和maclen
            byte[] MacLen=new byte[4];
            System.arraycopy(temp,136,MacLen,0,4);
            mac.setMacLength(byteToInt(MacLen));
            int maclen=Utils.byteToInt(MacLen);
            byte[] Mac=new byte[maclen];
            System.arraycopy(temp,140,Mac,0,maclen);
            mac.setMacData(Mac);
            //设置ivlen和iv数据，紧跟在mac数据之后
            byte[] IVLen=new byte[4];
            // For an 8-byte MAC, the IV length is read from bytes 148-151 and the IV starts at
            // 152.
            System.arraycopy(temp,140+maclen,IVLen,0,4);
            mac.setivLength(byteToInt(IVLen));
            int ivlen=Utils.byteToInt(IVLen);
            byte[] IV=new byte[ivlen];
            System.arraycopy(temp,144+maclen,IV,0,ivlen);
            mac.setivData(IV);
        }
        return mac;
    }

    /**
     * Only the status and description are decoded, so the result's MAC and IV fields stay at 0 and
     * null whatever else the reply holds.
     */
    public ICBC_SWSOFT_JNI_MAC WRP_ICBC_Symetric_Mac_verify(byte[] sourceText, int srcTextLen, byte[] userPwd, byte[] macStr, String pKeyAlgId, int macInLen, byte[] iv) {
        ICBC_SWSOFT_JNI_MAC mac=new ICBC_SWSOFT_JNI_MAC();

        byte[] temp=icbc_swsoft_jni.WRP_ICBC_Symetric_Mac_verify(sourceText,srcTextLen,userPwd,macStr,pKeyAlgId,macInLen,iv);
        //得到C++传递过来的状态码
        byte[] errCode=Arrays.copyOf(temp,4);
        int rv=byteToInt(errCode);
        mac.setRv(rv);//设置错误码
        //判断状态码有没有错，错的话，就不用设置其他值了
        if(rv==0){
            //设置 AlgDesLen和AlgDes(NULL 结束的串,占128字节)
            byte[] AlgDesLen=new byte[4];
            System.arraycopy(temp,4,AlgDesLen,0,4);
            mac.setAlgDesLen(byteToInt(AlgDesLen));
            int algdeslen=Utils.byteToInt(AlgDesLen);
            byte[] AlgDes=new byte[algdeslen];
            System.arraycopy(temp,8,AlgDes,0,algdeslen);
            mac.setAlgDes(new String(AlgDes));

        }
        return mac;
    }

    /**
     * Uses the same fixed layout as the others: digest length at 136 and digest bytes from 140,
     * stored through setmdLength and setmdData.
     */
    public ICBC_SWSOFT_JNI_DIG WRP_ICBC_Symetric_Digest(byte[] normalDigest_Alg, int bits) {
        ICBC_SWSOFT_JNI_DIG dig=new ICBC_SWSOFT_JNI_DIG();

        byte[] temp=icbc_swsoft_jni.WRP_ICBC_Symetric_Digest(normalDigest_Alg,bits);
        //得到C++传递过来的状态码
        byte[] errCode=Arrays.copyOf(temp,4);
        int rv=byteToInt(errCode);
        dig.setRv(rv);//设置错误码
        //判断状态码有没有错，错的话，就不用设置其他值了
        if(rv==0){
            //设置 AlgDesLen和AlgDes(NULL 结束的串,占128字节)
            byte[] AlgDesLen=new byte[4];
            System.arraycopy(temp,4,AlgDesLen,0,4);
            dig.setAlgDesLen(byteToInt(AlgDesLen));
            int algdeslen=Utils.byteToInt(AlgDesLen);
            byte[] AlgDes=new byte[algdeslen];
            System.arraycopy(temp,8,AlgDes,0,algdeslen);
            dig.setAlgDes(new String(AlgDes));
            //设置 md和mdlen
            byte[] MDLen=new byte[4];
            System.arraycopy(temp,136,MDLen,0,4);
            dig.setmdLength(byteToInt(MDLen));
            int mdlen=Utils.byteToInt(MDLen);
            byte[] MD=new byte[mdlen];
            System.arraycopy(temp,140,MD,0,mdlen);
            dig.setmdData(MD);
        }
        return dig;
    }
}
