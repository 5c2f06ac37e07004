/*
 * Computes challenge responses through SessionManager.send, with the slot fixed at 100 and the
 * time taken from the current clock. computeResponse answers a challenge the caller gives.
 * createChallenge first reads the session to learn the default slot's code length, then takes that
 * many trailing decimal digits from 8 random bytes and answers that challenge, so the caller can
 * compare the answer with what the server sends back. Both paths go through respond and so share
 * every fixed argument passed to send.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import app.result.ChallengeResponse;
import app.result.OtpResponse;
import app.result.ServerChallenge;
import app.session.OperationException;
import app.session.SessionSerializer;
import app.util.ByteUtils;

/**
 * Challenges and their responses, computed by the default slot (100) at the current time.
 */
public final class Challenges {

    private Challenges() {
    }

    public static ChallengeResponse computeResponse(byte[] staticVector, byte[] dynamicVector, byte[] challenge,
                                                    int challengeLength, byte[] password, int passwordLength,
                                                    String fingerprint) {
        // A null or empty challenge gives -4041 before any session work.
        if (ByteUtils.isEmpty(challenge)) {
            return new ChallengeResponse(-4041, null);
        }
        OtpResponse response = respond(staticVector, dynamicVector, challenge, password, passwordLength, fingerprint);
        return new ChallengeResponse(response.getReturnCode(), response.getResponse());
    }

    /**
     * A random challenge for the server, with the response that the server must give back.
     */
    public static ServerChallenge createChallenge(byte[] staticVector, byte[] dynamicVector, byte[] password,
                                                  int passwordLength, String fingerprint) {
        String challenge;
        try {
            // The session is deserialized here only to learn the default slot's code length.
            int length = SessionSerializer.deserialize(staticVector, dynamicVector).defaultSlot.config.length;
            String digits = NumberEncoder.bytesToDecimalDigits(ByteUtils.randomBytes(8).getOutput());
            // Keeps the last length digits; with length 8, for example, it takes the final 8
            // characters. A length longer than the digit string throws, and the exception is
            // reported as -4999.
            challenge = digits.substring(digits.length() - length);
        } catch (OperationException opEx) {
            return new ServerChallenge(opEx.getCode());
        } catch (Exception anyEx) {
            return new ServerChallenge(-4999, anyEx);
        }
        // The challenge text is passed as bytes in the platform default charset.
        OtpResponse response = respond(staticVector, dynamicVector, challenge.getBytes(), password, passwordLength,
                fingerprint);
        return new ServerChallenge(response.getReturnCode(), challenge, response.getResponse());
    }

    private static OtpResponse respond(byte[] staticVector, byte[] dynamicVector, byte[] challenge, byte[] password,
                                       int passwordLength, String fingerprint) {
        // Seconds since the epoch and slot 100 are fixed here; the other arguments are passed as
        // they stand.
        return SessionManager.send(staticVector, dynamicVector, System.currentTimeMillis() / 1000, 100,
                password, passwordLength, null, false, challenge, true, null, false, fingerprint, null, false,
                (byte) 0, false);
    }
}
