/*
 * Two small helpers: a Luhn check digit over the decimal digits of a number, and an AES-CMAC key
 * derivation over the seed followed by the info.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import app.result.DerivedKey;
import app.util.ByteUtils;
import app.util.CipherResult;

import java.util.Arrays;

public final class Derivation {

    private Derivation() {
    }

    /**
     * The Luhn check digit of a number.
     */
    public static long checkDigit(long value) {
        long sum = 0;
        // The rightmost digit is doubled first, as for a number whose check digit is still to be
        // appended. Example: 7992739871 gives a sum of 67 and check digit 3.
        boolean doubled = true;
        // Zero or a negative value skips the loop and gives 0.
        for (long rest = value; rest > 0; rest /= 10, doubled = !doubled) {
            long digit = doubled ? 2 * (rest % 10) : rest % 10;
            sum += digit > 9 ? digit - 9 : digit;
        }
        return (10 - sum % 10) % 10;
    }

    /**
     * AES-CMAC under the server key of the seed and the info (which may be null).
     */
    public static DerivedKey deriveKey(byte[] seed, byte[] serverKey, byte[] info) {
        byte[] data = seed;
        // A null info leaves the seed as it is. A null seed is passed on as null, which mac
        // reports as -4205 when the key is valid.
        if (seed != null && info != null) {
            data = Arrays.copyOf(seed, seed.length + info.length);
            System.arraycopy(info, 0, data, seed.length, info.length);
        }
        CipherResult result = ByteUtils.mac((byte) 3, data, serverKey);
        return new DerivedKey(result.getReturnCode(), result.getOutput());
    }
}
