package com.cyvevex.digipass.sdk.obfuscated;

import app.result.ResponseResult;

public final class a_2 {

    public static ResponseResult a(String staticVector, String serialNumber, String activationCodeStart,
                                   String activationCodeEnd, CharSequence secureChannelCode, byte[] password,
                                   int passwordLength, byte[] fpKey, boolean fpKeyGiven, boolean unused,
                                   String fingerprint, byte[] staticVectorBytes) {
        throw new UnsupportedOperationException();
    }

    public static ResponseResult a(String staticVector, String serialNumber, CharSequence activationCode,
                                   String secureChannelCode, byte[] password, int passwordLength, byte[] fpKey,
                                   boolean fpKeyGiven, boolean unused, String fingerprint,
                                   byte[] staticVectorBytes) {
        throw new UnsupportedOperationException();
    }
}
