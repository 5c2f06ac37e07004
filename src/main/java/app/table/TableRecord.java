package app.table;

/**
 * A table record of table mode, parsed from 131,120 bytes: 48 bytes of masks, then 512 maps of
 * 256 bytes. ByteUtils.transform XORs mask m into state byte m % 16, then puts state byte m % 16
 * through map m, in that order.
 */
public final class TableRecord {

    public final byte[] masks = new byte[48];
    public final byte[][] maps = new byte[512][256];
}
