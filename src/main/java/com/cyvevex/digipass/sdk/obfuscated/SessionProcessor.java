/*
 * Builds and unlocks sessions. create reads the static vector's items into settings and slots,
 * then reads the dynamic vector's items, when one is given, into the session keys and the slots'
 * stored MACs. process and fingerprintKey derive the keys under which the token and channel keys
 * are encrypted. Both vectors have a 4-byte header whose last two bytes give the body length. Each
 * item is a tag byte, a length byte and that many value bytes, and valueStart checks that the item
 * fits before it is read.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import app.session.OperationException;
import app.session.SessionSerializer;
import app.session.SessionState;
import app.util.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class SessionProcessor {

    private SessionProcessor() {
    }

    /**
     * Reads the static vector (kind 8: 0x01 key version, 0x02 flags, 0x03 encrypted key, 0x3D the
     * default slot's settings, 0x11 one application with 0x14 its index and 0x15 its name; in
     * either container 0x29 code length, 0x2B check digit, 0x2C time step) and then the dynamic
     * vector when one is given (see SessionSerializer).
     */
    public static SessionState create(byte[] staticVector, byte[] dynamicVector, String userId)
            throws OperationException {
        SessionSerializer.checkHeader(staticVector);
        // Byte 1 must be 8 for a static vector; a dynamic vector must have 9 there.
        if (staticVector[1] != 8) {
            throw new OperationException(-4003);
        }
        // Example: a 30-byte vector must have body length 26 in bytes 2 and 3, that is 0x00 0x1A.
        if (bodyLength(staticVector) != staticVector.length - 4) {
            throw new OperationException(-4002);
        }
        SessionState session = new SessionState();
        session.cryptoState.userId = userId;
        // The default slot starts with type 100; a 0x14 item inside the 0x3D container can still
        // overwrite it.
        session.defaultSlot.type = 100;
        NumberEncoder slot = null;
        for (int offset = 4; offset < staticVector.length; ) {
            int start = valueStart(staticVector, offset, -4003);
            int length = staticVector[offset + 1] & 255;
            int tag = staticVector[offset];
            // The next offset is fixed before the tag is handled, so items with unknown tags are
            // skipped by their length.
            offset = start + length;
            if (tag == 0x01) {
                session.cryptoState.keyVersion = staticVector[start];
            } else if (tag == 0x02) {
                session.cryptoState.tableMode = (staticVector[start] & 1) != 0;
            } else if (tag == 0x03) {
                session.cryptoState.encryptedKey = Arrays.copyOfRange(staticVector, start, offset);
            } else if (tag == 0x3D || tag == 0x11) {
                // A container's items are read in place.
                offset = start;
                // 0x3D reuses the default slot, while each 0x11 appends a new enabled slot counted
                // by slotCount; the items 0x14 to 0x2C that follow apply to the container opened
                // last.
                slot = session.defaultSlot;
                if (tag == 0x11) {
                    slot = new NumberEncoder();
                    slot.enabled = true;
                    session.getSlots()[session.slotCount++] = slot;
                }
            } else if (tag == 0x14) {
                slot.type = staticVector[start];
            } else if (tag == 0x15) {
                slot.name = new String(staticVector, start, length, StandardCharsets.US_ASCII);
            } else if (tag == 0x29) {
                slot.config.length = staticVector[start];
            } else if (tag == 0x2B) {
                slot.config.checkDigit = staticVector[start] != 0;
            } else if (tag == 0x2C) {
                // Two bytes, high byte first: 0x00 0x3C gives a time step of 60.
                slot.config.timeStep = (staticVector[start] & 255) << 8 | staticVector[start + 1] & 255;
            }
        }
        // Decided only after every container has been read.
        session.cryptoState.active = session.hasActiveSlot();
        if (dynamicVector != null) {
            readDynamicVector(session, dynamicVector);
        }
        return session;
    }

    private static void readDynamicVector(SessionState session, byte[] vector) throws OperationException {
        // The dynamic vector must be at least 4 bytes long, start with bytes 1 and 9, and carry a
        // matching body length, else -4005.
        if (vector.length < 4 || vector[0] != 1 || vector[1] != 9 || bodyLength(vector) != vector.length - 4) {
            throw new OperationException(-4005);
        }
        SessionKeys keys = session.sessionData;
        for (int offset = 4; offset < vector.length; ) {
            int start = valueStart(vector, offset, -4005);
            int tag = vector[offset];
            offset = start + (vector[offset + 1] & 255);
            // Each value is copied out, so the session keeps arrays of its own.
            byte[] value = Arrays.copyOfRange(vector, start, offset);
            if (tag == 1) {
                session.cryptoState.userId = new String(value, StandardCharsets.US_ASCII);
            } else if (tag == 2) {
                // Tag 2 needs at least 8 value bytes; a shorter value throws an index exception
                // instead of -4005.
                keys.state = value[0];
                keys.platform = value[1];
                keys.activated = value[2] != 0;
                keys.hasExtended = value[3] != 0;
                keys.requiresSignature = value[4] != 0;
                keys.recordType = value[5];
                keys.slot = value[6];
                keys.keyVersion = value[7];
            } else if (tag == 3) {
                keys.encryptedSessionKey = value;
            } else if (tag == 4) {
                keys.encryptedTokenKey = value;
            } else if (tag == 5) {
                keys.encryptedChannelKey = value;
            } else if (tag == 6 && session.findSlot(value[0]) != null) {
                System.arraycopy(value, 1, session.findSlot(value[0]).firstBuffer, 0, 8);
            }
        }
    }

    private static int bodyLength(byte[] vector) {
        // Masking with 255 stops a high byte from being read as negative: bytes 0x01 0x02 give
        // 258.
        return (vector[2] & 255) << 8 | vector[3] & 255;
    }

    /**
     * Where the value of the item at offset starts, once the item is known to lie inside the vector.
     */
    private static int valueStart(byte[] vector, int offset, int errorCode) throws OperationException {
        // The first test makes sure the length byte exists before it is read; the second makes
        // sure the whole value fits. Example: at offset 10 of a 20-byte vector, length 8 passes
        // because 10+2+8 is 20, and length 9 fails.
        if (offset + 2 > vector.length || offset + 2 + (vector[offset + 1] & 255) > vector.length) {
            throw new OperationException(errorCode);
        }
        return offset + 2;
    }

    /**
     * The password key: the fingerprint key when the password is empty, else the first 16 bytes of
     * SHA-256 over the fingerprint key and the password.
     */
    public static Validator.CheckResult process(SessionState session, byte[] password, int passwordLength,
                                                byte[] fpKey, boolean fpKeyGiven, String fingerprint) {
        byte[] fingerprintKey = fingerprintKey(session, fpKey, fpKeyGiven, fingerprint);
        // With no password, the fingerprint key itself is the password key, which is how a token
        // activated without a password is unlocked.
        if (ByteUtils.isEmpty(password)) {
            return new Validator.CheckResult(0, fingerprintKey);
        }
        // Only the first passwordLength bytes of password are appended after the fingerprint key;
        // the joined buffer is cleared once it has been hashed.
        byte[] input = Arrays.copyOf(fingerprintKey, fingerprintKey.length + passwordLength);
        System.arraycopy(password, 0, input, fingerprintKey.length, passwordLength);
        byte[] hash = ByteUtils.processSingle((byte) 3, input).getOutput();
        ByteUtils.clear(input);
        return new Validator.CheckResult(0, Arrays.copyOf(hash, 16));
    }

    /**
     * The key that the caller gave, or the one derived from the fingerprint.
     */
    static byte[] fingerprintKey(SessionState session, byte[] fpKey, boolean fpKeyGiven, String fingerprint) {
        // When fpKeyGiven is set, the fingerprint text is ignored and the caller's array is
        // returned as it is.
        return fpKeyGiven ? fpKey : MessageCipher.deriveFingerprintKey(session, fingerprint);
    }
}
