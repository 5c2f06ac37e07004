/*
 * Static helpers that move numbers between byte arrays, hex text and fixed-width decimal text,
 * plus public state fields that none of the static methods read. bytesToDecimalDigits and
 * decimalStringToHex work as a pair: each 4-byte group becomes a 10-digit decimal block, and each
 * 10-digit block becomes 8 hex digits again. Argument checks throw IllegalArgumentException whose
 * messages the private message methods build at run time from integer tables.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import app.session.ConfigBlock;
import app.util.ByteUtils;

public class NumberEncoder {

    public boolean enabled;
    public boolean locked;
    public byte type;
    public String name;
    public boolean checked;
    public byte version;
    public int counter;
    public int limit;
    public boolean pending;
    public byte status;
    public long startValue;
    public long endValue;
    public int position;
    public byte[] firstBuffer = new byte[8];
    public byte[] secondBuffer = new byte[8];
    public ConfigBlock config = new ConfigBlock();

    public NumberEncoder() {
    }

    /**
     * Maps one ASCII hex character to its value: '0'–'9' give 0–9, 'a'–'f' give 10–15 (97 − 87 =
     * 10), and 'A'–'F' give 10–15 (65 − 55 = 10); any other byte gives −1.
     */
    public static byte hexDigitValue(byte c) {
        byte b;
        if (c >= 48 && c <= 57) {
            b = (byte) (c - 48);
        } else if (c >= 97 && c <= 102) {
            b = (byte) (c - 87);
        } else if (c < 65 || c > 70) {
            b = -1;
        } else {
            b = (byte) (c - 55);
        }
        return b;
    }

    /**
     * Reads exactly four bytes big-endian as an unsigned value from 0 to 4294967295, for example
     * {1, 2, 3, 4} gives 16777216 + 131072 + 768 + 4 = 16909060. A null array or any length other
     * than 4 throws.
     */
    public static long bytesToUnsignedInt(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException(getNullArrayMessage());
        } else if (bytes.length == 4) {
            return ((long) (bytes[0] & 255) << 24) +
                    ((long) (bytes[1] & 255) << 16) +
                    ((long) (bytes[2] & 255) << 8) +
                    (bytes[3] & 255);
        } else {
            throw new IllegalArgumentException(getLengthErrorMessage());
        }
    }

    /**
     * Each message byte is its table entry plus its index minus 28.
     */
    private static String getLengthErrorMessage() {
        byte[] nm = new byte[26];
        int[] layers = new int[]{
                94, 148, 142, 126, 139, 55, 119, 135, 134, 116, 139, 49, 131,
                120, 136, 114, 44, 120, 127, 124, 124, 39, 104, 106, 36, 55
        };

        int i;
        for (i = 0; i < 26; ++i) {
            nm[i] = (byte) (layers[i] + i - 28);
        }

        return new String(nm);
    }

    /**
     * Each table byte is rotated left by five bits within eight bits, and then its index is added.
     */
    private static String getRangeErrorMessage() {
        byte[] nm = new byte[18];
        int[] layers = new int[]{
                74, 107, 163, 242, 67, 35, 242, 200, 67,
                194, 67, 178, 11, 194, 51, 178, 19, 19
        };

        int i;
        for (i = 0; i < 18; ++i) {
            nm[i] = (byte) (i + ((layers[i] << 5 | (layers[i] & 255) >> 3) & 255));
        }

        return new String(nm);
    }

    /**
     * True only when every bit of flags is set in v, so a flags value of 0 always returns true.
     */
    public static boolean hasFlags(long v, long flags) {
        return (v & flags) == flags;
    }

    /**
     * Each group of 4 bytes becomes 8 hex characters, is parsed as an unsigned value and is
     * written as 10 zero-padded decimal digits, for example {0, 0, 0, 255} gives "0000000255". The
     * length must be a multiple of 4, and an empty array gives "".
     */
    public static String bytesToDecimalDigits(byte[] bytes) {
        if (bytes.length % 4 != 0) {
            throw new IllegalArgumentException(getMultipleErrorMessage());
        } else {
            String s = ByteUtils.toHexString(bytes);
            StringBuffer stringBuffer = new StringBuffer();
            int i = 0;
            while (i < s.length()) {
                //noinspection UnnecessaryLocalVariable
                int t = i;
                i = t + 8;
                long parseLong = Long.parseLong(s.substring(t, i), 16);
                String l = Long.toString(parseLong);
                for (int j = 0; j < 10 - l.length(); j++) {
                    stringBuffer.append('0');
                }
                stringBuffer.append(l);
            }

            return stringBuffer.toString();
        }
    }

    /**
     * Returns a new array of the same length with the same contents, or null for null.
     */
    public static byte[] copyBytes(byte[] original) {
        byte[] result;
        if (original != null) {
            result = new byte[original.length];
            System.arraycopy(original, 0, result, 0, original.length);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Writes uppercase hex digits with no leading zeros, taking four bits per digit from the low
     * end. Zero gives "0", and the unsigned shift ends the loop for negative input after 16
     * digits.
     */
    private static String longToHexString(long x) {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        char[] buf = new char[64];
        int c = 64;
        do
        {
            buf[--c] = hexDigits[(int)(0xF & x)];
            x >>>= 4;
        } while (x != 0);

        return new String(buf, c, 64 - c);
    }

    /**
     * Each message byte is its table entry plus 115, cut to a byte.
     */
    private static String getNullArrayMessage() {
        byte[] nm = new byte[26];
        int[] is = new int[]{
                207, 6, 1, 242, 0, 173, 238, 255, 255, 238, 6, 173, 240, 238,
                251, 251, 252, 1, 173, 239, 242, 173, 251, 2, 249, 249
        };
        for (int i = 0; i < 26; ++i) {
            nm[i] = (byte) (is[i] + 115);
        }
        return new String(nm);

    }

    /**
     * Works from the right in 10-digit decimal chunks, turns each chunk into hex zero-padded to 8
     * digits and puts it in front of what was built so far. Any shorter leading remainder is
     * converted without padding, so "10000000255" gives "1" followed by "000000FF".
     */
    public static String decimalStringToHex(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length() / 10; i++) {
            String hex = longToHexString(Long.parseLong(s.substring(s.length() - 10 * (i + 1), s.length() - 10 * i)));
            int j;
            for (j = 0; j < 8 - hex.length(); j++) {
                sb.insert(0, '0');
            }

            sb.insert(j, hex);
        }

        if (s.length() % 10 != 0) {
            sb.insert(0, longToHexString(Long.parseLong(s.substring(0, s.length() % 10))));
        }
        return sb.toString();
    }

    /**
     * Keeps only the low 32 bits, big-endian, and so reverses bytesToUnsignedInt; 0x100000001
     * gives {0, 0, 0, 1}.
     */
    public static byte[] longToBytes(long v) {
        byte high = (byte) (v >> 24);
        byte mh = (byte) (v >> 16);
        byte ml = (byte) (v >> 8);
        byte low = (byte) v;
        return new byte[]{high, mh, ml, low};
    }

    private static String getMultipleErrorMessage() {
        byte[] nm = new byte[36];
        int[] is = new int[]{
                66, 121, 116, 101, 115, 32, 97, 114, 114, 97, 121, 32, 109,
                117, 115, 116, 32, 98, 101, 32, 52, 32, 98, 121, 116, 101,
                115, 32, 109, 117, 108, 116, 105, 112, 108, 101
        };
        // Applying XOR with i twice cancels out, so every byte equals its table entry.
        for (int i = 0; i < 36; ++i) {
            //noinspection PointlessBitwiseExpression
            nm[i] = (byte) (is[i] ^ i ^ i);
        }
        return new String(nm);
    }

    /**
     * Copies length bytes from offset. The offset must index an existing byte, so an empty array
     * is always rejected, even when length is 0.
     */
    public static byte[] copyRange(byte[] bytes, int offset, int length) {
        if (bytes == null || offset < 0 || offset >= bytes.length || length < 0 || offset + length > bytes.length) {
            throw new IllegalArgumentException(getRangeErrorMessage());
        } else {
            byte[] result = new byte[length];
            System.arraycopy(bytes, offset, result, 0, length);
            return result;
        }
    }


}
