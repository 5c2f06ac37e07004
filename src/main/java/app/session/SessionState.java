package app.session;

import app.crypto.ByteUtils;
import com.cyvevex.digipass.sdk.obfuscated.e_2;
import com.cyvevex.digipass.sdk.obfuscated.j_2;
import com.cyvevex.digipass.sdk.obfuscated.k_2;

/**
 * Fields are public and are read and cleared directly by wipeSecrets and the mode checks.
 */
public final class SessionState {

    public k_2 sessionInfo = new k_2();
    public j_2 sessionKeys = new j_2();
    private e_2[] slots;
    public int slotCount;
    public e_2 defaultSlot = new e_2();

    public SessionState() {
        // Fixed capacity of eight. Only the first slotCount entries are ever read.
        this.slots = new e_2[8];
    }

    public final e_2 findSlot(int typeCode) {
        // Type code 100 always refers to the default slot.
        if (typeCode == 100) {
            return defaultSlot;
        }
        // A null result means no slot in use has that type code.
        for (int i = 0; i < slotCount; i++) {
            if (slots[i].c == typeCode) {
                return slots[i];
            }
        }
        return null;
    }

    public final void wipeSecrets() {
        // Clears buffers in both sessionKeys and sessionInfo. The objects themselves stay in
        // place.
        ByteUtils.clear(sessionKeys.g);
        ByteUtils.clear(sessionKeys.h);
        ByteUtils.clear(sessionKeys.i);
        ByteUtils.clear(sessionKeys.j);
        ByteUtils.clear(sessionInfo.c);
        ByteUtils.clear(sessionKeys.p);
        ByteUtils.clear(sessionKeys.q);
        ByteUtils.clear(sessionKeys.s);
        ByteUtils.clear(sessionKeys.t);
    }

    public final boolean isModeOne() {
        return sessionKeys.c == 1;
    }

    public final boolean isModeZero() {
        return sessionKeys.c == 0;
    }

    public final boolean isModeOneOrThree() {
        // True for mode 1 or 3, so isModeOne implies this.
        return sessionKeys.c == 1 || sessionKeys.c == 3;
    }

    public final boolean hasActiveSlot() {
        for (int i = 0; i < slotCount; i++) {
            if (slots[i].f) {
                return true;
            }
        }
        return false;
    }

    public final e_2[] getSlots() {
        // Returns the backing array itself, including entries past slotCount.
        return slots;
    }
}
