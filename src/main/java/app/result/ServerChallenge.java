/*
 * Result of Challenges.createChallenge: a challenge for the server and the response it should send
 * back. The single-code constructor, used when the session cannot be read, leaves both null. The
 * exception constructor keeps the cause of a -4999.
 */
package app.result;

public final class ServerChallenge extends BaseResult {

    private String challenge;
    private String response;

    public ServerChallenge(int returnCode) {
        super(returnCode, null);
    }

    public ServerChallenge(int returnCode, Exception exception) {
        super(returnCode, exception);
    }

    public ServerChallenge(int returnCode, String challenge, String response) {
        super(returnCode, null);
        this.challenge = challenge;
        this.response = response;
    }

    public String getChallenge() {
        return challenge;
    }

    /**
     * The response that the server must give to the challenge.
     */
    public String getResponse() {
        return response;
    }
}
