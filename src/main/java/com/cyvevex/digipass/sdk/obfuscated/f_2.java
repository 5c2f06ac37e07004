package com.cyvevex.digipass.sdk.obfuscated;

import app.result.DerivedKey;

public final class f_2 {

    public static long a(long value) {
        throw new UnsupportedOperationException();
    }

    public static DerivedKey a(byte[] seed, byte[] serverKey, byte[] info) {
        throw new UnsupportedOperationException();
    }
}
