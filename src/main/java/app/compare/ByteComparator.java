/*
 * Wraps MessageDigest.isEqual so that checksums and codes are compared through one call.
 */
package app.compare;

import java.security.MessageDigest;

public final class ByteComparator {

    private ByteComparator() {
    }

    /**
     * Compares in time that does not depend on where the arrays differ.
     */
    public static boolean matches(byte[] first, byte[] second) {
        return MessageDigest.isEqual(first, second);
    }
}
