/*
 * Key handling and message protection for server messages. A fingerprint key is built from the
 * session and the fingerprint, and it decrypts either the stored channel key or the activation
 * session key from the session data. Those keys check a message's CMAC checksum, encrypt or
 * decrypt its payload with AES-CTR using the nonce as IV, and sign single blocks. parseAndValidate
 * separately patches a static vector in place from a parameter array. Cipher failures come out as
 * plain Exceptions that carry the status code; format failures come out as OperationException
 * codes.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import app.record.RecordData;
import app.util.ByteUtils;
import app.util.CipherResult;
import records.RecordProcessor;
import app.session.OperationException;
import app.session.OtpContext;
import app.session.SessionSerializer;
import app.session.SessionState;

public final class MessageCipher {
    /**
     * Four 16-byte parts joined in the order A, B, C, D into one 64-byte key, so their order
     * matters.
     */
    private static final byte[] keyPartA = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] keyPartB = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] keyPartC = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] keyPartD = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static byte[] deriveFingerprintKey(SessionState state, String fingerprint) {
        // The input string is turned into bytes with the platform default charset.
        byte[] input = Validator.buildInput(state).getBytes();

        // The 64-byte key is kept in four 16-byte parts
        byte[] key = new byte[64];
        System.arraycopy(keyPartA, 0, key, 0, 16);
        System.arraycopy(keyPartB, 0, key, 16, 16);
        System.arraycopy(keyPartC, 0, key, 32, 16);
        System.arraycopy(keyPartD, 0, key, 48, 16);

        // The joined key is passed on as 128 upper-case hex characters.
        String hex = ByteUtils.toHexString(key);
        return Validator.derive(input, state, fingerprint, hex);
    }

    public static byte[] secureChannelKey(SessionState state, String fingerprint) throws Exception {
        // true selects the encrypted channel key.
        return storedKey(state, fingerprint, true);
    }

    public static byte[] activationKey(SessionState state, String fingerprint) throws Exception {
        // false selects the encrypted session key.
        return storedKey(state, fingerprint, false);
    }

    public static String computeChecksum(OtpContext context, byte[] key) {
        byte[] message = ByteUtils.fromHex(context.signature);
        // Drops the message's last 8 bytes, the checksum itself; a message under 8 bytes throws
        // NegativeArraySizeException.
        byte[] body = new byte[message.length - 8];
        System.arraycopy(message, 0, body, 0, body.length);

        // AES-CMAC over the body; a failed MAC leaves the output null, and the copy below then
        // throws.
        byte[] result = ByteUtils.mac((byte) 3, body, key).getOutput();

        // Only the first 8 MAC bytes are kept, giving a 16-character hex checksum.
        byte[] checksum = new byte[8];
        System.arraycopy(result, 0, checksum, 0, 8);
        return ByteUtils.toHexString(checksum);
    }

    private static byte[] storedKey(SessionState state, String fingerprint, boolean primary) throws Exception {
        byte[] fingerprintKey = deriveFingerprintKey(state, fingerprint);

        byte[] encryptedKey;
        if (primary) {
            // A null encrypted key makes decrypt return -4205 when the fingerprint key is valid,
            // and runCipher throws that code.
            encryptedKey = state.sessionData.encryptedChannelKey;
        } else {
            encryptedKey = state.sessionData.encryptedSessionKey;
        }

        // The fingerprint key decrypts the stored key; false selects ByteUtils.decrypt.
        byte[] result = runCipherNoIv(false, fingerprintKey, encryptedKey, (byte) 2);
        // The fingerprint key is wiped once the stored key has been decrypted.
        ByteUtils.clear(fingerprintKey);
        return result;
    }

    public static void parseAndValidate(byte[] staticVector, byte[] parameters) throws OperationException {
        // Null or empty parameters leave the static vector untouched and skip all header checks.
        if (ByteUtils.isEmpty(parameters)) {
            return;
        }

        // A one-byte parameter array has no byte for the default entry, so it gives -4003.
        if (parameters.length < 2) {
            throw new OperationException(-4003);
        }

        ParsedBlock block = new ParsedBlock();
        decodeEntry(block.defaultEntry, parameters[1]);

        // parameters[0] is never read; parameters[1] fills the default entry and each later byte
        // fills one entry, addressed by codes counted from 1.
        block.entries = new ParsedEntry[parameters.length - 2];
        for (int i = 0; i < block.entries.length; i++) {
            ParsedEntry entry = new ParsedEntry();
            decodeEntry(entry, parameters[i + 2]);
            block.entries[i] = entry;
        }

        // The static vector must have kind 8, not the kind 9 that serialize writes, and a body
        // length that matches its size.
        SessionSerializer.checkHeader(staticVector);
        if (staticVector[1] != 8) {
            throw new OperationException(-4003);
        }

        // Bytes 2 and 3 hold a big-endian body length, so a 10-byte header needs 0x00 0x06 there.
        int length = ((staticVector[2] & 255) << 8) + (staticVector[3] & 255);
        if (length != staticVector.length - 4) {
            throw new OperationException(-4002);
        }

        if (ByteUtils.isEmpty(staticVector)) {
            return;
        }

        // The walk starts right after the 4-byte header.
        int offset = 4;
        // Starts at 9, so before any tag 20 the ninth entry is used when at least nine exist;
        // out-of-range codes pick no entry.
        byte currentCode = 9;
        // Until a tag 61 appears, entries are chosen by currentCode.
        boolean useDefault = false;

        // Walks tag/length/value items: 61 and 17 switch to and from the default entry,
        // 20 selects an entry, 41 and 43 get the selected entry's length or check digit written in
        while (offset < staticVector.length) {
            // The length byte and at least one value byte must lie inside the buffer, so even a
            // zero-length item at the very end fails with -4003.
            int lengthIndex = offset + 1;
            byte tag = staticVector[offset];

            if (lengthIndex >= staticVector.length) {
                throw new OperationException(-4003);
            }

            // The & 255 makes lengths run from 0 to 255.
            int len = staticVector[lengthIndex] & 255;
            int valueStart = lengthIndex + 1;
            if (valueStart >= staticVector.length) {
                throw new OperationException(-4003);
            }

            int valueEnd = valueStart + len;
            // A length that runs past the end gives -4003.
            if (valueEnd > staticVector.length) {
                throw new OperationException(-4003);
            }

            // Tags 61 and 17 only switch the source; the walk goes on at their first value byte
            // instead of skipping the value.
            if (tag == 61) {
                useDefault = true;
                offset = valueStart;
            } else if (tag == 17) {
                useDefault = false;
                offset = valueStart;
            } else if (tag == 20) {
                // The code byte is signed, so values above 127 read as negative and select no
                // entry.
                currentCode = staticVector[valueStart];
                // Reads one code byte and moves past it whatever the length byte says.
                offset = lengthIndex + 2;
            } else if (tag == 41 || tag == 43) {
                ParsedEntry source;
                if (useDefault) {
                    source = block.defaultEntry;
                } else if (currentCode >= 1 && currentCode <= block.entries.length) {
                    source = block.entries[currentCode - 1];
                } else {
                    source = null;
                }

                // The length or check digit overwrites the first value byte in place and the walk moves
                // one byte on; with no matching entry it resumes at that same byte.
                if (source != null) {
                    if (tag == 41) {
                        // Example: with any first byte, parameters 0x31 and 0x72 make entry 1
                        // length 8 with no check digit. After a tag 20 with code 1, a tag 41 item
                        // gets 8 written into its first value byte.
                        staticVector[valueStart] = source.length;
                    } else {
                        staticVector[valueStart] = (byte) (source.checkDigit ? 1 : 0);
                    }
                    offset = valueStart + 1;
                } else {
                    offset = valueStart;
                }
            } else {
                // Any other tag is skipped whole, value included.
                offset = valueEnd;
            }
        }
    }

    public static byte[] signBlock(byte[] key, byte[] data) {
        // data must be at most 16 bytes; it is copied into a zeroed block and padded from
        // data.length on.
        byte[] padded = new byte[16];
        // Data longer than 16 bytes makes arraycopy throw.
        System.arraycopy(data, 0, padded, 0, data.length);
        padding.CmacState cmac = new padding.CmacState();
        cmac.pad(padded, data.length);
        // AES-ECB of the one padded block gives 16 bytes. The return code is not checked, so on
        // failure this returns null.
        return ByteUtils.encrypt((byte) 3, (byte) 1, key, null, padded).getOutput();
    }

    private static byte[] runCipher(boolean encrypt, byte[] key, byte[] data, byte mode, byte[] iv) throws Exception {
        CipherResult result;
        if (encrypt) {
            // The algorithm is always AES; the mode and the IV come from the caller.
            result = ByteUtils.encrypt((byte) 3, mode, key, iv, data);
        } else {
            result = ByteUtils.decrypt((byte) 3, mode, key, iv, data);
        }

        // A nonzero return code is thrown as a plain Exception whose message is the code.
        if (result.getReturnCode() != 0) {
            throw new Exception(String.valueOf(result.getReturnCode()));
        }

        return result.getOutput();
    }

    public static byte[] runCipherNoIv(boolean encrypt, byte[] key, byte[] data, byte mode) throws Exception {
        // With no IV, the modes that need one run with a zero IV.
        return runCipher(encrypt, key, data, mode, null);
    }

    public static String transformField(boolean encrypt, OtpContext context, byte[] key) throws Exception {
        // Returns the payload unchanged when it is already in the requested state: encrypted for
        // encrypt, plain for decrypt.
        if ((context.encrypted && encrypt) || (!context.encrypted && !encrypt)) {
            return context.payload;
        }

        // A nonce from parse decodes to 8 bytes, so the IV becomes the nonce followed by eight
        // zero bytes, which CTR uses as its first counter block.
        byte[] nonce = ByteUtils.fromHex(context.nonce);
        // The hex IV is zero-padded to 16 bytes; a longer IV makes arraycopy throw.
        byte[] iv = new byte[16];
        System.arraycopy(nonce, 0, iv, 0, nonce.length);

        // Mode 4 is CTR, so any payload length works, and encryption and decryption apply the same
        // keystream.
        byte[] transformed = runCipher(encrypt, key, ByteUtils.fromHex(context.payload), (byte) 4, iv);
        return ByteUtils.toHexString(transformed);
    }

    public static void verifyChecksum(OtpContext context, byte[] key) throws OperationException {
        // Mode 0 means the message carries no checksum, so nothing is checked.
        if (context.mode == 0) {
            return;
        }

        // computeChecksum returns 16 upper-case hex characters.
        String computed = computeChecksum(context, key);
        // compareTo is case-sensitive, so the stored checksum must use the same hex case as
        // ByteUtils.toHexString.
        if (context.challenge.compareTo(computed) != 0) {
            throw new OperationException(-4071);
        }
    }

    /**
     * The high nibble plus one gives a length from 1 to 16, and the check digit is set only for a
     * low nibble of exactly 1: 0x31 gives 4 and true, 0x32 gives 4 and false.
     */
    private static void decodeEntry(ParsedEntry entry, byte b) {
        // Masking with 15 after the shift undoes sign extension for bytes above 0x7F; 0xF0, for
        // example, gives length 16.
        entry.length = (byte) (((b >> 4) & 15) + 1);
        entry.checkDigit = (b & 15) == 1;
    }

    public static String processRecord(OtpContext context) throws Exception {
        // OtpContext and RecordData are separate classes with the same fields, so each field is
        // copied by hand.
        RecordData recordData = new RecordData();
        recordData.challenge = context.challenge;
        recordData.payload = context.payload;
        recordData.encrypted = context.encrypted;
        recordData.operation = context.operation;
        recordData.nonce = context.nonce;
        recordData.mode = context.mode;
        recordData.userId = context.userId;
        recordData.signature = context.signature;
        recordData.status = context.status;

        // A nonzero code is thrown as an Exception whose message is the code, as runCipher does.
        response.EncryptResult result = RecordProcessor.process(recordData);
        if (result.getReturnCode() != 0) {
            throw new Exception(String.valueOf(result.getReturnCode()));
        }

        return result.getOutput();
    }

    /**
     * One decoded parameter byte: a code length and whether a check digit is used.
     */
    static final class ParsedEntry {
        private byte length;
        private boolean checkDigit;

        private ParsedEntry() {
        }
    }

    /**
     * defaultEntry is created up front so decodeEntry can fill it; entries is only set during
     * parsing.
     */
    static final class ParsedBlock {
        private ParsedEntry defaultEntry;
        private ParsedEntry[] entries;

        private ParsedBlock() {
            this.defaultEntry = new ParsedEntry();
        }
    }
}
