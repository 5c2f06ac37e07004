/*
 * Result of loading a license message: a return code and, from the (int, OtpContext) constructor
 * only, the context that later steps read.
 */
package app.result;

import app.session.OtpContext;

public final class LicenseInfo extends BaseResult {

    private OtpContext context;

    public LicenseInfo(int returnCode) {
        super(returnCode, null);
    }

    public LicenseInfo(int returnCode, Exception exception) {
        super(returnCode, exception);
    }

    public LicenseInfo(int returnCode, OtpContext context) {
        super(returnCode, null);
        this.context = context;
    }

    public OtpContext getContext() {
        return context;
    }
}
