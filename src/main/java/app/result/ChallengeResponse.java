/*
 * Return code with the response text that Challenges.computeResponse copies from an OtpResponse.
 */
package app.result;

public final class ChallengeResponse extends BaseResult {

    private String response;

    public ChallengeResponse(int returnCode, String response) {
        super(returnCode, null);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
