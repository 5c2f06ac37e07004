package table;

import app.table.TableRecord;

public final class TableLoader {

    public static TableRecord parseRecords(byte[] buffer) {
        throw new UnsupportedOperationException();
    }

    public static void fillTableC(byte[] buffer, byte[][][][] table) {
        throw new UnsupportedOperationException();
    }

    public static void fillTableD(byte[] buffer, byte[][][][] table) {
        throw new UnsupportedOperationException();
    }

    public static void fillTableE(byte[] buffer, byte[][][][][] table) {
        throw new UnsupportedOperationException();
    }

    public static void fillTableF(byte[] buffer, byte[][][][][] table) {
        throw new UnsupportedOperationException();
    }

    public static void fillTableG(byte[] buffer, byte[][][][][][] table) {
        throw new UnsupportedOperationException();
    }

    public static void fillTableH(byte[] buffer, byte[][][][][] table) {
        throw new UnsupportedOperationException();
    }

    public static void fillTableI(byte[] buffer, byte[][][][][][] table) {
        throw new UnsupportedOperationException();
    }

    public static void fillTableJ(byte[] buffer, byte[][][][] table) {
        throw new UnsupportedOperationException();
    }

    public static void fillTableK(byte[] buffer, byte[][][][][] table) {
        throw new UnsupportedOperationException();
    }

    public static void fillTableL(byte[] buffer, byte[][][][] table) {
        throw new UnsupportedOperationException();
    }
}
