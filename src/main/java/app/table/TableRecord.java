package app.table;

public final class TableRecord {
}
