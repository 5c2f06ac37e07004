/*
 * Checked exception carrying an int error code set by the constructor.
 */
package app.session;

public final class OperationException extends Exception {

    private int code;

    public OperationException(int errorCode) {
        code = errorCode;
    }

    public final int getCode() {
        return code;
    }
}
