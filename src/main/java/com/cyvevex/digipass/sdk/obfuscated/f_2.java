package com.cyvevex.digipass.sdk.obfuscated;

import app.result.DerivedKey;

public final class f_2 {

    private f_2() {
    }

    /**
     * The Luhn check digit of a number.
     */
    public static long a(long value) {
        long sum = 0;
        boolean doubled = true;
        for (long rest = value; rest > 0; rest /= 10, doubled = !doubled) {
            long digit = doubled ? 2 * (rest % 10) : rest % 10;
            sum += digit > 9 ? digit - 9 : digit;
        }
        return (10 - sum % 10) % 10;
    }

    public static DerivedKey a(byte[] seed, byte[] serverKey, byte[] info) {
        throw new UnsupportedOperationException();
    }
}
