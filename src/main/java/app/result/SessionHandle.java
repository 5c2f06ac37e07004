/*
 * Return code with a payload string. The payload is null unless the (int, String) constructor is
 * used.
 */
package app.result;

public final class SessionHandle extends BaseResult {

    private String payload;

    public SessionHandle(int returnCode) {
        super(returnCode, null);
    }

    public SessionHandle(int returnCode, Exception exception) {
        super(returnCode, exception);
    }

    public SessionHandle(int returnCode, String payload) {
        super(returnCode, null);
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }
}
