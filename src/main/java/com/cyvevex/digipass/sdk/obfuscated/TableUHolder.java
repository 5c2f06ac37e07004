/*
 * Keeps table G in six parts like I, as both XOR tables over four columns are 110592 bytes; each
 * part is read through its nested class's data field.
 */
package com.cyvevex.digipass.sdk.obfuscated;

/**
 * Placeholder for table G of table mode (see TableHolder): the vendor's table data can't be
 * had, so each part is blank.
 */
final class TableUHolder {

    static final class TableUPart1 { static final String data = ""; }
    static final class TableUPart2 { static final String data = ""; }
    static final class TableUPart3 { static final String data = ""; }
    static final class TableUPart4 { static final String data = ""; }
    static final class TableUPart5 { static final String data = ""; }
    static final class TableUPart6 { static final String data = ""; }
}
