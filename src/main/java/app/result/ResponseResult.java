/*
 * Result of turning session vectors into a state, a new dynamic vector and a counter. The static
 * vector is not a constructor argument and is attached later with setInput, so getInput returns
 * null until that call.
 */
package app.result;

public final class ResponseResult extends BaseResult {

    private int state;
    private byte[] dynamicVector;
    private int counter;
    private byte[] input;

    public ResponseResult(int returnCode) {
        super(returnCode, null);
    }

    public ResponseResult(int returnCode, Exception exception) {
        super(returnCode, exception);
    }

    public ResponseResult(int returnCode, int state, byte[] dynamicVector, int counter) {
        super(returnCode, null);
        this.state = state;
        this.dynamicVector = dynamicVector;
        this.counter = counter;
    }

    public int getState() {
        return state;
    }

    public byte[] getDynamicVector() {
        return dynamicVector;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * The static vector that the dynamic vector goes with.
     */
    public byte[] getInput() {
        return input;
    }

    /**
     * The only field that can change after construction.
     */
    public void setInput(byte[] input) {
        this.input = input;
    }
}
