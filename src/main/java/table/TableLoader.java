/*
 * Copies flat byte buffers into nested table arrays: each public method hands its buffer and array
 * to fill, which walks the array depth-first and writes its leaf byte rows in turn, so each buffer
 * index maps to exactly one array cell. parseRecords reads two arrays of one TableRecord from a
 * single buffer.
 */
package table;

import app.table.TableRecord;

/**
 * Fills the tables of table mode from their buffers, in index order; a shorter buffer leaves the
 * rest of its table zero.
 */
public final class TableLoader {

    private TableLoader() {
    }

    public static TableRecord parseRecords(byte[] buffer) {
        TableRecord record = new TableRecord();
        fill(buffer, record.masks, 0);
        fill(buffer, record.maps, record.masks.length);
        return record;
    }

    public static void fillTableC(byte[] buffer, byte[][][][] table) {
        // For C of [4][4][16][16], cell [a][b][x][y] takes buffer index 1024a + 256b + 16x + y.
        fill(buffer, table, 0);
    }

    public static void fillTableD(byte[] buffer, byte[][][][] table) {
        fill(buffer, table, 0);
    }

    public static void fillTableE(byte[] buffer, byte[][][][][] table) {
        fill(buffer, table, 0);
    }

    public static void fillTableF(byte[] buffer, byte[][][][][] table) {
        fill(buffer, table, 0);
    }

    public static void fillTableG(byte[] buffer, byte[][][][][][] table) {
        fill(buffer, table, 0);
    }

    public static void fillTableH(byte[] buffer, byte[][][][][] table) {
        fill(buffer, table, 0);
    }

    public static void fillTableI(byte[] buffer, byte[][][][][][] table) {
        fill(buffer, table, 0);
    }

    public static void fillTableJ(byte[] buffer, byte[][][][] table) {
        fill(buffer, table, 0);
    }

    public static void fillTableK(byte[] buffer, byte[][][][][] table) {
        fill(buffer, table, 0);
    }

    public static void fillTableL(byte[] buffer, byte[][][][] table) {
        fill(buffer, table, 0);
    }

    /**
     * Copies the buffer from offset into the arrays of table in index order; returns the offset
     * after them.
     */
    private static int fill(byte[] buffer, Object table, int offset) {
        if (table instanceof byte[]) {
            byte[] row = (byte[]) table;
            // Past the buffer's end nothing is copied, yet the offset still grows by the row
            // length; a 4000-byte buffer for C leaves C[3][3][10..15] as they were. A null buffer
            // throws NullPointerException at the first row.
            if (offset < buffer.length) {
                System.arraycopy(buffer, offset, row, 0, Math.min(row.length, buffer.length - offset));
            }
            return offset + row.length;
        }
        // Anything other than byte[] must be an Object[] of deeper arrays, or the cast throws
        // ClassCastException.
        for (Object part : (Object[]) table) {
            offset = fill(buffer, part, offset);
        }
        return offset;
    }
}
