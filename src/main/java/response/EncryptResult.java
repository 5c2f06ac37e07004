/*
 * Pairs a return code with a hex output string and hands null to the base class for its second
 * value.
 */
package response;

import app.result.BaseResult;

public final class EncryptResult extends BaseResult {

    private final String output;

    public EncryptResult(int returnCode, String output) {
        super(returnCode, null);
        this.output = output;
    }

    public String getOutput() {
        return output;
    }
}
