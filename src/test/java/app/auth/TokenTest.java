/*
 * Runs online activation and code generation against TokenServer: activate feeds the server's
 * message 1 to openSession, sends the session id back for message 2, and finishes with
 * computeWithText, and each test then checks the codes or error codes that result. The constants
 * and activate also serve the other test classes.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.result.AuthResult;
import app.result.OtpResponse;
import app.result.ProcessResult;
import app.result.ResponseResult;
import app.session.OtpContext;
import app.util.ByteUtils;
import org.junit.Test;
import server.TokenServer;

/**
 * Activation, one-time codes, codes over a nonce and check digits against the stand-in server.
 */
public class TokenTest {

    static final String SERIAL = "SERIAL0001";
    static final String FINGERPRINT = "device-fingerprint";
    /**
     * A fixed time in seconds, the unit the challenge tests take from the clock, so client and
     * server use the same moment.
     */
    static final long NOW = 1_800_000_000L;

    private final TokenServer server = new TokenServer();

    /**
     * Online activation; returns the static and the dynamic vector.
     */
    static byte[][] activate(TokenServer server, String password, boolean secureChannel) {
        OtpContext message1 = OperationFacade.loadLicense(server.activationMessage(SERIAL)).getContext();
        // With no static vector given, openSession takes it from message 1.
        AuthResult step1 = OperationFacade.openSession(message1, null, FINGERPRINT, (byte) 0, NOW);
        assertEquals(0, step1.getReturnCode());
        // Message 2 is tied to step 1's session id; secureChannel decides whether the channel is
        // set up.
        String message2 = server.activationMessage2(SERIAL, step1.getSessionId(), NOW, secureChannel);
        ResponseResult step2 = OperationFacade.computeWithText(step1.getStaticVector(), step1.getDynamicVector(),
                OperationFacade.loadLicense(message2).getContext(), password, FINGERPRINT);
        assertEquals(0, step2.getReturnCode());
        // State 1 is what a completed activation reports here.
        assertEquals(1, step2.getState());
        return new byte[][]{step2.getInput(), step2.getDynamicVector()};
    }

    @Test
    public void activatesOnlineAndComputesCodesTheServerAccepts() {
        byte[][] token = activate(server, "1234", false);
        OtpResponse otp = OperationFacade.computeOtpText(token[0], token[1], "1234", NOW, 1, FINGERPRINT);
        assertEquals(0, otp.getReturnCode());
        assertTrue(server.accepts(SERIAL, 1, NOW, otp.getResponse(), null));

        // The code over the nonce comes back through getSessionId, and the server checks it
        // against the nonce's bytes.
        ProcessResult overNonce = OperationFacade.evaluateOtpText(token[0], token[1], "1234", NOW, 1, FINGERPRINT,
                "0102030405060708");
        assertEquals(0, overNonce.getReturnCode());
        assertTrue(server.accepts(SERIAL, 1, NOW, overNonce.getSessionId(), ByteUtils.fromHex("0102030405060708")));
        assertNotNull(overNonce.getData());

        // A password of characters that take several bytes.
        token = activate(server, "pässwort", false);
        otp = OperationFacade.computeOtpText(token[0], token[1], "pässwort", NOW, 1, FINGERPRINT);
        assertTrue(server.accepts(SERIAL, 1, NOW, otp.getResponse(), null));
    }

    @Test
    public void step1TakesTheStaticVectorFromMessage1OrTheCaller() {
        String staticVector = ByteUtils.toHexString(server.staticVector());
        OtpContext withVector = OperationFacade.loadLicense(server.activationMessage(SERIAL)).getContext();
        // Message 1 here carries a static vector, so a caller's vector that differs, even by a
        // trailing 00, gives -4073.
        assertEquals(-4073, OperationFacade.openSession(withVector, staticVector + "00", FINGERPRINT, (byte) 0, NOW)
                .getReturnCode());
        // Default slot: 8 digits; applications 1 and 2: 6 digits and a check digit.
        OtpContext withPatch = OperationFacade.loadLicense(
                server.activationMessage(SERIAL, new byte[]{0, 0x70, 0x51, 0x51})).getContext();
        // This message yields no static vector, so null from the caller gives -4001 and the
        // caller's hex is used in the next call.
        assertEquals(-4001, OperationFacade.openSession(withPatch, null, FINGERPRINT, (byte) 0, NOW).getReturnCode());
        AuthResult step1 = OperationFacade.openSession(withPatch, staticVector, FINGERPRINT, (byte) 0, NOW);
        OtpContext message2 = OperationFacade.loadLicense(
                server.activationMessage2(SERIAL, step1.getSessionId(), NOW, false)).getContext();
        ResponseResult step2 = OperationFacade.computeWithText(step1.getStaticVector(), step1.getDynamicVector(),
                message2, null, FINGERPRINT);
        String code = OperationFacade.computeOtpText(step2.getInput(), step2.getDynamicVector(), null, NOW, 1,
                FINGERPRINT).getResponse();
        // Six digits and a check digit, the last equal to checksum of the first six.
        assertEquals(7, code.length());
        assertEquals(code.charAt(6) - '0', OperationFacade.checksum(Long.parseLong(code.substring(0, 6))));
    }

    @Test
    public void step2RefusesAWrongFingerprintAndAnotherDeviceCode() {
        OtpContext message1 = OperationFacade.loadLicense(server.activationMessage(SERIAL)).getContext();
        AuthResult first = OperationFacade.openSession(message1, null, FINGERPRINT, (byte) 0, NOW);
        // A second session 600 seconds later has vectors that don't match message 2 of the first,
        // giving -4077 below.
        AuthResult second = OperationFacade.openSession(message1, null, FINGERPRINT, (byte) 0, NOW + 600);
        OtpContext message2 = OperationFacade.loadLicense(
                server.activationMessage2(SERIAL, first.getSessionId(), NOW, false)).getContext();
        // The checksum of message 2 is keyed through the fingerprint, so it fails first.
        assertEquals(-4071, OperationFacade.computeWithText(first.getStaticVector(), first.getDynamicVector(),
                message2, null, "other-fingerprint").getReturnCode());
        assertEquals(-4077, OperationFacade.computeWithText(second.getStaticVector(), second.getDynamicVector(),
                message2, null, FINGERPRINT).getReturnCode());
    }

    @Test
    public void codesNeedTheRightPassword() {
        byte[][] token = activate(server, "1234", false);
        // A null password gives -4022; four bytes given with length 3 give -4021.
        assertEquals(-4022, OperationFacade.computeOtpText(token[0], token[1], null, NOW, 1, FINGERPRINT).getReturnCode());
        assertEquals(-4021, OperationFacade.computeOtp(token[0], token[1], "1234".getBytes(), 3, NOW, 1, FINGERPRINT)
                .getReturnCode());
        // A wrong password still yields a code; only the server tells it apart by refusing it.
        String wrong = OperationFacade.computeOtpText(token[0], token[1], "9999", NOW, 1, FINGERPRINT).getResponse();
        assertFalse(server.accepts(SERIAL, 1, NOW, wrong, null));
    }

    @Test
    public void codeSettingsComeFromTheApplication() {
        byte[][] token = activate(server, "", false);
        String code = OperationFacade.computeOtpText(token[0], token[1], null, NOW, 1, FINGERPRINT).getResponse();
        // Flag 6 gives application 1's code without its first two characters.
        assertEquals(code.substring(2), OperationFacade.computeOtpTextWithFlag(token[0], token[1], null, NOW, 1,
                FINGERPRINT, (byte) 6).getResponse());
        // Application 2 adds a check digit, for 7 characters.
        String withCheckDigit = OperationFacade.computeOtpText(token[0], token[1], null, NOW, 2, FINGERPRINT).getResponse();
        assertEquals(7, withCheckDigit.length());
        assertTrue(server.accepts(SERIAL, 2, NOW, withCheckDigit, null));
        // Application 3 gives -4035; passing the static vector as both vectors gives -4005.
        assertEquals(-4035, OperationFacade.computeOtpText(token[0], token[1], null, NOW, 3, FINGERPRINT).getReturnCode());
        assertEquals(-4005, OperationFacade.computeOtpText(token[0], token[0], null, NOW, 1, FINGERPRINT).getReturnCode());
    }

    @Test
    public void checkDigitIsLuhns() {
        // Luhn over 7992739871: doubling every second digit from the right, with 18 counted as 9
        // and 16 as 7, sums to 67, and (10 − 7) mod 10 = 3.
        assertEquals(3, OperationFacade.checksum(7992739871L));
    }
}
