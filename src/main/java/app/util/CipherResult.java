/*
 * Immutable pair returned by every ByteUtils crypto call. Every failure is built with the
 * single-argument constructor, so output is null whenever the code is not 0.
 */
package app.util;

/**
 * A status code of the low-level crypto (0 on success) with the bytes it produced.
 */
public final class CipherResult {

    private final int returnCode;
    private final byte[] output;

    public CipherResult(int returnCode) {
        this(returnCode, null);
    }

    public CipherResult(int returnCode, byte[] output) {
        this.returnCode = returnCode;
        this.output = output;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public byte[] getOutput() {
        return output;
    }
}
