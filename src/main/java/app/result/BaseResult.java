/*
 * Base of every result type. Both fields are final and set once, and the exception is null unless
 * a subclass constructor passes one.
 */
package app.result;

/**
 * The return code of an operation (0 on success) and the exception behind a -4999.
 */
public abstract class BaseResult {

    private final int returnCode;
    private final Exception exception;

    protected BaseResult(int returnCode, Exception exception) {
        this.returnCode = returnCode;
        this.exception = exception;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public Exception getException() {
        return exception;
    }
}
