/*
 * Computes AES-CMAC over a whole message: compute encrypts a zero block to get the first subkey,
 * doubles it once more when the last block is short, pads and masks that last block, and then
 * chains every block through AES from a zero state.
 */
package padding;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CMAC (NIST SP 800-38B) over whole messages, and its padding of a last block.
 */
public final class CmacState {

    /**
     * Marks the end of the data in a zeroed block: 0x80 at len when the block is not full.
     */
    public void pad(byte[] block, int len) {
        if (len < 16) {
            // A full last block gets no marker; compute masks that case with the first subkey
            // instead.
            block[len] = (byte) 0x80;
        }
    }

    public byte[] compute(byte[] key, byte[] data) throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] subkey = shift(aes.doFinal(new byte[16]));
        // An empty message still makes one block: length 0 gives blocks 1 and lastLength 0, so the
        // last block is 0x80 then zeros; 40 bytes give blocks 3 and lastLength 8.
        int blocks = Math.max(1, (data.length + 15) / 16);
        int lastLength = data.length - 16 * (blocks - 1);
        if (lastLength < 16) {
            subkey = shift(subkey);
        }
        byte[] last = new byte[16];
        System.arraycopy(data, 16 * (blocks - 1), last, 0, lastLength);
        pad(last, lastLength);
        byte[] state = new byte[16];
        for (int block = 0; block < blocks; block++) {
            for (int i = 0; i < 16; i++) {
                // Earlier blocks enter raw; only the last is XORed with the subkey.
                state[i] ^= block < blocks - 1 ? data[16 * block + i] : (byte) (last[i] ^ subkey[i]);
            }
            state = aes.doFinal(state);
        }
        return state;
    }

    /**
     * Doubles a block in GF(2^128), as the subkeys are made.
     */
    private static byte[] shift(byte[] block) {
        byte[] result = new byte[16];
        for (int i = 0; i < 16; i++) {
            result[i] = (byte) (block[i] << 1 | (i < 15 ? (block[i + 1] & 255) >> 7 : 0));
        }
        // A set top bit of byte 0 shifts out of the field, so 0x87 is folded into the low byte.
        if (block[0] < 0) {
            result[15] ^= (byte) 0x87;
        }
        return result;
    }
}
