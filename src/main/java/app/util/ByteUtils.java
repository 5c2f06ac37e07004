/*
 * Low-level crypto and encoding for the rest of the engine: digests, JCA block ciphers with no
 * padding, AES-CMAC through CmacState, hex helpers, the message parser, and a table-driven block
 * transform. The crypto methods report failures as CipherResult codes rather than throwing, with
 * -4999 for any GeneralSecurityException. They check their inputs in a fixed order, so the first
 * failing check decides the code. The transform runs record, mix, nine pairs of column steps, a
 * final nibble pass, mix, then record.
 */
package app.util;

import app.parse.ParseResult;
import app.record.RecordData;
import app.table.TableRecord;
import padding.CmacState;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hex, hashes, ciphers and MACs behind the engine. Algorithms: 1 DES, 2 triple DES, 3 AES (hashes:
 * 1 MD5, 2 SHA-1, 3 SHA-256); modes: 1 ECB, 2 CBC, 3 CFB, 4 CTR. Status codes: 0 ok, -4201 unknown
 * algorithm, -4202 unknown mode, -4203 no key, -4204 key length, -4205 no data, -4206 data not whole
 * blocks, -4207 IV length.
 */
public final class ByteUtils {

    /**
     * Indexed by algorithm number minus one, so the order of these arrays must match the numbering
     * in the class comment.
     */
    private static final String[] DIGESTS = {"MD5", "SHA-1", "SHA-256"};
    private static final String[] CIPHERS = {"DES", "DESede", "AES"};
    private static final String[] MODES = {"ECB", "CBC", "CFB", "CTR"};
    /**
     * One generator shared by every randomBytes call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private ByteUtils() {
    }

    public static CipherResult processSingle(byte alg, byte[] data) {
        // The algorithm is checked before the data, so a bad algorithm with empty data reports
        // -4201, not -4205.
        if (alg < 1 || alg > 3) {
            return new CipherResult(-4201);
        }
        if (isEmpty(data)) {
            return new CipherResult(-4205);
        }
        try {
            // For example, alg 3 gives a 32-byte SHA-256 digest.
            return new CipherResult(0, MessageDigest.getInstance(DIGESTS[alg - 1]).digest(data));
        } catch (GeneralSecurityException e) {
            return new CipherResult(-4999);
        }
    }

    public static CipherResult encrypt(byte alg, byte mode, byte[] key, byte[] iv, byte[] data) {
        return crypt(Cipher.ENCRYPT_MODE, alg, mode, key, iv, data);
    }

    public static CipherResult decrypt(byte alg, byte mode, byte[] key, byte[] iv, byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, alg, mode, key, iv, data);
    }

    private static CipherResult crypt(int direction, byte alg, byte mode, byte[] key, byte[] iv, byte[] data) {
        if (alg < 1 || alg > 3) {
            return new CipherResult(-4201);
        }
        if (mode < 1 || mode > 4) {
            return new CipherResult(-4202);
        }
        if (isEmpty(key)) {
            return new CipherResult(-4203);
        }
        // AES blocks are 16 bytes; DES and triple DES blocks are 8.
        int block = alg == 3 ? 16 : 8;
        // DES needs an 8-byte key, triple DES 16 or 24 bytes, and AES 16, 24 or 32. A 32-byte key
        // with alg 2, for example, gives -4204.
        boolean keyFits = alg == 1 ? key.length == 8
                : key.length == 16 || key.length == 24 || (alg == 3 && key.length == 32);
        if (!keyFits) {
            return new CipherResult(-4204);
        }
        if (isEmpty(data)) {
            return new CipherResult(-4205);
        }
        // ECB and CBC need whole blocks because NoPadding is used; CFB and CTR take any length.
        if (mode <= 2 && data.length % block != 0) {
            return new CipherResult(-4206);
        }
        // A null IV is allowed and becomes an all-zero block below.
        if (iv != null && iv.length != block) {
            return new CipherResult(-4207);
        }
        byte[] fullKey = key;
        if (alg == 2 && key.length == 16) {
            // A two-part triple DES key is used as K1, K2, K1.
            fullKey = Arrays.copyOf(key, 24);
            // Copies K1 into bytes 16 to 23.
            System.arraycopy(key, 0, fullKey, 16, 8);
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHERS[alg - 1] + "/" + MODES[mode - 1] + "/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(fullKey, CIPHERS[alg - 1]);
            // ECB takes no IV, so an IV passed with mode 1 is checked for length but then ignored.
            if (mode == 1) {
                cipher.init(direction, keySpec);
            } else {
                cipher.init(direction, keySpec, new IvParameterSpec(iv != null ? iv : new byte[block]));
            }
            return new CipherResult(0, cipher.doFinal(data));
        } catch (GeneralSecurityException e) {
            return new CipherResult(-4999);
        } finally {
            // Only the widened copy is wiped; the caller's key array is left as given.
            if (fullKey != key) {
                clear(fullKey);
            }
        }
    }

    /**
     * Algorithm 3 is AES-CMAC, giving 16 bytes.
     */
    public static CipherResult mac(byte alg, byte[] data, byte[] key) {
        if (alg != 3) {
            return new CipherResult(-4201);
        }
        if (isEmpty(key)) {
            return new CipherResult(-4203);
        }
        // CMAC needs an AES key length: 16, 24 or 32 bytes.
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            return new CipherResult(-4204);
        }
        if (isEmpty(data)) {
            return new CipherResult(-4205);
        }
        try {
            // Any exception, not only a security one, becomes -4999.
            return new CipherResult(0, new CmacState().compute(key, data));
        } catch (Exception e) {
            return new CipherResult(-4999);
        }
    }

    /**
     * A negative count makes the array allocation throw. Zero gives an empty array with code 0.
     */
    public static CipherResult randomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return new CipherResult(0, bytes);
    }

    public static byte[] fromHex(String hex) {
        // Accepts either case and throws IllegalArgumentException on odd length or non-hex
        // characters.
        return HexFormat.of().parseHex(hex);
    }

    /**
     * Upper-case hex, as the checksums of messages are compared.
     */
    public static String toHexString(byte[] bytes) {
        return HexFormat.of().withUpperCase().formatHex(bytes);
    }

    public static boolean isHexString(String text) {
        // An empty string passes, because allMatch is true when there are no characters; a null
        // string throws.
        return text.chars().allMatch(HexFormat::isHexDigit);
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static void clear(byte[] bytes) {
        if (bytes != null) {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    /**
     * Writes the bytes of a hex part into the buffer at offset and returns how many it wrote.
     */
    public static int copyTableInto(String hex, byte[] buffer, int offset) {
        // The buffer must have room from offset onward, or arraycopy throws.
        byte[] part = fromHex(hex);
        System.arraycopy(part, 0, buffer, offset, part.length);
        return part.length;
    }

    /**
     * Reads a message: [operation][status][mode][encrypted][userId length][userId][nonce 8]
     * [payload length 2][payload][challenge 8], in hex. -4213 no message, -4214 not hex, -4215
     * lengths that do not add up.
     */
    public static ParseResult parse(String message) {
        if (isEmpty(message)) {
            return new ParseResult(-4213);
        }
        if (message.length() % 2 != 0 || !isHexString(message)) {
            return new ParseResult(-4214);
        }
        byte[] bytes = fromHex(message);
        // Byte 4 is the userId length. With 4 bytes or fewer it counts as 0, and the length check
        // below then rejects the message.
        int userIdLength = bytes.length > 4 ? bytes[4] & 255 : 0;
        // Five header bytes, the userId, 8 nonce bytes and 2 payload-length bytes, so the payload
        // starts at 15 + userId length.
        int payloadStart = 15 + userIdLength;
        // The total must be exactly payload start + payload length + 8 challenge bytes. The first
        // test also keeps the length-byte reads in range. Example: a 3-byte userId puts the
        // payload at 18, so a payload length of 0x0004 needs exactly 30 bytes, or 60 hex
        // characters.
        if (bytes.length < payloadStart + 8 || bytes.length != payloadStart + 8
                + ((bytes[payloadStart - 2] & 255) << 8 | bytes[payloadStart - 1] & 255)) {
            return new ParseResult(-4215);
        }
        RecordData record = new RecordData();
        record.operation = bytes[0] & 255;
        record.status = bytes[1] & 255;
        record.mode = bytes[2] & 255;
        record.encrypted = bytes[3] != 0;
        record.userId = new String(bytes, 5, userIdLength, StandardCharsets.US_ASCII);
        // The nonce is the 8 bytes between the userId and the payload length.
        record.nonce = toHexString(Arrays.copyOfRange(bytes, 5 + userIdLength, payloadStart - 2));
        record.payload = toHexString(Arrays.copyOfRange(bytes, payloadStart, bytes.length - 8));
        record.challenge = toHexString(Arrays.copyOfRange(bytes, bytes.length - 8, bytes.length));
        // The signature keeps the original string, in whatever hex case it arrived, while the
        // other hex fields are upper case.
        record.signature = message;
        return new ParseResult(0, record, null);
    }

    /**
     * Encrypts one block through the tables of table mode: the input record, the input mixing (D,
     * XORed through E), nine rounds of ShiftRows, then round key, S-box and MixColumns (F, XORed
     * through G) and mixing (H, XORed through I), the last round (ShiftRows, C, L), the output
     * mixing (J, XORed through K) and the output record. Tables generated for an AES-128 key give
     * its encryption.
     */
    public static CipherResult transform(TableRecord input, byte[][][][] tableC, byte[][][][] tableD,
                                         byte[][][][][] tableE, byte[][][][][] tableF, byte[][][][][][] tableG,
                                         byte[][][][][] tableH, byte[][][][][][] tableI, byte[][][][] tableJ,
                                         byte[][][][][] tableK, TableRecord output, byte[][][][] tableL,
                                         byte[] block) {
        // block.clone keeps the caller's block unchanged; record then works in place on the copy.
        byte[] state = mix(tableD, tableE, record(input, block.clone()));
        // Each of the nine rounds applies the F/G column step after ShiftRows, then the H/I mixing
        // step, both indexed by round.
        for (int round = 0; round < 9; round++) {
            state = columns(tableF[round], tableG[round], shiftRows(state));
            state = columns(tableH[round], tableI[round], state);
        }
        state = shiftRows(state);
        // In the last round each byte goes through its C table and then its L table, chosen by
        // column n / 4 and row n % 4.
        for (int n = 0; n < 16; n++) {
            state[n] = nibbles(tableC[n / 4][n % 4], state[n]);
            state[n] = nibbles(tableL[n / 4][n % 4], state[n]);
        }
        // The output record works in place on the new array that mix returns, so the result never
        // shares memory with the input block.
        return new CipherResult(0, record(output, mix(tableJ, tableK, state)));
    }

    private static byte[] record(TableRecord record, byte[] state) {
        // All 48 masks go first, three per state byte (m, m + 16 and m + 32 land on the same
        // byte). The 512 maps follow, 32 per byte, in order of m.
        for (int m = 0; m < record.masks.length; m++) {
            state[m % 16] ^= record.masks[m];
        }
        for (int m = 0; m < record.maps.length; m++) {
            // The & 255 turns the signed byte into an index from 0 to 255.
            state[m % 16] = record.maps[m][state[m % 16] & 255];
        }
        return state;
    }

    /**
     * Byte n of the result is byte n of the XOR of the states that the 16 bytes give.
     */
    private static byte[] mix(byte[][][][] states, byte[][][][][] xorTables, byte[] state) {
        byte[] result = new byte[16];
        for (int n = 0; n < 16; n++) {
            // Input byte i picks a 16-byte state from states[i], laid out [n / 4][n % 4]. The 16
            // contributions are folded left to right, with xorTables[i - 1] joining the running
            // value and contribution i.
            int value = states[0][state[0] & 255][n / 4][n % 4];
            for (int i = 1; i < 16; i++) {
                value = xor(xorTables[i - 1][n / 4][n % 4], value, states[i][state[i] & 255][n / 4][n % 4]);
            }
            result[n] = (byte) value;
        }
        return result;
    }

    /**
     * Column c of the result is the XOR of the columns that the 4 bytes of column c give.
     */
    private static byte[] columns(byte[][][][] words, byte[][][][][] xorTables, byte[] state) {
        byte[] result = new byte[16];
        for (int n = 0; n < 16; n++) {
            int column = n / 4;
            // Byte k of column c picks a 4-byte word from words[c][k]. The four words of a column
            // are joined row by row through three XOR tables.
            int value = words[column][0][state[4 * column] & 255][n % 4];
            for (int k = 1; k < 4; k++) {
                value = xor(xorTables[column][n % 4][k - 1], value,
                        words[column][k][state[4 * column + k] & 255][n % 4]);
            }
            result[n] = (byte) value;
        }
        return result;
    }

    /**
     * Byte n of a column-major AES state takes the byte that ShiftRows moves there.
     */
    private static byte[] shiftRows(byte[] state) {
        byte[] result = new byte[16];
        for (int n = 0; n < 16; n++) {
            // Example: n = 1 (row 1, column 0) takes state[5], the row-1 byte of column 1, which
            // is row 1 shifted left by one.
            result[n] = state[(n + 4 * (n % 4)) % 16];
        }
        return result;
    }

    /**
     * Both nibbles of a XOR b through one table of nibbles.
     */
    private static int xor(byte[][] table, int a, int b) {
        // Each pair of nibbles indexes the 16x16 table, and only the low nibble of each entry is
        // kept. For example, a = 0x3A and b = 0x51 read table[3][5] for the high nibble and
        // table[10][1] for the low one.
        return (table[a >> 4 & 15][b >> 4 & 15] & 15) << 4 | table[a & 15][b & 15] & 15;
    }

    private static byte nibbles(byte[][] table, byte value) {
        // Unlike xor, this returns the whole table byte, not just one nibble.
        return table[value >> 4 & 15][value & 15];
    }
}
