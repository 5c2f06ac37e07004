package com.cyvevex.digipass.sdk.obfuscated;

import app.result.OtpResponse;
import app.result.ProcessResult;

public final class SessionManager {

    public static OtpResponse send(byte[] staticVector, byte[] dynamicVector, long time, int appIndex,
                                   byte[] password, int passwordLength, byte[] fpKey, boolean fpKeyGiven,
                                   byte[] challenge, boolean hasChallenge, String[] fields, boolean hasFields,
                                   String fingerprint, byte[] unused, boolean hasUnused, byte length,
                                   boolean hasLength) {
        throw new UnsupportedOperationException();
    }

    public static ProcessResult send(byte[] staticVector, byte[] dynamicVector, long time, int appIndex,
                                     byte[] password, int passwordLength, byte[] fpKey, boolean fpKeyGiven,
                                     String nonce, String fingerprint) {
        throw new UnsupportedOperationException();
    }
}
