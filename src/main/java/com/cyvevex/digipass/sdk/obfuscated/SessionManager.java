/*
 * Turns a stored token into a one-time code. Both send methods rebuild the session from the static
 * and dynamic vectors and call mac. mac decrypts the key, runs the time step, the challenge or
 * nonce, and any fields through the MAC, and leaves 8 bytes in the chosen slot. code then turns
 * those bytes into digits. The first send takes an optional challenge, fields and code length and
 * returns only the code; the second takes a hex nonce and also returns the re-serialized session,
 * so the slot's MAC is kept in the new dynamic vector.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import app.result.OtpResponse;
import app.result.ProcessResult;
import app.session.OperationException;
import app.session.SessionSerializer;
import app.session.SessionState;
import app.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Computes the codes of a token: the AES-CMAC, under the token secret (or, before activation ends,
 * the activation session key), of the time step, the challenge or nonce, and the data fields; the
 * code is the last digits of its first 8 bytes in decimal.
 */
public final class SessionManager {

    private SessionManager() {
    }

    /**
     * The challenge is used only when hasChallenge is set, and length replaces the slot's code
     * length only when hasLength is set.
     */
    public static OtpResponse send(byte[] staticVector, byte[] dynamicVector, long time, int appIndex,
                                   byte[] password, int passwordLength, byte[] fpKey, boolean fpKeyGiven,
                                   byte[] challenge, boolean hasChallenge, String[] fields, boolean hasFields,
                                   String fingerprint, byte[] unused, boolean hasUnused, byte length,
                                   boolean hasLength) {
        try {
            Validator.check(password, passwordLength);
            SessionState session = SessionSerializer.deserialize(staticVector, dynamicVector);
            NumberEncoder slot = mac(session, time, appIndex, password, passwordLength, fpKey, fpKeyGiven,
                    hasChallenge ? challenge : null, fields, hasFields, fingerprint);
            // Runs after mac, so any error from mac is reported ahead of a bad length.
            if (hasLength && (length < 1 || length > 16)) {
                throw new OperationException(-4044);
            }
            // The session is not re-serialized here, so the caller's dynamic vector stays as it
            // was.
            return new OtpResponse(0, code(slot, hasLength ? length : slot.config.length));
        } catch (OperationException opEx) {
            return new OtpResponse(opEx.getCode());
        } catch (Exception anyEx) {
            return new OtpResponse(-4999, anyEx);
        }
    }

    /**
     * A code over the server's nonce (hex), with the dynamic vector that keeps its MAC.
     */
    public static ProcessResult send(byte[] staticVector, byte[] dynamicVector, long time, int appIndex,
                                     byte[] password, int passwordLength, byte[] fpKey, boolean fpKeyGiven,
                                     String nonce, String fingerprint) {
        try {
            Validator.check(password, passwordLength);
            SessionState session = SessionSerializer.deserialize(staticVector, dynamicVector);
            // The hex nonce takes the place of a challenge in the MAC input, and no fields are
            // added.
            NumberEncoder slot = mac(session, time, appIndex, password, passwordLength, fpKey, fpKeyGiven,
                    ByteUtils.fromHex(nonce), null, false, fingerprint);
            String code = code(slot, slot.config.length);
            // Serialized before wipeSecrets, so the MAC bytes just stored in the slot go into the
            // returned vector.
            byte[] serialized = SessionSerializer.serialize(session);
            session.wipeSecrets();
            return new ProcessResult(0, code, serialized);
        } catch (OperationException opEx) {
            return new ProcessResult(opEx.getCode());
        } catch (Exception anyEx) {
            return new ProcessResult(-4999, anyEx);
        }
    }

    /**
     * Finds the slot and puts the first 8 bytes of the MAC in its firstBuffer.
     */
    private static NumberEncoder mac(SessionState session, long time, int appIndex, byte[] password,
                                     int passwordLength, byte[] fpKey, boolean fpKeyGiven, byte[] data,
                                     String[] fields, boolean hasFields, String fingerprint) throws Exception {
        SessionKeys keys = session.sessionData;
        if (!session.isModeOne()) {
            throw new OperationException(-4031);
        }
        // A fingerprint source is required: fingerprint text or a key the caller gave, else -4064.
        if (ByteUtils.isEmpty(fingerprint) && !fpKeyGiven) {
            throw new OperationException(-4064);
        }
        NumberEncoder slot = session.findSlot(appIndex);
        if (slot == null) {
            throw new OperationException(-4035);
        }
        if (keys.requiresSignature && ByteUtils.isEmpty(password)) {
            throw new OperationException(-4022);
        }
        byte[] key;
        if (keys.encryptedTokenKey != null) {
            // The password is passed only when the token requires one, so a token activated
            // without a password always gets the bare fingerprint key, the same key activation
            // encrypted under.
            byte[] passwordKey = SessionProcessor.process(session, keys.requiresSignature ? password : null,
                    passwordLength, fpKey, fpKeyGiven, fingerprint).data;
            key = MessageCipher.runCipherNoIv(false, passwordKey, keys.encryptedTokenKey, (byte) 2);
        } else {
            // Before activation ends only the session key exists, and it is encrypted under the
            // fingerprint key.
            key = MessageCipher.runCipherNoIv(false, SessionProcessor.fingerprintKey(session, fpKey, fpKeyGiven,
                    fingerprint), keys.encryptedSessionKey, (byte) 2);
        }
        // Example: time 1000000 with time step 60 gives step 16666; a zero time step makes the
        // step 0, so the code no longer depends on time.
        long step = slot.config.timeStep > 0 ? time / slot.config.timeStep : 0;
        ByteArrayOutputStream input = new ByteArrayOutputStream();
        // Writes the step as 8 bytes, high byte first; write keeps only the low 8 bits of each
        // shifted value.
        for (int shift = 56; shift >= 0; shift -= 8) {
            input.write((int) (step >> shift));
        }
        if (data != null) {
            input.writeBytes(data);
        }
        if (hasFields) {
            // Each field is preceded by one byte holding its char count, truncated to 8 bits by
            // write. An empty field fails with -4043, and a null array with hasFields set ends as
            // -4999 through the generic catch.
            for (String field : fields) {
                if (ByteUtils.isEmpty(field)) {
                    throw new OperationException(-4043);
                }
                input.write(field.length());
                input.writeBytes(field.getBytes(StandardCharsets.US_ASCII));
            }
        }
        byte[] mac = ByteUtils.mac((byte) 3, input.toByteArray(), key).getOutput();
        ByteUtils.clear(key);
        // Only the first 8 MAC bytes are kept, overwriting what the slot held before.
        System.arraycopy(mac, 0, slot.firstBuffer, 0, 8);
        return slot;
    }

    /**
     * The last digits of the slot's MAC in decimal, with the check digit when the slot has one.
     */
    private static String code(NumberEncoder slot, int length) {
        // Example: with length 6 and decimal digits ending in 123456, the code is 123456, followed
        // by its check digit when the slot has one. A length longer than the digit string makes
        // substring throw, which ends as -4999.
        String digits = NumberEncoder.bytesToDecimalDigits(slot.firstBuffer);
        String code = digits.substring(digits.length() - length);
        return slot.config.checkDigit ? code + Derivation.checkDigit(Long.parseLong(code)) : code;
    }
}
