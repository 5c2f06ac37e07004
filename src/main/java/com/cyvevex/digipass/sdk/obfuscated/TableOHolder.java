/*
 * Splits one table-mode table across four nested classes, each holding one package-private string
 * constant. The parts are numbered 1 to 4 and declared in that order.
 */
package com.cyvevex.digipass.sdk.obfuscated;

/**
 * Placeholder for table J of table mode (see TableHolder): the vendor's table data can't be
 * had, so each part is blank.
 */
final class TableOHolder {

    static final class TableOPart1 { static final String data = ""; }
    static final class TableOPart2 { static final String data = ""; }
    static final class TableOPart3 { static final String data = ""; }
    static final class TableOPart4 { static final String data = ""; }
}
