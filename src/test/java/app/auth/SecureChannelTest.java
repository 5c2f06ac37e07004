/*
 * Runs the secure-channel operations on one token activated with password 1234 and the channel on,
 * and has TokenServer check each output where it would check it: signatures over fields and over
 * server messages, reading and building messages, and challenge responses both ways. Each test
 * also pins the error code of a bad input, and the last checks AES-CMAC key derivation alone.
 */
package app.auth;

import static app.auth.TokenTest.FINGERPRINT;
import static app.auth.TokenTest.NOW;
import static app.auth.TokenTest.SERIAL;
import static app.auth.TokenTest.activate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.result.ActivationResult;
import app.result.OtpResponse;
import app.result.ServerChallenge;
import app.result.SessionHandle;
import app.session.OtpContext;
import app.util.ByteUtils;
import org.junit.Test;
import server.TokenServer;

/**
 * Signatures, secure messages and challenges both ways, and derived keys, checked by the stand-in
 * server where a server would check.
 */
public class SecureChannelTest {

    private final TokenServer server = new TokenServer();
    /**
     * Index 0 holds the static vector and 1 the dynamic vector, as activate returns them; every
     * call passes both with FINGERPRINT.
     */
    private final byte[][] token = activate(server, "1234", true);

    @Test
    public void signsDataFields() {
        // Signs the two fields for application 1 at NOW; TokenServer.fields builds the same field
        // data for the check.
        OtpResponse signature = OperationFacade.computeMultiRequestText(token[0], token[1],
                new String[]{"ACCOUNT1", "100.00"}, "1234", NOW, 1, FINGERPRINT);
        assertTrue(server.accepts(SERIAL, 1, NOW, signature.getResponse(), TokenServer.fields("ACCOUNT1", "100.00")));
        // An empty field is refused with -4043.
        assertEquals(-4043, OperationFacade.computeMultiRequestText(token[0], token[1], new String[]{"ACCOUNT1", ""},
                "1234", NOW, 1, FINGERPRINT).getReturnCode());
    }

    @Test
    public void signsAServerMessage() {
        // An operation-3 message is signed, and the server is given that message's own fields to
        // check against.
        String message = server.channelMessage(SERIAL, 3, "CAFE");
        OtpContext context = OperationFacade.loadLicense(message).getContext();
        OtpResponse signature = OperationFacade.computeSessionText(token[0], token[1], context, "1234", NOW, 1,
                FINGERPRINT);
        assertTrue(server.accepts(SERIAL, 1, NOW, signature.getResponse(), TokenServer.messageFields(message)));
        // With mode 0 the same context gives -4085; with mode still 0, setting operation 2 gives
        // -4070, so the operation is tested before the mode.
        context.mode = 0;
        assertEquals(-4085, OperationFacade.computeSessionText(token[0], token[1], context, "1234", NOW, 1,
                FINGERPRINT).getReturnCode());
        context.operation = 2;
        assertEquals(-4070, OperationFacade.computeSessionText(token[0], token[1], context, "1234", NOW, 1,
                FINGERPRINT).getReturnCode());
    }

    @Test
    public void readsASecureMessage() {
        // initSession returns the operation-2 message's payload unchanged once it passes.
        String message = server.channelMessage(SERIAL, 2, "48656C6C6F");
        SessionHandle read = OperationFacade.initSession(token[0], token[1],
                OperationFacade.loadLicense(message).getContext(), FINGERPRINT);
        assertEquals(0, read.getReturnCode());
        assertEquals("48656C6C6F", read.getPayload());

        // Flips the last hex digit to 1, or to 0 if it already was 1, so exactly one digit
        // changes; the read then fails with -4071.
        String altered = message.substring(0, message.length() - 1) + (message.endsWith("0") ? "1" : "0");
        assertEquals(-4071, OperationFacade.initSession(token[0], token[1],
                OperationFacade.loadLicense(altered).getContext(), FINGERPRINT).getReturnCode());
        // An activation message for another serial is refused with the same -4070 as the wrong
        // operation above.
        OtpContext activation = OperationFacade.loadLicense(server.activationMessage("OTHER")).getContext();
        assertEquals(-4070, OperationFacade.initSession(token[0], token[1], activation, FINGERPRINT).getReturnCode());
        // A token activated on a fresh server with no channel is refused with -4079 for the same
        // message.
        byte[][] withoutChannel = activate(new TokenServer(), "", false);
        assertEquals(-4079, OperationFacade.initSession(withoutChannel[0], withoutChannel[1],
                OperationFacade.loadLicense(message).getContext(), FINGERPRINT).getReturnCode());
    }

    @Test
    public void buildsMessagesTheServerReads() {
        for (byte mode = 0; mode <= 1; mode++) {
            // Modes 0 and 1 both give an operation-36 message whose signature field TokenServer
            // reads back to CAFE.
            ActivationResult built = OperationFacade.createChallengeSession(token[0], token[1], "CAFE", mode, FINGERPRINT);
            assertEquals(36, built.getContext().operation);
            assertEquals("CAFE", server.read(SERIAL, built.getContext().signature));
        }
        // A non-hex payload gives -4084 and 1026 hex characters give -4083.
        assertEquals(-4084, OperationFacade.createChallengeSession(token[0], token[1], "CAFX", (byte) 1, FINGERPRINT)
                .getReturnCode());
        assertEquals(-4083, OperationFacade.createChallengeSession(token[0], token[1], "A".repeat(1026), (byte) 1,
                FINGERPRINT).getReturnCode());
    }

    @Test
    public void answersChallengesBothWays() {
        // The challenge calls take no time argument, so the check reads the clock right after each
        // call and uses application 100.
        String response = OperationFacade.computeResponseText(token[0], token[1], "12345678", "1234", FINGERPRINT)
                .getResponse();
        long now = System.currentTimeMillis() / 1000;
        assertTrue(server.accepts(SERIAL, 100, now, response, "12345678".getBytes()));
        // An empty challenge gives -4041.
        assertEquals(-4041, OperationFacade.computeResponseText(token[0], token[1], "", "1234", FINGERPRINT)
                .getReturnCode());

        ServerChallenge challenge = OperationFacade.computeChallengeText(token[0], token[1], "1234", FINGERPRINT);
        now = System.currentTimeMillis() / 1000;
        // The generated challenge has 8 characters, and its bytes are what the server checks the
        // response against.
        assertEquals(8, challenge.getChallenge().length());
        assertTrue(server.accepts(SERIAL, 100, now, challenge.getResponse(), challenge.getChallenge().getBytes()));

        // A second activation with pässwort on the same server, so the challenge path is also
        // tried with that password.
        byte[][] other = activate(server, "pässwort", true);
        challenge = OperationFacade.computeChallengeText(other[0], other[1], "pässwort", FINGERPRINT);
        now = System.currentTimeMillis() / 1000;
        assertTrue(server.accepts(SERIAL, 100, now, challenge.getResponse(), challenge.getChallenge().getBytes()));
    }

    @Test
    public void derivesKeysWithAesCmac() {
        byte[] serverKey = ByteUtils.fromHex("2B7E151628AED2A6ABF7158809CF4F3C");
        // These are published AES-CMAC example vectors: a one-block message, which takes the first
        // subkey, and a 40-byte one whose 8-byte last block is padded and takes the doubled
        // subkey.
        assertEquals("070A16B46B4D4144F79BDD9DD04A287C", ByteUtils.toHexString(OperationFacade.computeDerivedKey(
                ByteUtils.fromHex("6BC1BEE22E409F96E93D7E117393172A"), serverKey).getKey()));
        assertEquals("DFA66747DE9AE63030CA32611497C827", ByteUtils.toHexString(OperationFacade.computeDerivedKey(
                ByteUtils.fromHex("6BC1BEE22E409F96E93D7E117393172AAE2D8A571E03AC9C9EB76FAC45AF8E5130C81C46A35CE411"),
                serverKey).getKey()));
    }
}
