/*
 * Splits one table-mode table across four nested classes, each holding one package-private string
 * constant. The parts are numbered 1 to 4 and declared in that order.
 */
package com.cyvevex.digipass.sdk.obfuscated;

/**
 * Placeholder for table D of table mode (see TableHolder): the vendor's table data can't be
 * had, so each part is blank.
 */
final class TableMHolder {

    static final class TableMPart1 { static final String data = ""; }
    static final class TableMPart2 { static final String data = ""; }
    static final class TableMPart3 { static final String data = ""; }
    static final class TableMPart4 { static final String data = ""; }
}
