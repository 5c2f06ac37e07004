/*
 * Carries the outcome of ByteUtils.parse: a return code and, only on success, the parsed
 * RecordData.
 */
package app.parse;

import app.record.RecordData;
import app.result.BaseResult;

public final class ParseResult extends BaseResult {

    private RecordData record;

    /**
     * Failure form: the record stays null.
     */
    public ParseResult(int returnCode) {
        super(returnCode, null);
    }

    public ParseResult(int returnCode, RecordData record, Exception exception) {
        super(returnCode, exception);
        this.record = record;
    }

    public RecordData getRecord() {
        return record;
    }
}
