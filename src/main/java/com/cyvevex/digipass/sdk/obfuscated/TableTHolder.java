package com.cyvevex.digipass.sdk.obfuscated;

/**
 * Placeholder for table I of table mode (see TableHolder): the vendor's table data can't be
 * had, so each part is blank.
 */
final class TableTHolder {

    static final class TableTPart1 { static final String data = ""; }
    static final class TableTPart2 { static final String data = ""; }
    static final class TableTPart3 { static final String data = ""; }
    static final class TableTPart4 { static final String data = ""; }
    static final class TableTPart5 { static final String data = ""; }
    static final class TableTPart6 { static final String data = ""; }
}
