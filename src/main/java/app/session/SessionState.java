/*
 * Keeps a session's SessionInfo and SessionKeys objects, plus an eight-entry NumberEncoder array
 * whose first slotCount entries are searched by type or by enabled flag. The mode checks read
 * sessionData.state, and wipeSecrets clears key buffers without replacing any object.
 */
package app.session;

import app.util.ByteUtils;
import com.cyvevex.digipass.sdk.obfuscated.NumberEncoder;
import com.cyvevex.digipass.sdk.obfuscated.SessionInfo;
import com.cyvevex.digipass.sdk.obfuscated.SessionKeys;

public final class SessionState {

    public SessionInfo cryptoState = new SessionInfo();
    public SessionKeys sessionData = new SessionKeys();
    private NumberEncoder[] slots;
    /**
     * Only the first slotCount entries are read. It must stay within 0 to 8 and those entries must
     * be non-null, or the loops throw.
     */
    public int slotCount;
    public NumberEncoder defaultSlot = new NumberEncoder();

    public SessionState() {
        this.slots = new NumberEncoder[8];
    }

    /**
     * Returns null when no slot in range has the type. A slot of type 100 is never found, since
     * 100 returns defaultSlot first.
     */
    public final NumberEncoder findSlot(int typeCode) {
        // Type code 100 always refers to the default slot.
        if (typeCode == 100) {
            return defaultSlot;
        }
        for (int i = 0; i < slotCount; i++) {
            if (slots[i].type == typeCode) {
                return slots[i];
            }
        }
        return null;
    }

    public final void wipeSecrets() {
        // Clears buffers in both sessionData and cryptoState. The objects themselves stay in
        // place.
        ByteUtils.clear(sessionData.sessionKey);
        ByteUtils.clear(sessionData.encryptedSessionKey);
        ByteUtils.clear(sessionData.tokenKey);
        ByteUtils.clear(sessionData.encryptedTokenKey);
        ByteUtils.clear(cryptoState.encryptedKey);
        ByteUtils.clear(sessionData.channelKey);
        ByteUtils.clear(sessionData.encryptedChannelKey);
    }

    public final boolean isModeOne() {
        return sessionData.state == 1;
    }

    public final boolean isModeZero() {
        return sessionData.state == 0;
    }

    public final boolean isModeOneOrThree() {
        return sessionData.state == 1 || sessionData.state == 3;
    }

    public final boolean hasActiveSlot() {
        for (int i = 0; i < slotCount; i++) {
            if (slots[i].enabled) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the array itself, so a slot filled through it counts only once slotCount is raised.
     */
    public final NumberEncoder[] getSlots() {
        return slots;
    }
}
