package com.cyvevex.digipass.sdk.obfuscated;

import app.session.OperationException;
import app.session.SessionState;

public final class SessionProcessor {

    public static SessionState create(byte[] staticVector, byte[] dynamicVector, String userId) throws OperationException {
        throw new UnsupportedOperationException();
    }

    public static Validator.CheckResult process(SessionState session, byte[] password, int passwordLength,
                                                byte[] fpKey, boolean fpKeyGiven, String fingerprint) {
        throw new UnsupportedOperationException();
    }
}
