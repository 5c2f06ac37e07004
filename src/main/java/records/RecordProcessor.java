/*
 * Serializes a RecordData into one hex message: single-byte header fields, the length-prefixed
 * user id, the nonce, the length-prefixed payload and the challenge, returned with code 0.
 */
package records;

import app.record.RecordData;
import app.util.ByteUtils;
import response.EncryptResult;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class RecordProcessor {

    private RecordProcessor() {
    }

    /**
     * Writes a message in the layout that ByteUtils.parse reads. A null nonce or challenge is
     * written as 8 zero bytes; the signature is not read.
     */
    public static EncryptResult process(RecordData record) {
        // Characters outside ASCII become '?' here.
        byte[] userId = record.userId.getBytes(StandardCharsets.US_ASCII);
        byte[] payload = ByteUtils.fromHex(record.payload);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(record.operation);
        out.write(record.status);
        out.write(record.mode);
        out.write(record.encrypted ? 1 : 0);
        // A single length byte: an id of 256 bytes writes 0.
        out.write(userId.length);
        out.writeBytes(userId);
        out.writeBytes(record.nonce == null ? new byte[8] : ByteUtils.fromHex(record.nonce));
        // Two-byte big-endian length, so a payload of 65536 bytes or more wraps.
        out.write(payload.length >> 8);
        out.write(payload.length);
        out.writeBytes(payload);
        out.writeBytes(record.challenge == null ? new byte[8] : ByteUtils.fromHex(record.challenge));
        return new EncryptResult(0, ByteUtils.toHexString(out.toByteArray()));
    }
}
