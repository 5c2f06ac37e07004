/*
 * Holds one package-private string constant for table mode and has no behaviour.
 */
package com.cyvevex.digipass.sdk.obfuscated;

/**
 * Placeholder for table C of table mode (see TableHolder): the vendor's table data can't be had,
 * so it is blank.
 */
final class TableLHolder {

    static final String data = "";
}
