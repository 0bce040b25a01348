/*
 * Turns strings into hex-encoded AES/CBC ciphertext and back, deriving the 16-byte AES key from
 * the SHA-1 digest of a caller-supplied string, with a per-device-id pair of wrappers on top. Both
 * directions build their Cipher through one helper with the same key derivation and the same fixed
 * vector, so text encrypted with a given key string is recovered only by decrypting with that same
 * string. Any failure along either path, including a cipher that could not be built, ends in a
 * null return rather than an exception.
 */
package com.obmemex.nowtvapp.common;

import android.content.Context;

import com.selnelix.util.Constants;
import com.selnelix.util.Strings;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DataEncDec {
    private DataEncDec(){ }
    
    /**
     * Returns the SHA-1 digest of the UTF-8 bytes cut or zero-padded to iDstLen; SHA-1 gives 20
     * bytes, so a length of 16 keeps the first 16. Returns null if hashing fails.
     */
    private static byte[] genHashingBytes(String sStr, int iDstLen){
        byte[] shortedBytes = null;
        try{
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(sStr.getBytes("UTF-8"));
            byte[] digestedBytes = md.digest();
            shortedBytes = new byte[iDstLen];
            System.arraycopy(digestedBytes, 0, shortedBytes, 0, Math.min(shortedBytes.length, digestedBytes.length));
        }catch(Exception e){
        }
        return shortedBytes;
    }

    /**
     * One vector shared by every encrypt and decrypt call; decryption reproduces the text only
     * because both sides use these same 16 bytes.
     */
    private static final byte[] INITVEC = 
          {                              0x4E, 0x0A, 0x00, 0x58,
           0x00, 0x1A, 0x00, 0x6C, 0x00, 0x77, 0x0E, 0x00,
           0x0F, 0x00, 0x23, 0x0B};

    
    /**
     * Returns a cipher ready for one doFinal in the chosen direction, or null if the provider
     * rejects the transformation, key or vector.
     */
    private static Cipher generateCrytoObject(String sKey,boolean enc ){
        byte[] byKey = genHashingBytes(sKey, 16);
        //Key
        SecretKeySpec key = new SecretKeySpec(byKey, "AES");  
        Cipher accY = null;

        try{
            //IV
            IvParameterSpec iv = new IvParameterSpec(INITVEC);
         
            accY = Cipher.getInstance("AES/CBC/PKCS7Padding");
            accY.init(enc?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE, key, iv);
        }catch(Exception e){
            return null;
        }
        return accY;
    }
    
    /**
     * The encrypted text result is converted to
     * printable hex chars.
     * 
     */
    public static String encryptText(String sKey,
                                     String xText){
        // A null cipher makes doFinal throw, which the catch below turns into a null result.
        Cipher accY = generateCrytoObject(sKey,true);

        try{
            byte[] byEnd = accY.doFinal( xText.getBytes("UTF-8") );
            StringBuilder builder = new StringBuilder(byEnd.length * 2);
            for(int i=0; i < byEnd.length; i++){
                // Each byte yields two hex digits, high nibble first: byte 0xA7 gives toHex(10)
                // then toHex(7). The mask after the shift drops the sign extension of negative
                // bytes.
                builder.append(Strings.toHex(byEnd[i] >> 4 & 0xF) );
                builder.append(Strings.toHex(byEnd[i] & 0xF));
            }
            
            return builder.toString();
        }catch(Exception e){
            return null;
        }
    }
    
    /**
     * The input cipher text is converted from
     * printable hex chars.
     */
    public static String decryptText(String sKey,
                                     String xText){
        Cipher accY = generateCrytoObject(sKey,false);
        try{
            //hex to bytes
            byte[] byXText = new byte[xText.length()/2];
            // Reads the text two characters per byte; an odd-length input throws at charAt(i+1),
            // and that, like a padding failure in doFinal, returns null.
            for(int i = 0,j = 0; i < xText.length(); i += 2, j++){
                byXText[j] = (byte)(Strings.hex2Byte(xText.charAt(i)) << 4 | Strings.hex2Byte(xText.charAt(i+1)));
            }
            byte[] byDeced = accY.doFinal(byXText);   
            if( byDeced != null ){
                 return new String(byDeced, "UTF-8");
            }
        }catch(Exception e){
        }
        return null;
    }
    

    /**
     * The key string is this device's id, so text saved through this pair decrypts only where the
     * same id is reported.
     */
    public static String encryptByDeviceId(Context ctx, String xText){
        return encryptText(Constants.getIdForAndroidDevice(ctx),xText);
    }
    
    public static String decryptByDeviceId(Context ctx, String xText){
        return decryptText(Constants.getIdForAndroidDevice(ctx),xText);
    }
}
