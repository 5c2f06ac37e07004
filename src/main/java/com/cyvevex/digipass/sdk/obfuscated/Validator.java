/*
 * Gathers password and key steps for a session: a password buffer is checked against its stated
 * length, failing with code -4021, and a 16-byte key is derived by hashing caller input with the
 * session's key version and two strings. CheckResult carries a return code and a data array.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import app.session.OperationException;
import app.session.SessionState;
import app.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class Validator {

    private Validator() {
    }

    /**
     * -4021 when the length is negative or is not the buffer's (0 for no buffer).
     */
    public static void check(byte[] password, int passwordLength) throws OperationException {
        // A null buffer counts as 0 bytes, so (null, 0) passes while (null, 3) and a four-byte
        // buffer with length 3 both throw.
        if (passwordLength < 0 || passwordLength != (password == null ? 0 : password.length)) {
            throw new OperationException(-4021);
        }
    }

    /**
     * The serial number.
     */
    public static String buildInput(SessionState state) {
        return state.cryptoState.userId;
    }

    /**
     * The first 16 bytes of SHA-256 over input, the key version, value and hexKey.
     */
    public static byte[] derive(byte[] input, SessionState state, String value, String hexKey) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(input);
        // write(int) stores only the low eight bits of keyVersion, so this adds exactly one byte.
        out.write(state.cryptoState.keyVersion);
        // The parts are joined with no lengths or separators, so moving a byte from the end of
        // value to the front of hexKey gives the same key.
        out.writeBytes(value.getBytes(StandardCharsets.UTF_8));
        out.writeBytes(hexKey.getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(ByteUtils.processSingle((byte) 3, out.toByteArray()).getOutput(), 16);
    }

    public static final class CheckResult {

        private final int returnCode;
        /**
         * Public and not final, so holders of a CheckResult may swap the array, while the return
         * code cannot change.
         */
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
