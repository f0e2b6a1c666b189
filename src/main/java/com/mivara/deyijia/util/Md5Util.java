/*
 * Computes MD5 digests of strings, byte arrays and files as lowercase hex and checks a string
 * against an expected digest. All share one MessageDigest created when the class loads; the digest
 * methods are synchronized so concurrent callers don't mix updates into the same running digest.
 */
package com.mivara.deyijia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具类
 */
public class Md5Util {

    protected static MessageDigest md5Digest = null;
    static {
        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * High nibble then low nibble: byte 0xAB gives a then b; the masks keep negative bytes in
     * range.
     */
    private static void appendHexByte(byte b, StringBuffer buf) {
        char c0 = hexDigits[(b & 0xF0) >> 4];
        char c1 = hexDigits[b & 0x0F];
        buf.append(c0);
        buf.append(c1);
    }

    private static String bytesToHex(byte[] data) {
        return bytesToHexRange(data, 0, data.length);
    }

    private static String bytesToHexRange(byte[] data, int off, int len) {
        StringBuffer buf = new StringBuffer(len * 2);
        int end = off + len;
        for (int i = off; i < end; i++) {
            appendHexByte(data[i], buf);
        }
        return buf.toString();
    }

    public static boolean checkMd5(String unCodeString, String md5EnCodeString) {
        String temp = stringMd5(unCodeString);
        if (temp != null) {
            // Case-sensitive against lowercase hex, so an uppercase expected digest does not
            // match.
            if (temp.equals(md5EnCodeString))
                return true;
        }
        return false;
    }

    public static synchronized String fileMd5(File file) throws IOException {
        FileInputStream fin = new FileInputStream(file);
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = fin.read(buffer)) > 0) {
            md5Digest.update(buffer, 0, len);
        }
        fin.close();
        return bytesToHex(md5Digest.digest());
    }

    public static String stringMd5(String message) {
        // getBytes uses the platform default charset.
        byte[] bytes = message.getBytes();
        return bytesMd5(bytes);
    }

    public static synchronized String bytesMd5(byte[] bytes) {
        md5Digest.update(bytes);
        // digest() also resets the shared digest for the next caller.
        return bytesToHex(md5Digest.digest());
    }

}
