/*
 * Splits table F's data over eight nested classes, the same count as H, since TableFactory makes
 * both 9·4·4·256·4 = 147456 bytes.
 */
package com.cyvevex.digipass.sdk.obfuscated;

/**
 * Placeholder for table F of table mode (see TableHolder): the vendor's table data can't be
 * had, so each part is blank.
 */
final class TableQHolder {

    /**
     * Each data field is a constant String, which Java copies into every class that reads it, so
     * changing a part means rebuilding its readers too.
     */
    static final class TableQPart1 { static final String data = ""; }
    static final class TableQPart2 { static final String data = ""; }
    static final class TableQPart3 { static final String data = ""; }
    static final class TableQPart4 { static final String data = ""; }
    static final class TableQPart5 { static final String data = ""; }
    static final class TableQPart6 { static final String data = ""; }
    static final class TableQPart7 { static final String data = ""; }
    static final class TableQPart8 { static final String data = ""; }
}
