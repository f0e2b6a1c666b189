/*
 * Computes a hex-encoded keyed hash (HMAC) over a request's parameters. signParams turns a URL
 * query string into a JSON-style object string and passes it, with the key returned by the native
 * getKey, to computeHmac. computeHmac runs the JDK Mac with the algorithm held in the shared
 * static field. The static block loads the native library when the class is initialised, before
 * getKey can run. setAlgorithm is an instance method, yet it changes that static field for every
 * later call.
 */
package com.bradevio.ee.wby.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Hmac {
    /**
     * 支持的hash算法
     */
    public static enum HashAlgorithm {
        HmacSHA1, HmacSHA256, HmacSHA384, HmacSHA512
    }

    static {
        System.loadLibrary("deyi");
    }

    /**
     * Shared by all callers. Any setAlgorithm call switches the algorithm for every later
     * computeHmac, in every thread.
     */
    private static String algorithm = "HmacSHA1";

    public void setAlgorithm(HashAlgorithm algorithm) {
        switch (algorithm) {
            case HmacSHA1:
                Hmac.algorithm = "HmacSHA1";
                break;
            case HmacSHA256:
                Hmac.algorithm = "HmacSHA256";
                break;
            case HmacSHA384:
                Hmac.algorithm = "HmacSHA384";
                break;
            case HmacSHA512:
                Hmac.algorithm = "HmacSHA512";
                break;
        }
    }

    /**
     * 调用加密算法
     */
    public static String computeHmac(String key, String data) {
        String result = "";

        try {
            Mac mac = Mac.getInstance(algorithm);
            // Key and data are turned into bytes with the platform default charset, so the same
            // strings can hash differently on platforms with different defaults.
            mac.init(new SecretKeySpec(key.getBytes(), algorithm));
            byte[] rawmac = mac.doFinal(data.getBytes());

            // ignore the difference between SignatureException
            // and
            // NoSuchAlgorithmException
            // hex encode the rawmac
            int size = rawmac.length;
            StringBuilder sb = new StringBuilder(size * 2);
            for (byte b : rawmac) {
                // Masking with 0xFF keeps negative bytes from sign-extending: byte -1 gives 255
                // and so "ff". A byte of 10 gives "a", padded to "0a", so each byte always yields
                // exactly two lowercase hex digits. HmacSHA1's 20 bytes therefore give 40
                // characters.
                String s = Integer.toHexString(b & 0xFF);
                if (s.length() == 1) {
                    sb.append('0');
                }
                sb.append(s);
            }
            result = sb.toString();
        } catch (Exception e) {
        }

        return result;
    }

    public static String signParams(String urlParams) {
        // Each match is one word-character key and a value of one or more non-& characters, so a
        // pair with an empty value such as "b=" is skipped. For "a=1&b=x%20y" the builder ends as
        // {"a":"1","b":"x y"}.
        Pattern pattern = Pattern.compile("(\\w+)=([^&]+)");
        Matcher matcher = pattern.matcher(urlParams);
        // 初始化字符串
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        //格式字符串
        try {
            //匹配格式字符串
            while (matcher.find()) {
                builder.append("\"").append(URLDecoder.decode(matcher.group(1),"utf-8"))
                        .append("\":\"").append(URLDecoder.decode(matcher.group(2),"utf-8"))
                        .append("\",");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //删除字符串末尾的","号
        int end = builder.lastIndexOf(",");
        // The comma is removed only when it is the final character. For empty input lastIndexOf
        // gives -1, which differs from length-1 = 0, so the result is "{}".
        if (builder.length() - 1 == end) {
            builder.deleteCharAt(end);
        }
        builder.append("}");
        System.out.println("Hmac->jsonString:" + builder.toString());
        return computeHmac(getKey(), builder.toString());
    }

    public static native String getKey();
}
