/*
 * Runs the whole activation and code flow once against an in-process TokenServer. Message 1 is
 * loaded and a session is opened to get a device code. The server answers with message 2 carrying
 * that code, and computeWithText turns the session vectors into the vectors that codes are made
 * from. Each step takes the vectors of the step before, so the order is fixed. Return codes are
 * printed but never checked, so nothing stops the later steps from running after a failure.
 */
import app.auth.OperationFacade;
import app.result.AuthResult;
import app.result.LicenseInfo;
import app.result.OtpResponse;
import app.result.ProcessResult;
import app.result.ResponseResult;
import app.util.ByteUtils;
import server.TokenServer;

/**
 * A new user activates a token against the stand-in server and computes codes that it accepts.
 */
public final class Example {

    public static void main(String[] args) {
        TokenServer server = new TokenServer();
        String serial = "SERIAL0001";
        String fingerprint = "example-device";
        String password = "1234";
        // Seconds since the epoch. The same value goes to the token and to server.accepts, so both
        // sides work from one moment.
        long now = System.currentTimeMillis() / 1000;

        LicenseInfo message1 = OperationFacade.loadLicense(server.activationMessage(serial));
        System.out.println("loadLicense (message 1): " + message1.getReturnCode());

        // The session id of this result is the device code that the server must see before it
        // builds message 2.
        AuthResult step1 = OperationFacade.openSession(message1.getContext(), null, fingerprint, (byte) 0, now);
        System.out.println("openSession: " + step1.getReturnCode() + ", device code " + step1.getSessionId());

        LicenseInfo message2 = OperationFacade.loadLicense(
                server.activationMessage2(serial, step1.getSessionId(), now, true));
        System.out.println("loadLicense (message 2): " + message2.getReturnCode());

        ResponseResult step2 = OperationFacade.computeWithText(step1.getStaticVector(), step1.getDynamicVector(),
                message2.getContext(), password, fingerprint);
        System.out.println("computeWithText: " + step2.getReturnCode() + ", state " + step2.getState());

        // The same now and 1 are passed to server.accepts, so the server checks the code with the
        // arguments it was computed with.
        OtpResponse otp = OperationFacade.computeOtpText(step2.getInput(), step2.getDynamicVector(), password,
                now, 1, fingerprint);
        System.out.println("computeOtpText: " + otp.getReturnCode() + ", code " + otp.getResponse()
                + ", server accepts: " + server.accepts(serial, 1, now, otp.getResponse(), null));

        // Eight random bytes as 16 upper-case hex characters. The server gets the same bytes back
        // through fromHex.
        String nonce = ByteUtils.toHexString(ByteUtils.randomBytes(8).getOutput());
        ProcessResult overNonce = OperationFacade.evaluateOtpText(step2.getInput(), step2.getDynamicVector(),
                password, now, 1, fingerprint, nonce);
        System.out.println("evaluateOtpText: " + overNonce.getReturnCode() + ", code " + overNonce.getSessionId()
                + ", server accepts: " + server.accepts(serial, 1, now, overNonce.getSessionId(),
                ByteUtils.fromHex(nonce)));
    }
}
