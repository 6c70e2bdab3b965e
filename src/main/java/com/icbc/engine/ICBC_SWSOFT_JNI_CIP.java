/*
 * Holds the decoded result of an encryption or decryption call: plaintext, ciphertext and IV, each
 * as a length plus a byte array, added to the status and algorithm fields of its parent class.
 * Every byte-array getter and setter copies through clone, so the object never shares an array
 * with its caller, and null passes through as null. Length fields are plain ints that stay 0 until
 * set. They are stored apart from the arrays, so nothing here checks that a length matches its
 * array's size.
 */
package com.icbc.engine;

public class ICBC_SWSOFT_JNI_CIP extends ICBC_SWSOFT_JNI_ERR {
    /**
     * Each length defaults to 0 and changes only through its own setter; setting the matching
     * array does not update it.
     */
    private int plaintextLength;
    private byte[] plaintextData;
    private int cipherLength;
    private byte[] cipherText;
    private int ivLength;
    private byte[] ivData;

    /**
     * 获取明文长度，未设置时为0
     * @return plaintextlength
     */
    public int getPlaintextLength() {
        // Both branches return the stored value, since the else branch is reached only when it is
        // already 0.
        int plaintextlength=this.plaintextLength;
        if(plaintextlength!=0)
        {
            plaintextlength=plaintextlength;
        }else{
            plaintextlength=0;
        }
        return plaintextlength;
    }
    /**
     * 将C++传递过来的plaintextlength设置进对象中去
     * @param plaintextlength  C++传递过来的plaintextlength
     */
    public void setPlaintextLength(int plaintextlength)
    {
        if(plaintextlength!=0)
        {
            this.plaintextLength=plaintextlength;
        }else {
        this.plaintextLength=0;//创建这个类就已经给plaintextlength指定了一个默认值0
        }
    }
    /**
     * 返回plaintextData的副本，为空时返回null
     * @return plaintextData.clone()
     */
    public byte[] getPlaintextData() {
       byte[] plaintextdata=this.plaintextData;
       if(plaintextdata!=null)
       {
           // Returns a fresh copy, so writing into the returned array leaves the stored data
           // unchanged.
           plaintextdata=plaintextdata.clone();
       }else
       {
           plaintextdata=null;
       }
        return plaintextdata;
    }

    public void setPlaintextData(byte[] plaintextdata)
    {
        if(plaintextdata!=null)
        {
            // Stores a copy, so later changes to the caller's array do not reach this object.
            this.plaintextData=plaintextdata.clone();
        }else
        {
            this.plaintextData=null;
        }
    }

    public int getCipherLength() {
        int cipherlength=this.cipherLength;
        if(cipherlength!=0)
        {
            cipherlength=cipherlength;
        }else
        {
            cipherlength=0;
        }
        return cipherlength;
    }

    public void setCipherLength(int cipherlength) {
        if(cipherlength!=0)
        {
            this.cipherLength=cipherlength;
        }else
        {
            this.cipherLength=0;
        }
    }

    public byte[] getCipherText() {
        byte[] ciphertext=this.cipherText;
        if(ciphertext!=null)
        {
            ciphertext=ciphertext.clone();
        }else
        {
            ciphertext=null;
        }
        return ciphertext;
    }

    public void setCipherText(byte[] ciphertext) {
        if(ciphertext!=null)
        {
            this.cipherText=ciphertext.clone();
        }else
        {
            this.cipherText=null;
        }
    }

    public int getivLength() {
        int ivlength=this.ivLength;
        if(ivlength!=0)
        {
            ivlength=ivlength;
        }else
        {
            ivlength=0;
        }
        return ivlength;
    }

    public void setivLength(int ivlength) {
        if(ivlength!=0)
        {
            this.ivLength=ivlength;
        }else
        {
            this.ivLength=0;
        }
    }

    public byte[] getivData() {
        byte[] ivdata=this.ivData;
        if(ivdata!=null)
        {
            ivdata=ivdata.clone();
        }else
        {
            ivdata=null;
        }
        return ivdata;
    }

    public void setivData(byte[] ivdata) {
        if(ivdata!=null)
        {
            this.ivData=ivdata.clone();
        }else
        {
            this.ivData=null;
        }
    }

}
