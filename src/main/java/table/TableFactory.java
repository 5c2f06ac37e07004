/*
 * Allocates ten fresh, zero-filled table arrays, one method per table; TableLoader then copies a
 * flat buffer into each in index order, so an array's total byte count is the buffer length it
 * takes.
 */
package table;

/**
 * Makes the tables of table mode with the sizes of the buffers that TableHolder fills; the sizes of
 * C and L are chosen here.
 */
public final class TableFactory {

    private TableFactory() {
    }

    /**
     * The last round: round key 9, then the S-box, for each state byte [column][row] by its high
     * and low nibble (round keys counted from 0).
     */
    public static byte[][][][] createTableC() {
        // 4·4·16·16 = 4096 bytes; the last two indexes split one state byte into its high and low
        // nibble.
        return new byte[4][4][16][16];
    }

    /**
     * The input mixing: for each input byte and its value, a state [column][row].
     */
    public static byte[][][][] createTableD() {
        // 16·256·4·4 = 65536 bytes, so the flat index moves 4096 per input byte and 16 per value.
        return new byte[16][256][4][4];
    }

    /**
     * XORs the 16 states of D: for each of 15 levels and each state byte, a table of nibbles.
     */
    public static byte[][][][][] createTableE() {
        // 61440 bytes; 15 levels because folding 16 states together takes 15 XORs.
        return new byte[15][4][4][16][16];
    }

    /**
     * Nine rounds: round key r, the S-box and MixColumns, for each [round r][column][row] and value,
     * a column.
     */
    public static byte[][][][][] createTableF() {
        // 147456 bytes, 16384 per round.
        return new byte[9][4][4][256][4];
    }

    /**
     * XORs the 4 columns of F: for each [round][column][row] and each of 3 levels, a table of nibbles.
     */
    public static byte[][][][][][] createTableG() {
        // 110592 bytes; three levels fold four columns into one.
        return new byte[9][4][4][3][16][16];
    }

    /**
     * Nine rounds: the mixing of each [round][column][row] and value into a column.
     */
    public static byte[][][][][] createTableH() {
        return new byte[9][4][4][256][4];
    }

    /**
     * XORs the 4 columns of H, as G does for F.
     */
    public static byte[][][][][][] createTableI() {
        return new byte[9][4][4][3][16][16];
    }

    /**
     * The output mixing, as D.
     */
    public static byte[][][][] createTableJ() {
        // 65536 bytes, laid out as D.
        return new byte[16][256][4][4];
    }

    /**
     * XORs the 16 states of J, as E does for D.
     */
    public static byte[][][][][] createTableK() {
        return new byte[15][4][4][16][16];
    }

    /**
     * Round key 10, for each state byte [column][row] by its high and low nibble.
     */
    public static byte[][][][] createTableL() {
        // 4096 bytes, laid out as C.
        return new byte[4][4][16][16];
    }
}
