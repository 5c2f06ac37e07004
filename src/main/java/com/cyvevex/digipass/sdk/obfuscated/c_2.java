package com.cyvevex.digipass.sdk.obfuscated;

import app.result.ChallengeResponse;
import app.result.ServerChallenge;

public final class c_2 {

    public static ChallengeResponse a(byte[] staticVector, byte[] dynamicVector, byte[] challenge,
                                      int challengeLength, byte[] password, int passwordLength,
                                      String fingerprint) {
        throw new UnsupportedOperationException();
    }

    public static ServerChallenge a(byte[] staticVector, byte[] dynamicVector, byte[] password,
                                    int passwordLength, String fingerprint) {
        throw new UnsupportedOperationException();
    }
}
