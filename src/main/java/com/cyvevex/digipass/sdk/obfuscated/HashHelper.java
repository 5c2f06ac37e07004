package com.cyvevex.digipass.sdk.obfuscated;

import app.session.SessionState;

final class HashHelper {

    static byte[] hash(SessionState session, NumberEncoder slot, String fingerprint, boolean flag) throws Exception {
        throw new UnsupportedOperationException();
    }
}
