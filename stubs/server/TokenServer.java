package server;

import app.record.RecordData;
import app.session.CommandTags;
import app.util.ByteUtils;
import com.cyvevex.digipass.sdk.obfuscated.MessageCipher;
import com.cyvevex.digipass.sdk.obfuscated.NumberEncoder;
import com.cyvevex.digipass.sdk.obfuscated.TableHolder;
import com.cyvevex.digipass.sdk.obfuscated.Derivation;
import records.RecordProcessor;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the token server, which can't be had; for the tests and the example only. It issues
 * a static vector and the activation messages for a serial number, and checks the codes that the
 * library computes, with the library's own ByteUtils, RecordProcessor, NumberEncoder, Derivation
 * and MessageCipher.signBlock.
 */
public final class TokenServer {

    /**
     * Slot type, code length, check digit, time step: the default slot (100) and two applications.
     */
    private static final int[][] SLOTS = {{100, 8, 0, 30}, {1, 8, 0, 30}, {2, 6, 1, 60}};

    private final byte[] staticVector;
    private final byte[] baseKey;
    private final Map<String, Token> tokens = new HashMap<>();

    /**
     * What the server keeps for a serial number.
     */
    private static final class Token {
        byte[] sessionKey;
        byte[] secret;
        byte[] channelKey;
        byte[] nonce;
        byte[] lastMac;
    }

    public TokenServer() {
        this(false);
    }

    /**
     * In table mode the base key comes through the library's tables, as the vendor's server knows its
     * own tables.
     */
    public TokenServer(boolean tableMode) {
        byte[] encryptedKey = ByteUtils.randomBytes(16).getOutput();
        ByteArrayOutputStream vector = new ByteArrayOutputStream();
        vector.writeBytes(new byte[]{1, 8, 0, 0, 1, 1, 1, 2, 1, (byte) (tableMode ? 1 : 0), 3, 16});
        vector.writeBytes(encryptedKey);
        for (int[] slot : SLOTS) {
            if (slot[0] == 100) {
                vector.writeBytes(new byte[]{0x3D, 10});
            } else {
                vector.writeBytes(new byte[]{0x11, 13, 0x14, 1, (byte) slot[0]});
            }
            vector.writeBytes(new byte[]{0x29, 1, (byte) slot[1], 0x2B, 1, (byte) slot[2],
                    0x2C, 2, (byte) (slot[3] >> 8), (byte) slot[3]});
        }
        staticVector = vector.toByteArray();
        staticVector[3] = (byte) (staticVector.length - 4);
        baseKey = tableMode ? ByteUtils.transform(TableHolder.loadPrimaryTables(), TableHolder.getTableC(),
                TableHolder.getTableD(), TableHolder.getTableE(), TableHolder.getTableF(), TableHolder.getTableG(),
                TableHolder.getTableH(), TableHolder.getTableI(), TableHolder.getTableJ(), TableHolder.getTableK(),
                TableHolder.loadSecondaryTables(), TableHolder.getTableL(), encryptedKey).getOutput()
                : ByteUtils.encrypt((byte) 3, (byte) 1, new byte[16], null, encryptedKey).getOutput();
    }

    public byte[] staticVector() {
        return staticVector.clone();
    }

    public String activationMessage(String serial) {
        return activationMessage(serial, null);
    }

    /**
     * Activation message 1, which carries a new activation session key and the static vector, or
     * instead the parameters that patch a static vector given separately.
     */
    public String activationMessage(String serial, byte[] patch) {
        Token token = new Token();
        token.sessionKey = ByteUtils.randomBytes(16).getOutput();
        tokens.put(serial, token);
        byte[] check = encrypt(token.sessionKey, new byte[16]);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(patch == null ? 1 : 2);
        payload.writeBytes(new byte[16]);
        payload.writeBytes(encrypt(signedKey(serial), token.sessionKey));
        payload.writeBytes(new byte[3]);
        payload.write(check, 0, 3);
        payload.writeBytes(patch == null ? staticVector : patch);
        RecordData record = record(0, serial);
        token.nonce = ByteUtils.fromHex(record.nonce);
        record.payload = ByteUtils.toHexString(payload.toByteArray());
        return RecordProcessor.process(record).getOutput();
    }

    /**
     * Activation message 2 with a new token secret (and secure-channel key), or null when the
     * device code is not the one of message 1.
     */
    public String activationMessage2(String serial, String deviceCode, long time, boolean secureChannel) {
        Token token = tokens.get(serial);
        if (!accepts(serial, 100, time, deviceCode, token.nonce)) {
            return null;
        }
        byte[] checksum = ByteUtils.mac((byte) 3, token.lastMac, token.sessionKey).getOutput();
        token.secret = ByteUtils.randomBytes(16).getOutput();
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(secureChannel ? 0 : 1);
        payload.write(checksum, 0, 4);
        payload.write(1);
        payload.writeBytes(encrypt(token.sessionKey, token.secret));
        if (secureChannel) {
            token.channelKey = ByteUtils.randomBytes(16).getOutput();
            payload.write(1);
            payload.writeBytes(encrypt(token.sessionKey, token.channelKey));
        }
        return protect(record(1, serial), payload.toByteArray(), token.sessionKey,
                CommandTags.secondaryChecksumTag, CommandTags.secondaryPayloadTag);
    }

    /**
     * Offline activation: the activation code and the secure-channel code for a serial number.
     */
    public String[] activationCodes(String serial) {
        Token token = new Token();
        token.secret = ByteUtils.randomBytes(16).getOutput();
        token.channelKey = ByteUtils.randomBytes(16).getOutput();
        tokens.put(serial, token);
        return new String[]{activationCode(serial, token.secret), activationCode(serial, token.channelKey)};
    }

    /**
     * 50 digits of the key encrypted under the signed base key and the key's check bytes.
     */
    private String activationCode(String serial, byte[] key) {
        byte[] code = Arrays.copyOf(encrypt(signedKey(serial), key), 20);
        System.arraycopy(encrypt(key, new byte[16]), 0, code, 16, 4);
        return NumberEncoder.bytesToDecimalDigits(code);
    }

    private byte[] signedKey(String serial) {
        return MessageCipher.signBlock(baseKey, serial.getBytes());
    }

    /**
     * Whether the code is the slot's code over the data at this time step or the one before.
     */
    public boolean accepts(String serial, int slotType, long time, String code, byte[] data) {
        Token token = tokens.get(serial);
        int[] slot = Arrays.stream(SLOTS).filter(s -> s[0] == slotType).findFirst().orElseThrow();
        return code.equals(code(token, slot, time, data)) || code.equals(code(token, slot, time - slot[3], data));
    }

    private static String code(Token token, int[] slot, long time, byte[] data) {
        ByteArrayOutputStream input = new ByteArrayOutputStream();
        input.writeBytes(ByteBuffer.allocate(8).putLong(slot[3] > 0 ? time / slot[3] : 0).array());
        if (data != null) {
            input.writeBytes(data);
        }
        byte[] key = token.secret != null ? token.secret : token.sessionKey;
        token.lastMac = Arrays.copyOf(ByteUtils.mac((byte) 3, input.toByteArray(), key).getOutput(), 8);
        String code = NumberEncoder.bytesToDecimalDigits(token.lastMac).substring(20 - slot[1]);
        return slot[2] == 1 ? code + Derivation.checkDigit(Long.parseLong(code)) : code;
    }

    private static RecordData record(int operation, String serial) {
        RecordData record = new RecordData();
        record.operation = operation;
        record.userId = serial;
        record.nonce = ByteUtils.toHexString(ByteUtils.randomBytes(8).getOutput());
        return record;
    }

    /**
     * A secure message (operation 2) or a message to sign (operation 3), under the secure-channel key.
     */
    public String channelMessage(String serial, int operation, String payload) {
        return protect(record(operation, serial), ByteUtils.fromHex(payload), tokens.get(serial).channelKey,
                CommandTags.primaryChecksumTag, CommandTags.primaryPayloadTag);
    }

    /**
     * The payload of a message of operation 36 from the library, or null when its checksum is wrong.
     */
    public String read(String serial, String message) {
        RecordData record = ByteUtils.parse(message).getRecord();
        byte[] key = tokens.get(serial).channelKey;
        if (record.mode == 0) {
            return record.payload;
        }
        if (!record.challenge.equals(checksum(message, key, CommandTags.requestChecksumTag))) {
            return null;
        }
        byte[] payloadKey = MessageCipher.signBlock(key, CommandTags.requestPayloadTag);
        return ByteUtils.toHexString(ByteUtils.decrypt((byte) 3, (byte) 4, payloadKey,
                Arrays.copyOf(ByteUtils.fromHex(record.nonce), 16), ByteUtils.fromHex(record.payload)).getOutput());
    }

    /**
     * The data of a signature over fields: each field as [length][ASCII].
     */
    public static byte[] fields(String... values) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (String value : values) {
            data.write(value.length());
            data.writeBytes(value.getBytes());
        }
        return data.toByteArray();
    }

    /**
     * The data of the signature of a message: its SHA-256 as four fields of 8 bytes in hex.
     */
    public static byte[] messageFields(String message) {
        byte[] hash = ByteUtils.processSingle((byte) 3, ByteUtils.fromHex(message)).getOutput();
        String[] parts = new String[4];
        for (int i = 0; i < 4; i++) {
            parts[i] = ByteUtils.toHexString(Arrays.copyOfRange(hash, 8 * i, 8 * i + 8));
        }
        return fields(parts);
    }

    /**
     * Encrypts the payload (AES-CTR) and appends the checksum, with keys signed from key and tags.
     */
    private static String protect(RecordData record, byte[] payload, byte[] key, byte[] checksumTag, byte[] payloadTag) {
        byte[] iv = Arrays.copyOf(ByteUtils.fromHex(record.nonce), 16);
        record.mode = 1;
        record.encrypted = true;
        record.payload = ByteUtils.toHexString(
                ByteUtils.encrypt((byte) 3, (byte) 4, MessageCipher.signBlock(key, payloadTag), iv, payload)
                        .getOutput());
        record.challenge = checksum(RecordProcessor.process(record).getOutput(), key, checksumTag);
        return RecordProcessor.process(record).getOutput();
    }

    /**
     * The first 8 bytes of the CMAC of the message less its last 8 bytes, in hex.
     */
    private static String checksum(String message, byte[] key, byte[] checksumTag) {
        byte[] bytes = ByteUtils.fromHex(message);
        byte[] mac = ByteUtils.mac((byte) 3, Arrays.copyOf(bytes, bytes.length - 8),
                MessageCipher.signBlock(key, checksumTag)).getOutput();
        return ByteUtils.toHexString(Arrays.copyOf(mac, 8));
    }

    private static byte[] encrypt(byte[] key, byte[] block) {
        return ByteUtils.encrypt((byte) 3, (byte) 1, key, null, block).getOutput();
    }
}
