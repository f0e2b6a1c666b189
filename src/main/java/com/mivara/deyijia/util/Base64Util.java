/*
 * Converts between bytes and standard Base64 text with '=' padding. encode packs each three bytes
 * into a 24-bit int, emits four characters from the table, and pads the last one or two leftover
 * bytes. decode walks the text four characters at a time, skipping whitespace only between groups,
 * and stops at the first padding character.
 */
package com.mivara.deyijia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Util {
    private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Maps a character to its 6-bit value by range: 'A'-'Z' give 0-25, 'a'-'z' 26-51, '0'-'9'
     * 52-61. Any character outside the table throws RuntimeException. '=' yields 0 so that a
     * padded group still packs into 24 bits.
     */
    private static int decodeChar(char c) {
        if ((c >= 'A') && (c <= 'Z'))
            return c - 'A';
        if ((c >= 'a') && (c <= 'z'))
            return 26 + (c - 'a');
        if ((c >= '0') && (c <= '9'))
            return 52 + (c - '0');
        switch (c) {
        default:
            throw new RuntimeException("unexpected code: " + c);
        case '+':
            return 62;
        case '/':
            return 63;
        case '=':
            return 0;
        }
    }

    private static void decodeInto(String text, OutputStream out)
            throws IOException {
        int length = text.length();
        int i = 0;
        while (i < length) {
            // Skip whitespace and control characters between groups
            while ((i < length) && (text.charAt(i) <= ' '))
                i++;
            if (i == length)
                break;
            // Each group needs four characters after the skipped whitespace, or charAt throws.
            // Example "TQ==": 19<<18 plus 16<<12 gives 5046272, whose top byte is 77; the '=' at
            // i+2 then stops decoding after that single byte.
            int bits = (decodeChar(text.charAt(i)) << 18)
                    + (decodeChar(text.charAt(i + 1)) << 12)
                    + (decodeChar(text.charAt(i + 2)) << 6)
                    + decodeChar(text.charAt(i + 3));

            int k = bits >> 16 & 0xFF;
            out.write(k);
            // Padding in the third slot means the group held one byte, and padding in the fourth
            // slot means two. Either ends the loop, so any text after the padding is ignored.
            if (text.charAt(i + 2) == '=')
                break;
            k = bits >> 8 & 0xFF;
            out.write(k);
            if (text.charAt(i + 3) == '=')
                break;
            k = bits & 0xFF;
            out.write(k);
            i += 4;
        }
    }

    public static byte[] decode(String text) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            decodeInto(text, stream);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] bytes = stream.toByteArray();
        try {
            stream.close();
        } catch (IOException e) {
            System.err.println("Error while decoding BASE64: "
                    + e.toString());
        }
        return bytes;
    }

    public static String encode(byte[] data) {
        int length = data.length;
        // The capacity is only an initial hint; the output is about 4/3 of the input plus the
        // separators.
        StringBuffer buffer = new StringBuffer(
                data.length * 3 / 2);
        int last = length - 3;
        int index = 0;
        int groups = 0;
        // last = length - 3, so the loop runs only while three whole bytes remain. For empty input
        // last is -3, neither tail branch matches, and the result is "".
        while (index <= last) {
            int bits = (data[index] & 0xFF) << 16 | (data[(index + 1)] & 0xFF) << 8 | data[(index + 2)] & 0xFF;

            char[] chars = alphabet;
            buffer.append(chars[(bits >> 18 & 0x3F)]);
            buffer.append(chars[(bits >> 12 & 0x3F)]);
            buffer.append(chars[(bits >> 6 & 0x3F)]);
            buffer.append(chars[(bits & 0x3F)]);
            index += 3;
            // A space after every 15 encoded groups
            if (groups++ >= 14) {
                groups = 0;
                buffer.append(" ");
            }
        }
        int bits;
        // Two leftover bytes give three characters and one '='. For example, bytes 0x4D 0x61 pack
        // to 0x4D6100 and encode as "TWE=". One leftover byte gives two characters and "==".
        if (index == length - 2) {
            bits = (data[index] & 0xFF) << 16
                    | (data[(index + 1)] & 0xFF) << 8;
            char[] chars = alphabet;
            buffer.append(chars[(bits >> 18 & 0x3F)]);
            buffer.append(chars[(bits >> 12 & 0x3F)]);
            buffer.append(chars[(bits >> 6 & 0x3F)]);
            buffer.append("=");
        } else if (index == length - 1) {
            bits = (data[index] & 0xFF) << 16;
            char[] chars = alphabet;
            buffer.append(chars[(bits >> 18 & 0x3F)]);
            buffer.append(chars[(bits >> 12 & 0x3F)]);
            buffer.append("==");
        }
        return buffer.toString();
    }
}
