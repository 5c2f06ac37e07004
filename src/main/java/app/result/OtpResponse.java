/*
 * Return code with a computed code as text. The response stays null unless the (int, String)
 * constructor sets it.
 */
package app.result;

public final class OtpResponse extends BaseResult {

    private String response;

    public OtpResponse(int returnCode) {
        super(returnCode, null);
    }

    public OtpResponse(int returnCode, Exception exception) {
        super(returnCode, exception);
    }

    public OtpResponse(int returnCode, String response) {
        super(returnCode, null);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
