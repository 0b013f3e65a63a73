/*
 * Offers static helpers that hash text to a lowercase hex MD5 string and GZIP-compress a byte
 * array in memory. md5 computes the digest and hands the bytes to encodeHex for the conversion to
 * characters.
 */
package com.fenvolin.lib.analysis.net.request;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

class StringUtil {
    /**
     * Lookup table indexed by a 4-bit value from 0 to 15, giving one lowercase hex character.
     */
    private static final char[] DIGITS_LOWER = new char[] {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f'
    };
    
    /**
     * Returns an empty string for null or empty input, and returns the input itself unchanged when
     * computing the digest throws.
     */
    public static String md5(String data) {
    	if(TextUtils.isEmpty(data)) {
    		return "";
    	} else {
	    	try {
		        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		        messageDigest.update(data.getBytes());
		        return new String(encodeHex(messageDigest.digest()));
		    } catch (Exception e) {
		    	return data;
		    }
    	}
    }
    
    private static char[] encodeHex(byte[] data) {
        int l = data.length;
        // Each byte yields two characters, so the output is twice the input length.
        char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the shift keeps a negative byte in range: for 0xFF (-1), (0xF0 & -1)
            // >>> 4 = 15 gives 'f' and 0x0F & -1 = 15 gives another 'f', so the byte becomes "ff".
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }
        return out;
    }
	
	/**
     * 压缩
     * 
     * @throws Exception
     */
    public static byte[] compressToByte(byte[] data) throws Exception {
        // Null or empty input yields null, not an empty GZIP stream.
        if (data == null || data.length == 0) {
            return null;
        }
        ByteArrayOutputStream obj = new ByteArrayOutputStream();
        BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(data));
        byte[] tmpBytes = new byte[512];
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(obj);
            int len = 0;
            while (-1 != (len = in.read(tmpBytes))) {
                gzip.write(tmpBytes, 0, len);
                gzip.flush();
            }
            in.close();
            // Closing the GZIP stream before toByteArray writes its trailer; reading the buffer
            // before the close would return an incomplete stream.
            gzip.close();
            return obj.toByteArray();
        } finally {
            if (obj != null)
                try {
                    obj.close();
                } catch (Exception e) {
                }
        }

    }
}
