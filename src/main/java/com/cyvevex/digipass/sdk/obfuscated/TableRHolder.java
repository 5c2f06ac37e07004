/*
 * Spreads table E's data over four nested classes, half the count of F and H, as E's 15·4·4·16·16
 * = 61440 bytes are well under their 147456.
 */
package com.cyvevex.digipass.sdk.obfuscated;

/**
 * Placeholder for table E of table mode (see TableHolder): the vendor's table data can't be
 * had, so each part is blank.
 */
final class TableRHolder {

    static final class TableRPart1 { static final String data = ""; }
    static final class TableRPart2 { static final String data = ""; }
    static final class TableRPart3 { static final String data = ""; }
    static final class TableRPart4 { static final String data = ""; }
}
