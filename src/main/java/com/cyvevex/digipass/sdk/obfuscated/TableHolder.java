package com.cyvevex.digipass.sdk.obfuscated;

import app.table.TableRecord;
import app.util.ByteUtils;

// Each table is assembled from its stored parts on first use and cached afterwards
public final class TableHolder {
    /**
     * Null means not built yet. Nothing clears these fields, so a built table is kept for the life
     * of the class. They are read and written without locking, so concurrent first calls may each
     * build their own table.
     */
    private static TableRecord primaryTable;
    private static TableRecord secondaryTable;
    private static byte[][][][] cachedTableC;
    private static byte[][][][] cachedTableD;
    private static byte[][][][][] cachedTableE;
    private static byte[][][][][] cachedTableF;
    private static byte[][][][][][] cachedTableG;
    private static byte[][][][][] cachedTableH;
    private static byte[][][][][][] cachedTableI;
    private static byte[][][][] cachedTableJ;
    private static byte[][][][][] cachedTableK;
    private static byte[][][][] cachedTableL;

    public static TableRecord loadPrimaryTables() {
        if (primaryTable == null) {
            // Parts are concatenated in the order listed, each at the offset advanced by the
            // previous call's return value, so reordering them changes the parsed records. The
            // buffer must hold the sum of all seven parts.
            byte[] buffer = new byte[131120];
            int offset = 0;
            offset += ByteUtils.copyTableInto(SessionInfo.TableKPart1.data, buffer, offset);
            offset += ByteUtils.copyTableInto(SessionInfo.TableKPart2.data, buffer, offset);
            offset += ByteUtils.copyTableInto(SessionInfo.TableKPart3.data, buffer, offset);
            offset += ByteUtils.copyTableInto(SessionInfo.TableKPart4.data, buffer, offset);
            offset += ByteUtils.copyTableInto(SessionInfo.TableKPart5.data, buffer, offset);
            offset += ByteUtils.copyTableInto(SessionInfo.TableKPart6.data, buffer, offset);
            // The last return value is dropped because no part follows.
            ByteUtils.copyTableInto(SessionInfo.TableKPart7.data, buffer, offset);
            // primaryTable is assigned only after parseRecords returns, so a failure leaves it
            // null and the next call rebuilds from scratch.
            primaryTable = table.TableLoader.parseRecords(buffer);
        }
        return primaryTable;
    }

    public static TableRecord loadSecondaryTables() {
        if (secondaryTable == null) {
            // Same buffer size and part count as loadPrimaryTables, but built from SessionKeys
            // instead of SessionInfo.
            byte[] buffer = new byte[131120];
            int offset = 0;
            offset += ByteUtils.copyTableInto(SessionKeys.TableJPart1.data, buffer, offset);
            offset += ByteUtils.copyTableInto(SessionKeys.TableJPart2.data, buffer, offset);
            offset += ByteUtils.copyTableInto(SessionKeys.TableJPart3.data, buffer, offset);
            offset += ByteUtils.copyTableInto(SessionKeys.TableJPart4.data, buffer, offset);
            offset += ByteUtils.copyTableInto(SessionKeys.TableJPart5.data, buffer, offset);
            offset += ByteUtils.copyTableInto(SessionKeys.TableJPart6.data, buffer, offset);
            ByteUtils.copyTableInto(SessionKeys.TableJPart7.data, buffer, offset);
            secondaryTable = table.TableLoader.parseRecords(buffer);
        }
        return secondaryTable;
    }

    public static byte[][][][] getTableC() {
        if (cachedTableC == null) {
            // Arguments are evaluated before the call, so cachedTableC already holds the empty
            // table when fillTableC runs; if filling throws, later calls return the partly filled
            // table.
            table.TableLoader.fillTableC(ByteUtils.fromHex(TableLHolder.data), cachedTableC = table.TableFactory.createTableC());
        }
        return cachedTableC;
    }

    public static byte[][][][] getTableD() {
        if (cachedTableD == null) {
            // Same layout as getTableJ: four parts into a 65536-byte buffer.
            byte[] buffer = new byte[65536];
            int offset = 0;
            offset += ByteUtils.copyTableInto(TableMHolder.TableMPart1.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableMHolder.TableMPart2.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableMHolder.TableMPart3.data, buffer, offset);
            ByteUtils.copyTableInto(TableMHolder.TableMPart4.data, buffer, offset);
            // cachedTableD is set before fillTableD runs, so if filling throws, later calls get
            // the table only as far as it was filled.
            cachedTableD = table.TableFactory.createTableD();
            table.TableLoader.fillTableD(buffer, cachedTableD);
        }
        return cachedTableD;
    }

    public static byte[][][][][] getTableE() {
        if (cachedTableE == null) {
            // Matches getTableK: four parts into 61440 bytes.
            byte[] buffer = new byte[61440];
            int offset = 0;
            offset += ByteUtils.copyTableInto(TableRHolder.TableRPart1.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableRHolder.TableRPart2.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableRHolder.TableRPart3.data, buffer, offset);
            ByteUtils.copyTableInto(TableRHolder.TableRPart4.data, buffer, offset);
            cachedTableE = table.TableFactory.createTableE();
            table.TableLoader.fillTableE(buffer, cachedTableE);
        }
        return cachedTableE;
    }

    public static byte[][][][][] getTableF() {
        if (cachedTableF == null) {
            // Matches getTableH: eight parts into 147456 bytes.
            byte[] buffer = new byte[147456];
            int offset = 0;
            offset += ByteUtils.copyTableInto(TableQHolder.TableQPart1.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableQHolder.TableQPart2.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableQHolder.TableQPart3.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableQHolder.TableQPart4.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableQHolder.TableQPart5.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableQHolder.TableQPart6.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableQHolder.TableQPart7.data, buffer, offset);
            ByteUtils.copyTableInto(TableQHolder.TableQPart8.data, buffer, offset);
            // As in getTableD, the field is set before filling, so a failing fill leaves a partial
            // table cached.
            cachedTableF = table.TableFactory.createTableF();
            table.TableLoader.fillTableF(buffer, cachedTableF);
        }
        return cachedTableF;
    }

    public static byte[][][][][][] getTableG() {
        if (cachedTableG == null) {
            // Matches getTableI: six parts into 110592 bytes.
            byte[] buffer = new byte[110592];
            int offset = 0;
            offset += ByteUtils.copyTableInto(TableUHolder.TableUPart1.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableUHolder.TableUPart2.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableUHolder.TableUPart3.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableUHolder.TableUPart4.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableUHolder.TableUPart5.data, buffer, offset);
            ByteUtils.copyTableInto(TableUHolder.TableUPart6.data, buffer, offset);
            cachedTableG = table.TableFactory.createTableG();
            table.TableLoader.fillTableG(buffer, cachedTableG);
        }
        return cachedTableG;
    }

    public static byte[][][][][] getTableH() {
        if (cachedTableH == null) {
            byte[] buffer = new byte[147456];
            int offset = 0;
            offset += ByteUtils.copyTableInto(TablePHolder.TablePPart1.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TablePHolder.TablePPart2.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TablePHolder.TablePPart3.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TablePHolder.TablePPart4.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TablePHolder.TablePPart5.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TablePHolder.TablePPart6.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TablePHolder.TablePPart7.data, buffer, offset);
            ByteUtils.copyTableInto(TablePHolder.TablePPart8.data, buffer, offset);
            cachedTableH = table.TableFactory.createTableH();
            table.TableLoader.fillTableH(buffer, cachedTableH);
        }
        return cachedTableH;
    }

    public static byte[][][][][][] getTableI() {
        if (cachedTableI == null) {
            byte[] buffer = new byte[110592];
            int offset = 0;
            offset += ByteUtils.copyTableInto(TableTHolder.TableTPart1.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableTHolder.TableTPart2.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableTHolder.TableTPart3.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableTHolder.TableTPart4.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableTHolder.TableTPart5.data, buffer, offset);
            ByteUtils.copyTableInto(TableTHolder.TableTPart6.data, buffer, offset);
            cachedTableI = table.TableFactory.createTableI();
            table.TableLoader.fillTableI(buffer, cachedTableI);
        }
        return cachedTableI;
    }

    public static byte[][][][] getTableJ() {
        if (cachedTableJ == null) {
            byte[] buffer = new byte[65536];
            int offset = 0;
            offset += ByteUtils.copyTableInto(TableOHolder.TableOPart1.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableOHolder.TableOPart2.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableOHolder.TableOPart3.data, buffer, offset);
            ByteUtils.copyTableInto(TableOHolder.TableOPart4.data, buffer, offset);
            cachedTableJ = table.TableFactory.createTableJ();
            table.TableLoader.fillTableJ(buffer, cachedTableJ);
        }
        return cachedTableJ;
    }

    public static byte[][][][][] getTableK() {
        if (cachedTableK == null) {
            byte[] buffer = new byte[61440];
            int offset = 0;
            offset += ByteUtils.copyTableInto(TableSHolder.TableSPart1.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableSHolder.TableSPart2.data, buffer, offset);
            offset += ByteUtils.copyTableInto(TableSHolder.TableSPart3.data, buffer, offset);
            ByteUtils.copyTableInto(TableSHolder.TableSPart4.data, buffer, offset);
            cachedTableK = table.TableFactory.createTableK();
            table.TableLoader.fillTableK(buffer, cachedTableK);
        }
        return cachedTableK;
    }

    public static byte[][][][] getTableL() {
        if (cachedTableL == null) {
            // Like getTableC, this table comes from one hex string decoded at once rather than
            // from assembled parts, and the field is set before filling.
            table.TableLoader.fillTableL(ByteUtils.fromHex(TableNHolder.TableNData), cachedTableL = table.TableFactory.createTableL());
        }
        return cachedTableL;
    }
}
