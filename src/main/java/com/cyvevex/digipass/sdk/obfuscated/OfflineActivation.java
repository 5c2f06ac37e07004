/*
 * Activates a token offline. It builds a fresh session from the static vector and recovers the
 * token key from a decimal code with codeKey. When a secure-channel code is given, it recovers the
 * channel key the same way. Each key is stored only in encrypted form, and the serialized session
 * is returned as the new dynamic vector. The first activate only joins the two code halves and
 * turns the channel code into a String before delegating; all work and error mapping happen in the
 * second. Session secrets are wiped on every path once a session exists.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import app.compare.ByteComparator;
import app.result.ResponseResult;
import app.session.OperationException;
import app.session.SessionSerializer;
import app.session.SessionState;
import app.util.ByteUtils;

import java.util.Arrays;

/**
 * Offline activation: the token secret, and optionally the secure-channel key, come from codes of
 * 50 digits instead of activation messages.
 */
public final class OfflineActivation {

    /**
     * Static methods only; the class is never instantiated.
     */
    private OfflineActivation() {
    }

    /**
     * Joins the two halves of the activation code.
     */
    public static ResponseResult activate(String staticVector, String serialNumber, String activationCodeStart,
                                          String activationCodeEnd, CharSequence secureChannelCode,
                                          byte[] password, int passwordLength, byte[] fpKey, boolean fpKeyGiven,
                                          boolean unused, String fingerprint, byte[] staticVectorBytes) {
        // Plain string concatenation turns a null half into the text "null", so codeKey rejects
        // the joined code with -4061 because it is not 50 digits.
        return activate(staticVector, serialNumber, activationCodeStart + activationCodeEnd,
                secureChannelCode == null ? null : secureChannelCode.toString(), password, passwordLength, fpKey,
                fpKeyGiven, unused, fingerprint, staticVectorBytes);
    }

    public static ResponseResult activate(String staticVector, String serialNumber, CharSequence activationCode,
                                          String secureChannelCode, byte[] password, int passwordLength,
                                          byte[] fpKey, boolean fpKeyGiven, boolean unused, String fingerprint,
                                          byte[] staticVectorBytes) {
        SessionState session = null;
        ResponseResult result;
        try {
            // Validator.check runs before anything else, so any error it raises is reported ahead
            // of errors about the vectors.
            Validator.check(password, passwordLength);
            // The static vector may come as hex text, as bytes, or both; with both, the text must
            // equal ByteUtils.toHexString of the bytes, else -4073.
            if (staticVector == null && staticVectorBytes == null) {
                throw new OperationException(-4001);
            } else if (staticVector != null && staticVectorBytes != null
                    && !staticVector.equals(ByteUtils.toHexString(staticVectorBytes))) {
                throw new OperationException(-4073);
            }
            // When both forms are given the bytes are used; the same bytes are handed back in the
            // result through setInput.
            byte[] workData = staticVectorBytes == null ? ByteUtils.fromHex(staticVector) : staticVectorBytes;
            // No dynamic vector is read, so activation always starts from a session holding only
            // the static vector's settings, with the serial number as user id.
            session = SessionProcessor.create(workData, null, serialNumber);
            // create sets active from hasActiveSlot, so a static vector without an active slot
            // fails here with -4075.
            if (!session.cryptoState.active) {
                throw new OperationException(-4075);
            }
            SessionKeys keys = session.sessionData;
            byte[] signedKey = SessionCodec.signedBaseKey(session.cryptoState);
            keys.tokenKey = codeKey(signedKey, activationCode);
            // The token key is kept only encrypted under this password key, so SessionManager.mac
            // must rebuild the same key from the same password and fingerprint to open it.
            byte[] passwordKey = SessionProcessor.process(session, password, passwordLength, fpKey, fpKeyGiven,
                    fingerprint).data;
            keys.encryptedTokenKey = MessageCipher.runCipherNoIv(true, passwordKey, keys.tokenKey, (byte) 2);
            // The channel key is encrypted under the fingerprint key alone, not the password key,
            // so it can be opened without the password.
            if (!ByteUtils.isEmpty(secureChannelCode)) {
                keys.channelKey = codeKey(signedKey, secureChannelCode);
                keys.encryptedChannelKey = MessageCipher.runCipherNoIv(true, SessionProcessor.fingerprintKey(session,
                        fpKey, fpKeyGiven, fingerprint), keys.channelKey, (byte) 2);
                keys.hasExtended = true;
            }
            ByteUtils.clear(signedKey);
            keys.state = 1;
            keys.activated = true;
            keys.keyVersion = session.cryptoState.keyVersion;
            // Recording whether a password was used makes mac later refuse an empty password with
            // -4022.
            keys.requiresSignature = !ByteUtils.isEmpty(password);
            // Serialization happens before the secrets are wiped below, so the encrypted keys set
            // above are written into the returned dynamic vector.
            result = new ResponseResult(0, keys.state, SessionSerializer.serialize(session), 0);
            result.setInput(workData);
        } catch (OperationException opEx) {
            // Known failures keep their own code; any other exception becomes -4999 with the
            // exception attached.
            result = new ResponseResult(opEx.getCode());
        } catch (Exception anyEx) {
            result = new ResponseResult(-4999, anyEx);
        }
        // Runs after success and failure alike, but only once create has returned a session.
        if (session != null) {
            session.wipeSecrets();
        }
        return result;
    }

    /**
     * The key in a code: 50 digits of 20 bytes, the key encrypted under the signed base key and the
     * first 4 bytes of the key's encryption of 16 zero bytes. -4061 for a code that is not that,
     * -4074 when the check bytes differ.
     */
    private static byte[] codeKey(byte[] signedKey, CharSequence code) throws Exception {
        if (code == null || code.length() != 50 || !code.chars().allMatch(c -> c >= '0' && c <= '9')) {
            throw new OperationException(-4061);
        }
        String hex = NumberEncoder.decimalStringToHex(code.toString());
        if (hex.length() != 40) {
            throw new OperationException(-4061);
        }
        byte[] bytes = ByteUtils.fromHex(hex);
        byte[] key = MessageCipher.runCipherNoIv(false, signedKey, Arrays.copyOf(bytes, 16), (byte) 1);
        byte[] check = MessageCipher.runCipherNoIv(true, key, new byte[16], (byte) 1);
        // A code whose check bytes don't match fails here instead of yielding a wrong key.
        if (!ByteComparator.matches(Arrays.copyOf(check, 4), Arrays.copyOfRange(bytes, 16, 20))) {
            throw new OperationException(-4074);
        }
        return key;
    }
}
