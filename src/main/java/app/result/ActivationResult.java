/*
 * Pairs a return code with the OtpContext that an activation step yields. Only the (int,
 * OtpContext) constructor sets the context; every other constructor leaves it null.
 */
package app.result;

import app.session.OtpContext;

public final class ActivationResult extends BaseResult {

    private OtpContext context;

    public ActivationResult(int returnCode) {
        super(returnCode, null);
    }

    public ActivationResult(int returnCode, Exception exception) {
        super(returnCode, exception);
    }

    public ActivationResult(int returnCode, OtpContext context) {
        super(returnCode, null);
        this.context = context;
    }

    public OtpContext getContext() {
        return context;
    }
}
