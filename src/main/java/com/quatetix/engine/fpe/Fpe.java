/*
 * Maps ten-digit decimal strings to other ten-digit strings and back with an affine map modulo
 * 10^10. Encryption computes (7·n + b) mod 10^10, and decryption multiplies (c − b) by the inverse
 * of 7. The offset b is read from key bytes 8 to 15 as a big-endian value with the top bit
 * cleared, so both methods need a key of at least 16 bytes. fpe_init derives such a key by SM4-ECB
 * encrypting the given bytes under themselves.
 */
package com.quatetix.engine.fpe;

import com.quatetix.engine.sm.SM4Utils;

import java.math.BigInteger;
import java.text.DecimalFormat;

public class Fpe
{
    /**
     * Mo is 10^10, the count of ten-digit values.
     */
    long Mo = 10000000000L;
    /**
     * Ainv is the inverse of 7 modulo 10^10, since 7 × 7142857143 = 50000000001, which is 1 mod
     * 10^10.
     */
    long Ainv = 7142857143L;
    
    public byte[] fpe_init(byte afpe_key[]) throws Exception
    {
        if( afpe_key == null || afpe_key.length <= 0)
        {
            throw new Exception("Key Error!");
        }
        byte[] fpe_key = null;
        
        // The input bytes serve as both key and plaintext, and the ciphertext becomes the working
        // key whose bytes 8 to 15 later supply b.
        fpe_key = SM4Utils.sm4_ecb_encrypt(afpe_key ,afpe_key);
        if(fpe_key == null )
        {
            throw new Exception("Init Error!");
        }
        return fpe_key;
    }
    
    public String fpe_enc(String in, byte afpe_key[]) throws Exception
    {
    	if( in == null || afpe_key == null)
        {
            throw new Exception("Enc Error!");
        }
    	long b=0;
    	
    	// Masking byte 8 with 0x7F keeps the assembled 63-bit value b non-negative.
    	b = ((long)(afpe_key[15] & 0x00FF)) | 
    			((((long)(afpe_key[14])) & 0x00FF) << 8) |
    			((((long)(afpe_key[13])) & 0x00FF)<< 16) |
    			((((long)(afpe_key[12])) & 0x00FF)<< 24) |
    			((((long)(afpe_key[11])) & 0x00FF)<< 32) |
    			((((long)(afpe_key[10])) & 0x00FF)<< 40) |
    			((((long)(afpe_key[9])) & 0x00FF)<< 48) |
    			((((long)(afpe_key[8] & 0x7F))) << 56);
    	
    	// For example, with b = 3 and in "0000000001", tmp is 10, which is padded to "0000000010".
    	// Padding applies only below ten digits, where the value is under 10^9 and so fits
    	// Integer.valueOf.
    	long tmp = (Long.parseLong(in) *7 + b) % Mo;
        String out = String.valueOf(tmp);
        if(out.length() < 10 )
        {
        	out = new DecimalFormat("0000000000").format(Integer.valueOf(out));
        }
        return out;
    }
    public String fpe_dec(String in, byte afpe_key[]) throws Exception
    {
    	if( in == null ||  afpe_key == null)
        {
            throw new Exception("Dec Error!");
        }
    	
    	long b=0;
    	
    	b = ((long)(afpe_key[15] & 0x00FF)) | 
    			((((long)(afpe_key[14])) & 0x00FF) << 8) |
    			((((long)(afpe_key[13])) & 0x00FF)<< 16) |
    			((((long)(afpe_key[12])) & 0x00FF)<< 24) |
    			((((long)(afpe_key[11])) & 0x00FF)<< 32) |
    			((((long)(afpe_key[10])) & 0x00FF)<< 40) |
    			((((long)(afpe_key[9])) & 0x00FF)<< 48) |
    			((((long)(afpe_key[8] & 0x7F))) << 56);
        b= b%Mo;
    	
    	// Adding Mo when ct is below b keeps ct − b non-negative before the multiply.
    	long ct = Long.parseLong(in);
        if(ct < b)
            ct += Mo;
        
        // multiply by the modular inverse of 7
        BigInteger a= new BigInteger(String.valueOf(ct) );
        a= a.subtract(new BigInteger(String.valueOf(b)));
        
         BigInteger c= new BigInteger(String.valueOf(this.Ainv));
         // Continuing the example, ct = 10 and b = 3 give 7 × 7142857143 = 50000000001, which
         // reduces mod 10^10 to 1 and is padded to "0000000001".
         a = a.multiply(c);
         c= new BigInteger( String.valueOf(Mo));
         a= a.mod(c);
         String out =String.valueOf(a.longValue());
         if(out.length() < 10 )
         {
         	out = new DecimalFormat("0000000000").format(Integer.valueOf(out));
         }
        return out;
    }
}
