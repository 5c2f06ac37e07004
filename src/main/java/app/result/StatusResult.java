/*
 * Takes a status as return code together with data bytes; it never carries an exception.
 */
package app.result;

public final class StatusResult extends BaseResult {

    private byte[] data;

    public StatusResult(int status, byte[] data) {
        super(status, null);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
