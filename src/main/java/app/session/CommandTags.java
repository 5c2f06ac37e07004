/*
 * Holds six one-byte tag constants, in checksum and payload pairs for the primary, secondary and
 * request groups.
 */
package app.session;

public abstract class CommandTags {

    public static final byte[] primaryChecksumTag = {-96};
    public static final byte[] primaryPayloadTag = {-95};
    public static final byte[] secondaryChecksumTag = {-80};
    public static final byte[] secondaryPayloadTag = {-79};
    public static final byte[] requestPayloadTag = {-78};
    public static final byte[] requestChecksumTag = {-77};
}
