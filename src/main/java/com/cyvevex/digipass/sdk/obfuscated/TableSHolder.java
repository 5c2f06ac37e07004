/*
 * Gives table K four parts like E, since TableFactory makes both 15·4·4·16·16 = 61440 bytes; each
 * part is a separate nested class.
 */
package com.cyvevex.digipass.sdk.obfuscated;

/**
 * Placeholder for table K of table mode (see TableHolder): the vendor's table data can't be
 * had, so each part is blank.
 */
final class TableSHolder {

    static final class TableSPart1 { static final String data = ""; }
    static final class TableSPart2 { static final String data = ""; }
    static final class TableSPart3 { static final String data = ""; }
    static final class TableSPart4 { static final String data = ""; }
}
