/*
 * Return code with the CMAC bytes from Derivation.deriveKey; the key is null when the MAC failed.
 */
package app.result;

public final class DerivedKey extends BaseResult {

    private byte[] key;

    public DerivedKey(int returnCode, byte[] key) {
        super(returnCode, null);
        this.key = key;
    }

    public byte[] getKey() {
        return key;
    }
}
