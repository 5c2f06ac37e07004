/*
 * Result of opening a session. On success it holds a state, the static and dynamic vectors that
 * later calls take back, and the device code. The failure constructors leave all of these null or
 * zero.
 */
package app.result;

public final class AuthResult extends BaseResult {

    private int state;
    /**
     * Stored and returned as the same array reference, so a caller that changes the array also
     * changes this result.
     */
    private byte[] staticVector;
    private byte[] dynamicVector;
    private String sessionId;

    public AuthResult(int returnCode) {
        super(returnCode, null);
    }

    public AuthResult(int returnCode, Exception exception) {
        super(returnCode, exception);
    }

    public AuthResult(int returnCode, int state, byte[] staticVector, byte[] dynamicVector, String sessionId) {
        super(returnCode, null);
        this.state = state;
        this.staticVector = staticVector;
        this.dynamicVector = dynamicVector;
        this.sessionId = sessionId;
    }

    public int getState() {
        return state;
    }

    public byte[] getStaticVector() {
        return staticVector;
    }

    public byte[] getDynamicVector() {
        return dynamicVector;
    }

    /**
     * The device code that the server checks before it sends activation message 2.
     */
    public String getSessionId() {
        return sessionId;
    }
}
