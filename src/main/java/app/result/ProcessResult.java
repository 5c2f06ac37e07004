/*
 * Result of computing a code over a nonce. The code is kept in sessionId and the new dynamic
 * vector in data. Both constructors used for failure leave these fields null.
 */
package app.result;

public final class ProcessResult extends BaseResult {

    private String sessionId;
    /**
     * Returned by reference exactly as it was passed to the constructor.
     */
    private byte[] data;

    public ProcessResult(int returnCode) {
        super(returnCode, null);
    }

    public ProcessResult(int returnCode, Exception exception) {
        super(returnCode, exception);
    }

    public ProcessResult(int returnCode, String sessionId, byte[] data) {
        super(returnCode, null);
        this.sessionId = sessionId;
        this.data = data;
    }

    /**
     * The code computed over the nonce.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * The new dynamic vector.
     */
    public byte[] getData() {
        return data;
    }
}
