/*
 * Same fields as RecordData. MessageCipher.processRecord copies them across one by one, so a field
 * added here must be copied there too.
 */
package app.session;

/**
 * The fields of a message between the server and the token, as the facade hands it on.
 * operation: 0 activation message 1, 1 activation message 2, 2 server secure message, 3 message
 * to sign, 36 message built by the library; mode 1 = checksum and encryption, 0 = none. The hex of
 * the whole message is the signature and its last 8 bytes the challenge (the checksum).
 */
public final class OtpContext {

    public int operation;
    public int status;
    public int mode;
    public boolean encrypted;
    public String userId;
    public String nonce;
    public String payload;
    public String challenge;
    /**
     * Hex of the whole message. computeChecksum decodes it and drops the last 8 bytes.
     */
    public String signature;
}
