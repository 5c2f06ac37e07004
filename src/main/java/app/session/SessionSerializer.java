/*
 * Checks vector headers, writes the dynamic vector from a SessionState, and reads both vectors
 * back through SessionProcessor.create. serialize must keep the layout given in the class comment
 * so that the vector it writes can be read again. Items are written in fixed tag order, and the
 * two body-length bytes are filled in only after the whole vector is built.
 */
package app.session;

import app.util.ByteUtils;
import com.cyvevex.digipass.sdk.obfuscated.NumberEncoder;
import com.cyvevex.digipass.sdk.obfuscated.SessionKeys;
import com.cyvevex.digipass.sdk.obfuscated.SessionProcessor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Both vectors are [version 1][kind][body length 2, big-endian][items: tag 1, length 1, value].
 * SessionProcessor.create reads them; the dynamic vector (kind 9) is written here: 1 userId,
 * 2 [state, platform, activated, hasExtended, requiresSignature, recordType, slot, keyVersion],
 * 3 encryptedSessionKey, 4 encryptedTokenKey, 5 encryptedChannelKey, 6 [type, firstBuffer] of each
 * slot, the default slot included. Absent arrays are left out.
 */
public final class SessionSerializer {

    private SessionSerializer() {
    }

    /**
     * Throws -4001 for null or empty data and -4003 when the data is shorter than the 4-byte
     * header or its version byte is not 1. The kind byte and the length are left for callers to
     * check.
     */
    public static void checkHeader(byte[] data) throws OperationException {
        if (ByteUtils.isEmpty(data)) {
            throw new OperationException(-4001);
        }
        if (data.length < 4 || data[0] != 1) {
            throw new OperationException(-4003);
        }
    }

    public static byte[] serialize(SessionState session) {
        SessionKeys keys = session.sessionData;
        String userId = session.cryptoState.userId;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Version 1, kind 9, then two zero length bytes that are filled in at the end, once the
        // body size is known.
        out.writeBytes(new byte[]{1, 9, 0, 0});
        // The userId is written as US-ASCII; a null userId drops item 1 entirely.
        item(out, 1, userId == null ? null : userId.getBytes(StandardCharsets.US_ASCII));
        // Each flag becomes one byte, 1 or 0, and state is cut to its low byte.
        item(out, 2, new byte[]{(byte) keys.state, keys.platform, (byte) (keys.activated ? 1 : 0),
                (byte) (keys.hasExtended ? 1 : 0), (byte) (keys.requiresSignature ? 1 : 0),
                keys.recordType, keys.slot, keys.keyVersion});
        item(out, 3, keys.encryptedSessionKey);
        item(out, 4, keys.encryptedTokenKey);
        item(out, 5, keys.encryptedChannelKey);
        // Runs slotCount + 1 times. Indices below slotCount take the real slots and the last pass
        // writes the default slot, so defaultSlot must not be null.
        for (int i = 0; i <= session.slotCount; i++) {
            NumberEncoder slot = i < session.slotCount ? session.getSlots()[i] : session.defaultSlot;
            // Only the first 8 bytes of firstBuffer are kept; a shorter buffer makes arraycopy
            // throw.
            byte[] value = new byte[9];
            value[0] = slot.type;
            System.arraycopy(slot.firstBuffer, 0, value, 1, 8);
            item(out, 6, value);
        }
        byte[] vector = out.toByteArray();
        // The body length leaves out the 4 header bytes. For example, a 30-byte vector stores 0x00
        // 0x1A.
        vector[2] = (byte) ((vector.length - 4) >> 8);
        vector[3] = (byte) (vector.length - 4);
        return vector;
    }

    private static void item(ByteArrayOutputStream out, int tag, byte[] value) {
        // A null value writes nothing, not even its tag, which is how absent arrays are left out.
        if (value != null) {
            out.write(tag);
            out.write(value.length);
            out.writeBytes(value);
        }
    }

    public static SessionState deserialize(byte[] staticVector, byte[] dynamicVector) throws OperationException {
        // An empty dynamic vector gives -4004. The static vector is not checked here.
        if (ByteUtils.isEmpty(dynamicVector)) {
            throw new OperationException(-4004);
        }
        return SessionProcessor.create(staticVector, dynamicVector, null);
    }
}
