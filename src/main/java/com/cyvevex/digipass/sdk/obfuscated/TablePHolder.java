/*
 * Holds one table's data as eight string constants, each in its own nested class numbered 1 to 8;
 * eight parts go with H's 147456 bytes in TableFactory, while the 61440-byte E and K get four.
 */
package com.cyvevex.digipass.sdk.obfuscated;

/**
 * Placeholder for table H of table mode (see TableHolder): the vendor's table data can't be
 * had, so each part is blank.
 */
final class TablePHolder {

    static final class TablePPart1 { static final String data = ""; }
    static final class TablePPart2 { static final String data = ""; }
    static final class TablePPart3 { static final String data = ""; }
    static final class TablePPart4 { static final String data = ""; }
    static final class TablePPart5 { static final String data = ""; }
    static final class TablePPart6 { static final String data = ""; }
    static final class TablePPart7 { static final String data = ""; }
    static final class TablePPart8 { static final String data = ""; }
}
