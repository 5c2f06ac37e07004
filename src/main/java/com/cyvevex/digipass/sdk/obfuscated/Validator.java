package com.cyvevex.digipass.sdk.obfuscated;

import app.session.OperationException;
import app.session.SessionState;

public final class Validator {

    public static void check(byte[] password, int passwordLength) throws OperationException {
        throw new UnsupportedOperationException();
    }

    public static String buildInput(SessionState state) {
        throw new UnsupportedOperationException();
    }

    public static byte[] derive(byte[] input, SessionState state, String value, String hexKey) {
        throw new UnsupportedOperationException();
    }

    public static final class CheckResult {

        private final int returnCode;
        public byte[] data;

        public CheckResult(int returnCode, byte[] data) {
            this.returnCode = returnCode;
            this.data = data;
        }

        public int getReturnCode() {
            return returnCode;
        }
    }
}
