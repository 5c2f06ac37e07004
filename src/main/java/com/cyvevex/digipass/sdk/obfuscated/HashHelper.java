/*
 * Package-private helper used with MessageCipher during activation. It builds the activation key,
 * MACs the slot's buffer with it, and wipes the key before returning the truncated MAC.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import app.session.SessionState;
import app.util.ByteUtils;

import java.util.Arrays;

final class HashHelper {

    private HashHelper() {
    }

    /**
     * The first 4 bytes of the CMAC, under the activation session key, of the slot's last MAC: what
     * the checksum of activation message 2 must be.
     */
    static byte[] hash(SessionState session, NumberEncoder slot, String fingerprint, boolean flag) throws Exception {
        byte[] key = MessageCipher.activationKey(session, fingerprint);
        // If the MAC fails its output is null, and copyOf below then throws.
        byte[] mac = ByteUtils.mac((byte) 3, slot.firstBuffer, key).getOutput();
        ByteUtils.clear(key);
        return Arrays.copyOf(mac, 4);
    }
}
