package table;

public final class TableFactory {

    public static byte[][][][] createTableC() {
        throw new UnsupportedOperationException();
    }

    public static byte[][][][] createTableD() {
        throw new UnsupportedOperationException();
    }

    public static byte[][][][][] createTableE() {
        throw new UnsupportedOperationException();
    }

    public static byte[][][][][] createTableF() {
        throw new UnsupportedOperationException();
    }

    public static byte[][][][][][] createTableG() {
        throw new UnsupportedOperationException();
    }

    public static byte[][][][][] createTableH() {
        throw new UnsupportedOperationException();
    }

    public static byte[][][][][][] createTableI() {
        throw new UnsupportedOperationException();
    }

    public static byte[][][][] createTableJ() {
        throw new UnsupportedOperationException();
    }

    public static byte[][][][][] createTableK() {
        throw new UnsupportedOperationException();
    }

    public static byte[][][][] createTableL() {
        throw new UnsupportedOperationException();
    }
}
