/*
 * Holds the decoded result of a MAC call: the MAC and an IV, each as a length plus a byte array,
 * added to the status and algorithm fields of its parent class. The array accessors clone on the
 * way in and on the way out, and null stays null. Lengths are plain ints that default to 0 and are
 * kept apart from the arrays.
 */
package com.icbc.engine;

public class ICBC_SWSOFT_JNI_MAC extends ICBC_SWSOFT_JNI_ERR {
    private int macLength;
    private byte[] macData;
    private int ivLength;
    private byte[] ivData;

    public int getMacLength() {
        int maclength=this.macLength;
        if(maclength!=0)
        {
            maclength=maclength;
        }else
        {
           maclength=0;
        }
        return maclength;
    }

    public void setMacLength(int maclength) {
        if(maclength!=0)
        {
            this.macLength=maclength;
        }else
        {
            this.macLength=0;
        }
    }

    /**
     * Hands out a copy, so callers cannot change the stored MAC through the returned array.
     */
    public byte[] getMacData() {
        byte[] macdata=this.macData;
        if(macdata!=null)
        {
            macdata=macdata.clone();
        }else
        {
            macdata=null;
        }
        return macdata;
    }

    public void setMacData(byte[] macdata) {
        if(macdata!=null)
        {
            this.macData=macdata.clone();
        }else
        {
            this.macData=null;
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
