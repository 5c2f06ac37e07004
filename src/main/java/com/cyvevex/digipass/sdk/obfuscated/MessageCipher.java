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
    private static final byte[] keyPartA = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] keyPartB = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] keyPartC = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] keyPartD = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static byte[] encryptPayload(SessionState state, String value) {
        byte[] input = Validator.buildInput(state).getBytes();

        // The 64-byte key is kept in four 16-byte parts
        byte[] key = new byte[64];
        System.arraycopy(keyPartA, 0, key, 0, 16);
        System.arraycopy(keyPartB, 0, key, 16, 16);
        System.arraycopy(keyPartC, 0, key, 32, 16);
        System.arraycopy(keyPartD, 0, key, 48, 16);

        String hex = ByteUtils.toHexString(key);
        return Validator.derive(input, state, value, hex);
    }

    public static byte[] macPrimary(SessionState state, String value) throws Exception {
        return computeMac(state, value, true);
    }

    public static byte[] macSecondary(SessionState state, String value) throws Exception {
        return computeMac(state, value, false);
    }

    public static String computeChecksum(OtpContext context, byte[] data) {
        byte[] key = ByteUtils.fromHex(context.signature);
        // Drops the message's last 8 bytes, the checksum itself; a message under 8 bytes throws
        // NegativeArraySizeException.
        byte[] keySlice = new byte[key.length - 8];
        System.arraycopy(key, 0, keySlice, 0, keySlice.length);

        byte[] result = ByteUtils.mac((byte) 3, keySlice, data).getOutput();

        // Only the first 8 MAC bytes are kept, giving a 16-character hex checksum.
        byte[] checksum = new byte[8];
        System.arraycopy(result, 0, checksum, 0, 8);
        return ByteUtils.toHexString(checksum);
    }

    private static byte[] computeMac(SessionState state, String value, boolean primary) throws Exception {
        byte[] payload = encryptPayload(state, value);

        byte[] key;
        if (primary) {
            key = state.sessionData.extraMac;
        } else {
            key = state.sessionData.requestKey;
        }

        // Through runCipherNoIv the payload lands in runCipher's key argument and the MAC key in
        // its data argument; false selects ByteUtils.decrypt.
        byte[] result = runCipherNoIv(false, payload, key, (byte) 2);
        // The derived payload is wiped once the MAC has been computed.
        ByteUtils.clear(payload);
        return result;
    }

    public static void parseAndValidate(byte[] headerData, byte[] parameters) throws OperationException {
        // Null or empty parameters leave headerData untouched and skip all header checks.
        if (ByteUtils.isEmpty(parameters)) {
            return;
        }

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

        SessionSerializer.checkHeader(headerData);
        if (headerData[1] != 8) {
            throw new OperationException(-4003);
        }

        // Bytes 2 and 3 hold a big-endian body length, so a 10-byte header needs 0x00 0x06 there.
        int length = ((headerData[2] & 255) << 8) + (headerData[3] & 255);
        if (length != headerData.length - 4) {
            throw new OperationException(-4002);
        }

        if (ByteUtils.isEmpty(headerData)) {
            return;
        }

        int offset = 4;
        // Starts at 9, so before any tag 20 the ninth entry is used when at least nine exist;
        // out-of-range codes pick no entry.
        byte currentCode = 9;
        boolean useDefault = false;

        // Walks tag/length/value items: 61 and 17 switch to and from the default entry,
        // 20 selects an entry, 41 and 43 get the selected entry's value or flag written in
        while (offset < headerData.length) {
            // The length byte and at least one value byte must lie inside the buffer, so even a
            // zero-length item at the very end fails with -4003.
            int tag = offset + 1;
            byte tagVal = headerData[offset];

            if (tag >= headerData.length) {
                throw new OperationException(-4003);
            }

            int len = headerData[tag] & 255;
            int valueStart = tag + 1;
            if (valueStart >= headerData.length) {
                throw new OperationException(-4003);
            }

            int valueEnd = valueStart + len;
            if (valueEnd > headerData.length) {
                throw new OperationException(-4003);
            }

            // Tags 61 and 17 only switch the source; the walk goes on at their first value byte
            // instead of skipping the value.
            if (tagVal == 61) {
                useDefault = true;
                offset = valueStart;
            } else if (tagVal == 17) {
                useDefault = false;
                offset = valueStart;
            } else if (tagVal == 20) {
                currentCode = headerData[valueStart];
                // Reads one code byte and moves past it whatever the length byte says.
                offset = tag + 2;
            } else if (tagVal == 41 || tagVal == 43) {
                ParsedEntry source;
                if (useDefault) {
                    source = block.defaultEntry;
                } else if (currentCode >= 1 && currentCode <= block.entries.length) {
                    source = block.entries[currentCode - 1];
                } else {
                    source = null;
                }

                // The value or flag overwrites the first value byte in place and the walk moves
                // one byte on; with no matching entry it resumes at that same byte.
                if (source != null) {
                    if (tagVal == 41) {
                        headerData[valueStart] = source.value;
                    } else {
                        headerData[valueStart] = (byte) (source.flag ? 1 : 0);
                    }
                    offset = valueStart + 1;
                } else {
                    offset = valueStart;
                }
            } else {
                offset = valueEnd;
            }
        }
    }

    public static byte[] signBlock(byte[] key, byte[] data) {
        // data must be at most 16 bytes; it is copied into a zeroed block and padded from
        // data.length on.
        byte[] padded = new byte[16];
        System.arraycopy(data, 0, padded, 0, data.length);
        padding.CmacState cmac = new padding.CmacState();
        cmac.pad(padded, data.length);
        return ByteUtils.encrypt((byte) 3, (byte) 1, key, null, padded).getOutput();
    }

    private static byte[] runCipher(boolean encrypt, byte[] key, byte[] data, byte op, byte[] iv) throws Exception {
        CipherResult result;
        if (encrypt) {
            result = ByteUtils.encrypt((byte) 3, op, key, iv, data);
        } else {
            result = ByteUtils.decrypt((byte) 3, op, key, iv, data);
        }

        // A nonzero return code is thrown as a plain Exception whose message is the code.
        if (result.getReturnCode() != 0) {
            throw new Exception(String.valueOf(result.getReturnCode()));
        }

        return result.getOutput();
    }

    /**
     * Passes data and key on in that order, so runCipher receives data as its key and key as its
     * data.
     */
    public static byte[] runCipherNoIv(boolean encrypt, byte[] data, byte[] key, byte op) throws Exception {
        return runCipher(encrypt, data, key, op, null);
    }

    public static String transformField(boolean encrypt, OtpContext context, byte[] id) throws Exception {
        // Returns the payload unchanged when it is already in the requested state: encrypted for
        // encrypt, plain for decrypt.
        if ((context.encrypted && encrypt) || (!context.encrypted && !encrypt)) {
            return context.payload;
        }

        byte[] rawId = ByteUtils.fromHex(context.nonce);
        // The hex IV is zero-padded to 16 bytes; a longer IV makes arraycopy throw.
        byte[] paddedId = new byte[16];
        System.arraycopy(rawId, 0, paddedId, 0, rawId.length);

        byte[] transformed = runCipher(encrypt, id, ByteUtils.fromHex(context.payload), (byte) 4, paddedId);
        return ByteUtils.toHexString(transformed);
    }

    public static void verifyChecksum(OtpContext context, byte[] iv) throws OperationException {
        if (context.mode == 0) {
            return;
        }

        String computed = computeChecksum(context, iv);
        // compareTo is case-sensitive, so the stored checksum must use the same hex case as
        // ByteUtils.toHexString.
        if (context.challenge.compareTo(computed) != 0) {
            throw new OperationException(-4071);
        }
    }

    /**
     * The high nibble plus one gives a value from 1 to 16, and flag is set only for a low nibble
     * of exactly 1: 0x31 gives 4 and true, 0x32 gives 4 and false.
     */
    private static void decodeEntry(ParsedEntry entry, byte b) {
        entry.value = (byte) (((b >> 4) & 15) + 1);
        entry.flag = (b & 15) == 1;
    }

    public static String processRecord(OtpContext context) throws Exception {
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

        response.EncryptResult result = RecordProcessor.process(recordData);
        if (result.getReturnCode() != 0) {
            throw new Exception(String.valueOf(result.getReturnCode()));
        }

        return result.getOutput();
    }

    static final class ParsedEntry {
        private byte value;
        private boolean flag;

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
