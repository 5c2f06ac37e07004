/*
 * Plain mutable record of a token's per-device state, filled in from the dynamic vector and by
 * activation; each plain key sits beside its encrypted form.
 */
package com.cyvevex.digipass.sdk.obfuscated;

/**
 * The token's state and keys. Only encryptedSessionKey, encryptedTokenKey and encryptedChannelKey
 * are kept in the dynamic vector; the plain keys are wiped after use. The nested parts hold the second
 * table record of table mode (see TableHolder): the vendor's table data can't be had, so each part
 * is a blank placeholder.
 */
public final class SessionKeys {

    /**
     * 0 new, 4 waiting for activation message 2, 1 activated.
     */
    public int state;
    public byte platform;
    public byte recordType;
    public byte slot;
    public byte keyVersion;
    /**
     * Set when activation finishes, together with state 1.
     */
    public boolean activated;
    /**
     * True only when a secure-channel code was given at activation, so the channel key pair
     * exists.
     */
    public boolean hasExtended;
    /**
     * Set at activation when a password was given; mac then refuses an empty password with -4022.
     */
    public boolean requiresSignature;
    public byte[] sessionKey;
    public byte[] encryptedSessionKey;
    /**
     * Set in plain form during activation; mac decrypts its own local copy from encryptedTokenKey
     * instead of reading this field.
     */
    public byte[] tokenKey;
    public byte[] encryptedTokenKey;
    public byte[] channelKey;
    /**
     * Encrypted under the fingerprint key alone, without the password.
     */
    public byte[] encryptedChannelKey;

    static final class TableJPart1 { static final String data = ""; }
    static final class TableJPart2 { static final String data = ""; }
    static final class TableJPart3 { static final String data = ""; }
    static final class TableJPart4 { static final String data = ""; }
    static final class TableJPart5 { static final String data = ""; }
    static final class TableJPart6 { static final String data = ""; }
    static final class TableJPart7 { static final String data = ""; }
}
