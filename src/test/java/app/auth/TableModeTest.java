/*
 * Builds AES-128 tables for one key from first principles, loads them through TableFactory and
 * TableLoader, and checks that ByteUtils.transform over them encrypts a block exactly as
 * ByteUtils.encrypt does. A second test activates against a server in table mode and checks a
 * code.
 */
package app.auth;

import static app.auth.TokenTest.FINGERPRINT;
import static app.auth.TokenTest.NOW;
import static app.auth.TokenTest.SERIAL;
import static app.auth.TokenTest.activate;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import app.table.TableRecord;
import app.util.ByteUtils;
import java.util.function.IntUnaryOperator;
import java.util.stream.IntStream;
import org.junit.Test;
import server.TokenServer;
import table.TableFactory;
import table.TableLoader;

/**
 * The table path, from the static vector's flag to the key check.
 */
public class TableModeTest {

    /**
     * Multiplies in GF(2^8): adds a for each set bit of b while doubling a, reducing by 0x11B;
     * doubling 0x80 gives 0x100 ^ 0x11B = 0x1B.
     */
    private static int multiply(int a, int b) {
        int product = 0;
        for (; b != 0; b >>= 1, a = a << 1 ^ (a >= 128 ? 0x11B : 0)) {
            product ^= (b & 1) * a;
        }
        return product;
    }

    /**
     * The S-box is built, not listed: each value's inverse is found by trying every byte, 0 keeps
     * 0, and the affine step XORs 0x63 with four left rotations; SBOX[1] = 0x63 ^ 0x1F = 0x7C.
     */
    private static final int[] SBOX = IntStream.range(0, 256).map(x -> {
        int inverse = 0;
        while (x != 0 && multiply(x, inverse) != 1) {
            inverse++;
        }
        int result = 0x63 ^ inverse;
        for (int i = 1; i < 5; i++) {
            result ^= (inverse << i | inverse >> (8 - i)) & 255;
        }
        return result;
    }).toArray();

    private static byte[] buffer(int size, IntUnaryOperator entry) {
        byte[] buffer = new byte[size];
        for (int i = 0; i < size; i++) {
            buffer[i] = (byte) entry.applyAsInt(i);
        }
        return buffer;
    }

    /**
     * Tables for a key with no encodings, in the flat index order that TableLoader reads.
     */
    @Test
    public void tablesGeneratedForAKeyComputeAes() {
        byte[] key = ByteUtils.fromHex("2B7E151628AED2A6ABF7158809CF4F3C");
        int[] roundKeys = new int[176];
        // Key expansion byte by byte into 11 round keys of 16; in a round's first word each byte
        // XORs the S-box of the previous word's next row, and rcon in row 0, so roundKeys[16] =
        // 0x2B ^ SBOX[0xCF] ^ 1 = 0x2B ^ 0x8A ^ 1 = 0xA0.
        for (int n = 0, rcon = 1; n < 176; n++) {
            int m = n % 4;
            roundKeys[n] = n < 16 ? key[n] & 255 : n % 16 >= 4 ? roundKeys[n - 16] ^ roundKeys[n - 4]
                    : roundKeys[n - 16] ^ SBOX[roundKeys[n - m - 4 + (m + 1) % 4]] ^ (m == 0 ? rcon : 0);
            // rcon doubles after each round's first word, giving 1, 2, 4 up to 0x80, then 0x1B and
            // 0x36.
            rcon = n >= 16 && n % 16 == 3 ? multiply(rcon, 2) : rcon;
        }
        // ShiftRows as an index map on a column-major state: the byte at column c, row r comes
        // from column c+r mod 4, so index 1 maps to 5.
        IntUnaryOperator shifted = n -> (n + 4 * (n % 4)) % 16;
        // A nibble XOR table: the high and low nibble of the index, XORed.
        IntUnaryOperator xor = i -> (i >> 4 ^ i) & 15;
        // D and J with no encodings: index (input byte << 12 | value << 4 | position) yields the
        // value only where the position equals the input byte, the byte cast dropping the rest, so
        // 0x3A53 gives 0xA5.
        IntUnaryOperator identityState = i -> i >> 12 == (i & 15) ? i >> 4 : 0;
        // Zeros for the first 48 bytes, then 0 to 255 repeated 512 times.
        TableRecord record = TableLoader.parseRecords(buffer(131120, i -> i < 48 ? 0 : i - 48));
        byte[][][][] c = TableFactory.createTableC();
        // i >> 8 is the state byte and i & 255 its value; 144 = 16·9 starts round key 9.
        TableLoader.fillTableC(buffer(4096, i -> SBOX[i & 255 ^ roundKeys[144 + shifted.applyAsInt(i >> 8)]]), c);
        byte[][][][] d = TableFactory.createTableD();
        TableLoader.fillTableD(buffer(65536, identityState), d);
        byte[][][][][] e = TableFactory.createTableE();
        TableLoader.fillTableE(buffer(61440, xor), e);
        byte[][][][][] f = TableFactory.createTableF();
        // i >> 14 is the round, i >> 10 & 15 the state byte, i >> 2 & 255 the value and i & 3 the
        // output row; {2,3,1,1}[(input row − output row) & 3] is the MixColumns factor, so input
        // row 1 to output row 0 takes 3.
        TableLoader.fillTableF(buffer(147456, i -> multiply(new int[]{2, 3, 1, 1}[(i >> 10) - (i & 3) & 3],
                SBOX[i >> 2 & 255 ^ roundKeys[16 * (i >> 14) + shifted.applyAsInt(i >> 10 & 15)]])), f);
        byte[][][][][][] g = TableFactory.createTableG();
        TableLoader.fillTableG(buffer(110592, xor), g);
        byte[][][][][] h = TableFactory.createTableH();
        // Each value goes only to the output row equal to its own row.
        TableLoader.fillTableH(buffer(147456, i -> (i >> 10 & 3) == (i & 3) ? i >> 2 : 0), h);
        byte[][][][][][] iTable = TableFactory.createTableI();
        TableLoader.fillTableI(buffer(110592, xor), iTable);
        byte[][][][] j = TableFactory.createTableJ();
        TableLoader.fillTableJ(buffer(65536, identityState), j);
        byte[][][][][] k = TableFactory.createTableK();
        TableLoader.fillTableK(buffer(61440, xor), k);
        byte[][][][] l = TableFactory.createTableL();
        // 160 = 16·10 starts round key 10, XORed into each byte with no S-box.
        TableLoader.fillTableL(buffer(4096, i -> i ^ roundKeys[160 + (i >> 8)]), l);

        // The example input and key of the FIPS-197 appendix.
        byte[] block = ByteUtils.fromHex("3243F6A8885A308D313198A2E0370734");
        assertArrayEquals(ByteUtils.encrypt((byte) 3, (byte) 1, key, null, block).getOutput(),
                ByteUtils.transform(record, c, d, e, f, g, h, iTable, j, k, record, l, block).getOutput());
    }

    @Test
    public void aStaticVectorInTableModeActivates() {
        // The true argument gives a static vector flagged for table mode; activation and a code
        // must then work as in the plain case.
        TokenServer server = new TokenServer(true);
        byte[][] token = activate(server, "", false);
        String code = OperationFacade.computeOtpText(token[0], token[1], null, NOW, 1, FINGERPRINT).getResponse();
        assertTrue(server.accepts(SERIAL, 1, NOW, code, null));
    }
}
