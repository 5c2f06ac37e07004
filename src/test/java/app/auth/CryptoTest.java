/*
 * Checks OperationFacade's digest and block cipher calls against standard vectors, its error codes
 * for a bad algorithm, mode, key or input size, and that a message written by RecordProcessor
 * reads back through loadLicense with every field intact.
 */
package app.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.record.RecordData;
import app.result.LicenseInfo;
import app.session.OtpContext;
import app.util.ByteUtils;
import org.junit.Test;
import records.RecordProcessor;

/**
 * Hash, encrypt, decrypt, read a server message.
 */
public class CryptoTest {

    private static final byte[] AES_KEY = ByteUtils.fromHex("00CF3BA3E3CC6CC2887CA4115725F521");
    private static final byte[] PLAIN = ByteUtils.fromHex("00112233445566778899AABBCCDDEEFF");

    @Test
    public void hashesWithSha256() {
        // The expected value is the SHA-256 digest of "abc", so algorithm code 3 selects SHA-256
        // for wrapStatus.
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD",
                ByteUtils.toHexString(OperationFacade.wrapStatus((byte) 3, "abc".getBytes()).getData()));
    }

    @Test
    public void encryptsTheFips197VectorAndDecryptsItBack() {
        // Algorithm 3 with mode 1 and no fourth argument encrypts the 16-byte block under the
        // 16-byte key; performOperationAlt undoes it with the same arguments.
        byte[] cipherText = OperationFacade.performOperation((byte) 3, (byte) 1, AES_KEY, null, PLAIN).getData();
        assertEquals("69C4E0D86A7B0430D8CDB78070B4C55A", ByteUtils.toHexString(cipherText));
        assertArrayEquals(PLAIN, OperationFacade.performOperationAlt((byte) 3, (byte) 1, AES_KEY, null, cipherText).getData());
    }

    @Test
    public void refusesBadCipherInput() {
        // Unknown algorithm 9 gives -4051 and an empty input -4055.
        assertEquals(-4051, OperationFacade.wrapStatus((byte) 9, PLAIN).getReturnCode());
        assertEquals(-4055, OperationFacade.wrapStatus((byte) 3, new byte[0]).getReturnCode());
        // Mode 5 is refused with -4052, a 15-byte key with -4054, a 15-byte input to decrypt in
        // mode 2 with -4056, and an 8-byte fourth argument in mode 2 with -4059.
        assertEquals(-4052, OperationFacade.performOperation((byte) 3, (byte) 5, AES_KEY, null, PLAIN).getReturnCode());
        assertEquals(-4054, OperationFacade.performOperation((byte) 3, (byte) 1, new byte[15], null, PLAIN).getReturnCode());
        assertEquals(-4056, OperationFacade.performOperationAlt((byte) 3, (byte) 2, AES_KEY, null, new byte[15]).getReturnCode());
        assertEquals(-4059, OperationFacade.performOperation((byte) 3, (byte) 2, AES_KEY, new byte[8], PLAIN).getReturnCode());
    }

    @Test
    public void readsAMessageBack() {
        RecordData written = new RecordData();
        written.operation = 2;
        written.mode = 1;
        written.encrypted = true;
        written.userId = "SERIAL01";
        written.nonce = "0102030405060708";
        written.payload = "CAFE";
        written.challenge = "1112131415161718";
        // The hex reads 02, the status byte, 01, 01, length 08, SERIAL01 in ASCII, the nonce,
        // 0002, CAFE, then the challenge.
        String message = RecordProcessor.process(written).getOutput();

        LicenseInfo read = OperationFacade.loadLicense(message);
        OtpContext context = read.getContext();
        assertEquals(0, read.getReturnCode());
        assertEquals(2, context.operation);
        assertEquals(1, context.mode);
        assertEquals(true, context.encrypted);
        assertEquals("SERIAL01", context.userId);
        assertEquals("0102030405060708", context.nonce);
        assertEquals("CAFE", context.payload);
        assertEquals("1112131415161718", context.challenge);
        // The signature is the whole message hex as read, not a field inside it.
        assertEquals(message, context.signature);
    }

    @Test
    public void refusesBadMessages() {
        // An empty string gives -4067, the non-hex "02XY" -4068, and "0200010008" -4069, as it
        // claims an 8-byte user id but stops after five bytes.
        assertEquals(-4067, OperationFacade.loadLicense("").getReturnCode());
        assertEquals(-4068, OperationFacade.loadLicense("02XY").getReturnCode());
        assertEquals(-4069, OperationFacade.loadLicense("0200010008").getReturnCode());
    }
}
