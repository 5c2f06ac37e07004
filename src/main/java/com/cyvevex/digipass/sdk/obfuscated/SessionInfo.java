/*
 * Plain mutable record of what the static vector gives a session, with public fields that callers
 * set and read directly and no behaviour of its own; each nested class keeps one string constant
 * for table mode.
 */
package com.cyvevex.digipass.sdk.obfuscated;

/**
 * What the static vector gives a session. The nested parts hold the first table record of table
 * mode (see TableHolder): the vendor's table data can't be had, so each part is a blank
 * placeholder.
 */
public final class SessionInfo {

    public boolean active;
    public boolean tableMode;
    public byte[] encryptedKey;
    public String userId;
    public byte keyVersion;

    static final class TableKPart1 { static final String data = ""; }
    static final class TableKPart2 { static final String data = ""; }
    static final class TableKPart3 { static final String data = ""; }
    static final class TableKPart4 { static final String data = ""; }
    static final class TableKPart5 { static final String data = ""; }
    static final class TableKPart6 { static final String data = ""; }
    static final class TableKPart7 { static final String data = ""; }
}
