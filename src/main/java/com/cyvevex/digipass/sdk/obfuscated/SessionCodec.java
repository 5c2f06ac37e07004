/*
 * Runs the record-driven steps of a session kept as a static vector plus a serialized dynamic
 * vector. authenticate activates a session from a first record and leaves it in state 4;
 * computeResponse requires state 4, installs token and channel keys from a second record and sets
 * state 1. verifySession and processRequest check later records, and buildRequest produces an
 * outgoing record. Every public method returns a result object holding code 0 or an error code: an
 * OperationException gives its own code, and any other exception gives −4999 with the exception
 * attached. Key material is derived again on each call and cleared after use.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import app.compare.ByteComparator;
import app.result.ActivationResult;
import app.result.AuthResult;
import app.result.OtpResponse;
import app.result.ProcessResult;
import app.result.ResponseResult;
import app.result.SessionHandle;
import app.session.CommandTags;
import app.session.OperationException;
import app.session.OtpContext;
import app.session.SessionSerializer;
import app.session.SessionState;
import app.table.TableRecord;
import app.util.ByteUtils;
import app.util.CipherResult;

public final class SessionCodec {

    private static final byte[] keyPart1 = new byte[]{0, 0, 0, 0};
    private static final byte[] keyPart2 = new byte[]{0, 0, 0, 0};
    private static final byte[] keyPart3 = new byte[]{0, 0, 0, 0};
    private static final byte[] keyPart4 = new byte[]{0, 0, 0, 0};

    private SessionCodec() {
    }

    /**
     * Requires a context with operation 0 and a mode from 0 to 2. It recovers the session key from
     * the record under the signed base key and confirms it against the 3-byte check value. The
     * session key is then stored encrypted under the fingerprint key, the session is sent through
     * SessionManager.send, and the session returned by the send is given state 4.
     */
    public static AuthResult authenticate(OtpContext context, String staticVector, String fingerprint, byte mode, long timestamp) {
        byte[] sessionKey = null;
        SessionState session = null;
        AuthResult result;
        try {
            if (context == null) {
                throw new OperationException(-4067);
            } else if (context.operation != 0) {
                throw new OperationException(-4070);
            } else if (mode < 0 || mode > 2) {
                throw new OperationException(-4072);
            } else {

                RecordParser.KeyMaterial material = new RecordParser.KeyMaterial();
                byte[] payload = ByteUtils.fromHex(context.payload);
                // Fixed layout: record type at 0, key at 17, check value at 36, trailing data from 39
                byte recordType = payload[0];
                System.arraycopy(payload, 17, material.key, 0, material.key.length);
                System.arraycopy(payload, 36, material.check, 0, material.check.length);

                // Any record type other than 1 or 2 leaves both tails null, so the caller must
                // supply staticVector. A payload shorter than 39 bytes makes arraycopy throw,
                // which gives −4999.
                if (recordType == 1) {
                    material.staticVector = new byte[payload.length - 39];
                    System.arraycopy(payload, 39, material.staticVector, 0, material.staticVector.length);
                } else if (recordType == 2) {
                    material.parameters = new byte[payload.length - 39];
                    System.arraycopy(payload, 39, material.parameters, 0, material.parameters.length);
                }

                byte[] messageVector = material.staticVector;

                // At least one source of the static vector must exist. When both exist, the given
                // string must equal the hex form of the embedded bytes exactly, because
                // String.equals is case-sensitive.
                if (staticVector == null && messageVector == null) {
                    throw new OperationException(-4001);
                } else if (staticVector != null && messageVector != null && !staticVector.equals(ByteUtils.toHexString(messageVector))) {
                    throw new OperationException(-4073);
                } else {

                    // The embedded vector takes precedence over the argument.
                    byte[] staticVectorBytes = messageVector == null ? ByteUtils.fromHex(staticVector) : messageVector;
                    MessageCipher.parseAndValidate(staticVectorBytes, material.parameters);

                    session = SessionProcessor.create(staticVectorBytes, null, context.userId);
                    SessionInfo cryptoState = session.cryptoState;

                    if (!cryptoState.active) {
                        throw new OperationException(-4075);
                    } else {
                        session.sessionData.activated = true;
                        // The session key is the record key decrypted under the signed base key.
                        // The signed key is cleared as soon as it has been used.
                        byte[] signedKey = signedBaseKey(cryptoState);
                        sessionKey = MessageCipher.runCipherNoIv(false, signedKey, material.key, (byte) 1);
                        ByteUtils.clear(signedKey);
                        session.sessionData.sessionKey = sessionKey;
                        byte[] checkData = new byte[16];

                        // The first three bytes of the session key's encryption of a fresh 16-byte
                        // block must match the record's check value, which rejects a wrong key
                        // before anything is sent.
                        byte[] hash = ByteUtils.encrypt((byte) 3, (byte) 1, sessionKey, null, checkData).getOutput();

                        byte[] checkBytes = new byte[3];
                        System.arraycopy(hash, 0, checkBytes, 0, 3);

                        if (!ByteComparator.matches(checkBytes, material.check)) {
                            throw new OperationException(-4074);
                        } else {
                            byte[] fingerprintKey = MessageCipher.deriveFingerprintKey(session, fingerprint);
                            // Only the encrypted copy of the session key is kept, and the plain
                            // key is cleared before the session is serialized and sent.
                            session.sessionData.encryptedSessionKey = MessageCipher.runCipherNoIv(true, fingerprintKey, session.sessionData.sessionKey, (byte) 2);
                            ByteUtils.clear(session.sessionData.sessionKey);

                            // Platform code and state 1 are set before serialization, so the sent
                            // session carries them.
                            session.sessionData.platform = SessionCodec.platformCode(mode);
                            session.sessionData.state = 1;

                            ProcessResult processResult = SessionManager.send(
                                    staticVectorBytes, SessionSerializer.serialize(session),
                                    timestamp, 100,
                                    null, 0, fingerprintKey,
                                    true,
                                    context.nonce, fingerprint
                            );

                            ByteUtils.clear(fingerprintKey);

                            // A nonzero code from the send becomes this method's result code.
                            if (processResult.getReturnCode() != 0) {
                                throw new OperationException(processResult.getReturnCode());
                            } else {
                                String sessionId = processResult.getSessionId();
                                // The session is rebuilt from the data the send returned, rather
                                // than from the local copy, and then marked state 4 and serialized
                                // for the caller.
                                session = SessionSerializer.deserialize(staticVectorBytes, processResult.getData());
                                session.sessionData.state = 4;
                                byte[] serialized = SessionSerializer.serialize(session);
                                result = new AuthResult(0, session.sessionData.state, staticVectorBytes, serialized, sessionId);
                                // The serialized copy has already been taken, so wiping the live
                                // session's secrets leaves the result intact.
                                session.wipeSecrets();
                                return result;
                            }
                        }
                    }
                }
            }
        } catch (OperationException opEx) {
            result = new AuthResult(opEx.getCode());
        } catch (Exception anyEx) {
            result = new AuthResult(-4999, anyEx);
        }
        return result;
    }

    /**
     * The base key (from the tables in table mode) signed with the serial number: the key that
     * activation keys are encrypted under, online and offline.
     */
    static byte[] signedBaseKey(SessionInfo cryptoState) throws Exception {
        byte[] sessionKey;
        byte[] encryptedKey = cryptoState.encryptedKey;

        // In table mode the stored key goes through the lookup-table transform. Otherwise it is
        // decrypted under a 16-byte key assembled in order from the four 4-byte parts.
        if (cryptoState.tableMode) {
            sessionKey = tableTransform(encryptedKey);
        } else {
            byte[] derivationKey = new byte[16];
            System.arraycopy(keyPart1, 0, derivationKey, 0, 4);
            System.arraycopy(keyPart2, 0, derivationKey, 4, 4);
            System.arraycopy(keyPart3, 0, derivationKey, 8, 4);
            System.arraycopy(keyPart4, 0, derivationKey, 12, 4);
            sessionKey = MessageCipher.runCipherNoIv(true, derivationKey, encryptedKey, (byte) 1);
            ByteUtils.clear(derivationKey);
        }

        // Signing uses the user ID's bytes in the platform default charset, which binds the key to
        // that user; the unsigned key is cleared.
        byte[] signedKey = MessageCipher.signBlock(sessionKey, cryptoState.userId.getBytes());
        ByteUtils.clear(sessionKey);
        return signedKey;
    }

    /**
     * Checks run in this order: a null context gives −4067, an empty fingerprint gives −4064, an
     * inactive session gives −4075, and a user ID that differs from the context gives −4076. It
     * does not verify or decrypt the record; prepareSession adds those steps.
     */
    private static SessionState openSession(byte[] staticVector, byte[] dynamicVector, OtpContext context, String fingerprint) throws OperationException {
        if (context == null) {
            throw new OperationException(-4067);
        } else if (ByteUtils.isEmpty(fingerprint)) {
            throw new OperationException(-4064);
        } else {
            SessionState session = SessionSerializer.deserialize(staticVector, dynamicVector);
            SessionInfo cryptoState = session.cryptoState;

            if (!cryptoState.active) {
                throw new OperationException(-4075);
            } else if (!cryptoState.userId.equals(context.userId)) {
                throw new OperationException(-4076);
            } else {
                return session;
            }
        }
    }

    /**
     * Installs keys from a second record into a session that authenticate has moved to state 4.
     * After the record checksum, the password check and key unwrapping, it returns the
     * reserialized session in state 1. Cleanup runs after the try block, so temporary keys and
     * session secrets are wiped on success and on failure alike.
     */
    public static ResponseResult computeResponse(byte[] staticVector, byte[] dynamicVector, OtpContext context, byte[] password, int passwordLength, byte[] fpKey, boolean fpKeyGiven, String fingerprint) {
        SessionState session = null;
        byte[] passwordKey = null;
        byte[] hash = null;
        byte[] fingerprintKey = null;

        ResponseResult result;
        try {
            Validator.check(password, passwordLength);

            // A null context passes this check but then fails in openSession with −4067.
            if (context != null && context.operation != 1) {
                throw new OperationException(-4070);
            } else {
                session = SessionCodec.prepareSession(staticVector, dynamicVector, context, fingerprint, false);

                if (session.sessionData.state != 4) {
                    throw new OperationException(-4031);
                } else {
                    RecordParser.RecordHeader header = new RecordParser.RecordHeader();
                    // Layout: record type at byte 0, checksum at bytes 1–4, header type at byte 5,
                    // seed at bytes 6–21, and for record type 0 the level at byte 22 and the key
                    // at bytes 23–38.
                    byte[] payload = ByteUtils.fromHex(context.payload);
                    int pos = 0;

                    byte recordType = payload[pos++];
                    System.arraycopy(payload, pos, header.checksum, 0, header.checksum.length);
                    pos += header.checksum.length;

                    header.type = payload[pos++];
                    System.arraycopy(payload, pos, header.seed, 0, header.seed.length);
                    pos += header.seed.length;

                    if (recordType == 0) {
                        header.extended = true;
                        header.level = payload[pos++];
                        System.arraycopy(payload, pos, header.key, 0, header.key.length);
                    }

                    // The hash of the default slot for this fingerprint must equal the 4-byte
                    // checksum in the record, or the result is −4077.
                    hash = HashHelper.hash(session, session.defaultSlot, fingerprint, false);

                    if (!ByteComparator.matches(hash, header.checksum)) {
                        throw new OperationException(-4077);
                    } else {

                        fingerprintKey = MessageCipher.deriveFingerprintKey(session, fingerprint);

                        session.sessionData.sessionKey = MessageCipher.runCipherNoIv(false, fingerprintKey, session.sessionData.encryptedSessionKey, (byte) 2);

                        // The password check must pass before any token key is derived, and its
                        // data is the key that wraps the token key.
                        Validator.CheckResult checkResult = SessionProcessor.process(session, password, passwordLength, fpKey, fpKeyGiven, fingerprint);
                        if (checkResult.getReturnCode() != 0) {
                            throw new OperationException(checkResult.getReturnCode());
                        } else {
                            passwordKey = checkResult.data;

                            // The token key is decrypted from the seed under the session key and
                            // kept only wrapped by the password key.
                            session.sessionData.tokenKey = MessageCipher.runCipherNoIv(false, session.sessionData.sessionKey, header.seed, (byte) 1);

                            session.sessionData.encryptedTokenKey = MessageCipher.runCipherNoIv(true, passwordKey, session.sessionData.tokenKey, (byte) 2);

                            // This is an assignment: hasExtended takes the header's value, and
                            // only an extended record (type 0) gives a channel key wrapped under
                            // the fingerprint key.
                            if (session.sessionData.hasExtended = header.extended) {
                                session.sessionData.channelKey = MessageCipher.runCipherNoIv(false, session.sessionData.sessionKey, header.key, (byte) 1);
                                session.sessionData.encryptedChannelKey = MessageCipher.runCipherNoIv(true, fingerprintKey, session.sessionData.channelKey, (byte) 2);
                            }
                            session.sessionData.state = 1;
                            session.sessionData.recordType = header.type;
                            session.sessionData.slot = header.level;
                            session.sessionData.keyVersion = session.cryptoState.keyVersion;
                            // Signature is required only when a non-empty password was supplied.
                            session.sessionData.requiresSignature = !ByteUtils.isEmpty(password);

                            byte[] serialized = SessionSerializer.serialize(session);
                            result = new ResponseResult(0, session.sessionData.state, serialized, 0);
                            result.setInput(staticVector);
                        }
                    }
                }
            }
        } catch (OperationException opEx) {
            result = new ResponseResult(opEx.getCode());
        } catch (Exception anyEx) {
            result = new ResponseResult(-4999, anyEx);
        }

        ByteUtils.clear(hash);
        ByteUtils.clear(fingerprintKey);
        ByteUtils.clear(passwordKey);
        if (session != null) {
            session.wipeSecrets();
        }

        return result;
    }

    /**
     * Accepts only contexts whose operation is neither 0 nor 1. It verifies the checksum and
     * decrypts the payload over the secure channel, and the session mode must pass
     * isModeOneOrThree. The returned payload is the decrypted text, because prepareSession
     * replaced it in the context. A null context fails in openSession with −4067.
     */
    public static SessionHandle verifySession(byte[] staticVector, byte[] dynamicVector, OtpContext context, String fingerprint) {
        SessionState session;
        SessionHandle result;

        try {
            if (context == null || (context.operation != 0 && context.operation != 1)) {
                session = prepareSession(staticVector, dynamicVector, context, fingerprint, true);

                if (!session.isModeOneOrThree()) {
                    throw new OperationException(-4031);
                }

                result = new SessionHandle(0, context.payload);
                session.wipeSecrets();
            } else {
                throw new OperationException(-4070);
            }
        } catch (OperationException opEx) {
            result = new SessionHandle(opEx.getCode());
        } catch (Exception anyEx) {
            result = new SessionHandle(-4999, anyEx);
        }

        return result;
    }

    /**
     * Accepts operations 1 and 3 with a nonzero mode. openSession runs first and only for its
     * checks, so a null context gives −4067 before the operation test, and the record is neither
     * checksum-verified nor decrypted here.
     */
    public static OtpResponse processRequest(byte[] staticVector, byte[] dynamicVector,
                                             OtpContext context, byte[] password, int passwordLength,
                                             byte[] fpKey, boolean fpKeyGiven,
                                             long time, int appIndex,
                                             String fingerprint, byte codeLength,
                                             boolean hasCodeLength) {
        OtpResponse result;
        try {
            Validator.check(password, passwordLength);
            SessionCodec.openSession(staticVector, dynamicVector, context, fingerprint);

            if (context.operation == 3 || context.operation == 1) {
                if (context.mode == 0) {
                    throw new OperationException(-4085);
                } else {

                    // A nonzero hash code is turned into a plain Exception whose message is the
                    // code, so the caller receives −4999.
                    CipherResult hashResult = ByteUtils.processSingle((byte) 3, ByteUtils.fromHex(context.signature));
                    if (hashResult.getReturnCode() != 0) {
                        throw new Exception("" + hashResult.getReturnCode());
                    } else {
                        byte[] hash = hashResult.getOutput();

                        String[] fields = new String[4];

                        byte[] part = new byte[8];
                        // The first 32 hash bytes are split into four 8-byte parts of 16 hex
                        // characters each. A hash shorter than 32 bytes makes arraycopy throw,
                        // which gives −4999.
                        for (int i = 0; i < 4; i++) {
                            System.arraycopy(hash, 8 * i, part, 0, 8);
                            fields[i] = ByteUtils.toHexString(part);
                        }

                        return SessionManager.send(
                                staticVector, dynamicVector,
                                time, appIndex,
                                password, passwordLength,
                                fpKey, fpKeyGiven,
                                null, false,
                                fields, true,
                                fingerprint, null,
                                false, codeLength,
                                hasCodeLength
                        );
                    }
                }
            } else {
                throw new OperationException(-4070);
            }
        } catch (OperationException opEx) {
            result = new OtpResponse(opEx.getCode());
        } catch (Exception anyEx) {
            result = new OtpResponse(-4999, anyEx);
        }
        return result;
    }

    /**
     * Validation order: empty fingerprint −4064, mode outside 0–1 −4085, empty payload −4082,
     * non-hex payload −4084, and odd length or more than 1024 characters (512 bytes) −4083. The
     * session must also have an extended channel (−4079).
     */
    public static ActivationResult buildRequest(byte[] staticVector, byte[] dynamicVector, String payload, byte mode, String fingerprint) {
        ActivationResult result;

        try {
            if (ByteUtils.isEmpty(fingerprint)) {
                throw new OperationException(-4064);
            } else if (mode != 0 && mode != 1) {
                throw new OperationException(-4085);
            } else if (ByteUtils.isEmpty(payload)) {
                throw new OperationException(-4082);
            } else if (!ByteUtils.isHexString(payload)) {
                throw new OperationException(-4084);
            } else if (payload.length() % 2 != 0 || payload.length() > 1024) {
                throw new OperationException(-4083);
            } else {

                SessionState session = SessionSerializer.deserialize(staticVector, dynamicVector);

                if (!session.sessionData.hasExtended) {
                    throw new OperationException(-4079);
                } else {
                    // The nonce is 8 random bytes, which gives 16 hex characters.
                    String nonce = ByteUtils.toHexString(ByteUtils.randomBytes(8).getOutput());

                    OtpContext outContext = new OtpContext();
                    outContext.status = 0;
                    outContext.operation = 36;
                    outContext.userId = session.cryptoState.userId;
                    outContext.nonce = nonce;
                    outContext.payload = payload;
                    outContext.encrypted = false;
                    outContext.challenge = null;

                    // Mode 0 sends the payload in clear and only signs it. Mode 1 encrypts the
                    // payload, signs it, replaces the challenge with a checksum and signs again.
                    if (mode == 0) {
                        outContext.mode = 0;
                        outContext.signature = MessageCipher.processRecord(outContext);
                    } else {
                        outContext.mode = 1;
                        byte[] challengeBytes = new byte[16];
                        int[] challengePattern = new int[]{48, 48, 48, 48, 48, 48, 48, 48,
                                48, 48, 48, 48, 48, 48, 48, 48};

                        for (int i = 0; i < 16; i++) {
                            challengeBytes[i] = (byte) challengePattern[i];
                        }

                        // A fixed 16-byte challenge pattern is in place while the payload is
                        // encrypted and first signed.
                        outContext.challenge = new String(challengeBytes);

                        byte[] sessionKey = MessageCipher.secureChannelKey(session, fingerprint);
                        byte[] cipherKey = MessageCipher.signBlock(sessionKey, CommandTags.requestPayloadTag);
                        // The payload key and the checksum key both come from the secure channel
                        // key signed with different tags, so one key is never used for both jobs.
                        outContext.payload = MessageCipher.transformField(true, outContext, cipherKey);
                        outContext.encrypted = true;
                        ByteUtils.clear(cipherKey);

                        outContext.signature = MessageCipher.processRecord(outContext);

                        byte[] signingKey = MessageCipher.signBlock(sessionKey, CommandTags.requestChecksumTag);
                        ByteUtils.clear(sessionKey);

                        outContext.challenge = MessageCipher.computeChecksum(outContext, signingKey);
                        ByteUtils.clear(signingKey);

                        // The signature is produced again after the challenge holds the checksum,
                        // so the stored signature is computed from the final field values.
                        outContext.signature = MessageCipher.processRecord(outContext);
                    }

                    result = new ActivationResult(0, outContext);
                    return result;
                }
            }
        } catch (OperationException opEx) {
            result = new ActivationResult(opEx.getCode());
        } catch (Exception anyEx) {
            result = new ActivationResult(-4999, anyEx);
        }
        return result;
    }

    /**
     * Verifies the record checksum before it decrypts anything. The secure-channel path uses the
     * channel key with the primary tags; the other path uses the activation key with the secondary
     * tags. The context is changed in place: its payload becomes plain text and encrypted becomes
     * false, which callers rely on.
     */
    private static SessionState prepareSession(byte[] staticVector, byte[] dynamicVector, OtpContext context, String fingerprint, boolean secureChannel) throws Exception {
        SessionState session = openSession(staticVector, dynamicVector, context, fingerprint);

        if (secureChannel && !session.sessionData.hasExtended) {
            throw new OperationException(-4079);
        }

        byte[] messageKey;
        byte[] payloadTag;
        byte[] checksumTag;

        if (secureChannel) {
            messageKey = MessageCipher.secureChannelKey(session, fingerprint);
            checksumTag = CommandTags.primaryChecksumTag;
            payloadTag = CommandTags.primaryPayloadTag;
        } else {
            messageKey = MessageCipher.activationKey(session, fingerprint);
            checksumTag = CommandTags.secondaryChecksumTag;
            payloadTag = CommandTags.secondaryPayloadTag;
        }

        // The checksum key and the payload key are signed from the same message key with separate
        // tags, and each is cleared right after its single use.
        byte[] checksumKey = MessageCipher.signBlock(messageKey, checksumTag);

        MessageCipher.verifyChecksum(context, checksumKey);
        ByteUtils.clear(checksumKey);
        byte[] payloadKey = MessageCipher.signBlock(messageKey, payloadTag);
        ByteUtils.clear(messageKey);
        context.payload = MessageCipher.transformField(false, context, payloadKey);
        context.encrypted = false;
        ByteUtils.clear(payloadKey);

        return session;
    }

    private static byte[] tableTransform(byte[] data) {
        TableRecord lookup1;
        byte[][][][] firstFourDim;
        byte[][][][] secondFourDim;
        byte[][][][][] firstFiveDim;
        byte[][][][][] secondFiveDim;
        byte[][][][][][] firstSixDim;
        byte[][][][][] thirdFiveDim;
        byte[][][][][][] secondSixDim;
        byte[][][][] thirdFourDim;
        byte[][][][][] fourthFiveDim;
        TableRecord lookup2;
        byte[][][][] fourthFourDim;

        // All tables are fetched together under the class lock, so concurrent callers never load
        // them at the same time. The transform itself runs outside the lock.
        synchronized (SessionCodec.class) {
            lookup1 = TableHolder.loadPrimaryTables();
            firstFourDim = TableHolder.getTableC();
            secondFourDim = TableHolder.getTableD();
            firstFiveDim = TableHolder.getTableE();
            secondFiveDim = TableHolder.getTableF();
            firstSixDim = TableHolder.getTableG();
            thirdFiveDim = TableHolder.getTableH();
            secondSixDim = TableHolder.getTableI();
            thirdFourDim = TableHolder.getTableJ();
            fourthFiveDim = TableHolder.getTableK();
            lookup2 = TableHolder.loadSecondaryTables();
            fourthFourDim = TableHolder.getTableL();
        }
        return ByteUtils.transform(lookup1, firstFourDim, secondFourDim, firstFiveDim, secondFiveDim, firstSixDim,
                thirdFiveDim, secondSixDim, thirdFourDim, fourthFiveDim, lookup2, fourthFourDim, data).getOutput();
    }

    /**
     * Builds a class name from a fixed table of character codes, one byte for each entry.
     * platformCode tries this name when the first class cannot be loaded.
     */
    private static String getFallbackClassName() {
        byte[] p;
        p = new byte[32];
        int[] layers = new int[]{106, 97, 118, 97, 120, 46, 109, 105, 99,
                114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 109, 105, 100,
                108, 101, 116, 46, 77, 73, 68, 108, 101, 116};

        int i;
        for (i = 0; i < 32; ++i) {
            p[i] = (byte) layers[i];
        }
        return new String(p);
    }

    /**
     * Chooses the code by which class can be loaded. If the first class loads, mode 2 gives 9 and
     * any other mode gives 7; if only the fallback class loads the result is 15; anything else,
     * including other throwables, gives 1.
     */
    private static byte platformCode(byte mode) {

        byte result;
        try {
            byte[] nm;
            nm = new byte[20];
            int[] layers = new int[]{97, 110, 100, 114, 111, 105, 100, 46, 97,
                    112, 112, 46, 65, 99, 116, 105, 118, 105, 116, 121};

            int i;
            for (i = 0; i < 20; ++i) {
                nm[i] = (byte) layers[i];
            }

            Class.forName((new String(nm)));
            if (mode == 2) {
                result = 9;

            } else {
                result = 7;

            }
        } catch (ClassNotFoundException unused) {
            try {
                Class.forName(getFallbackClassName());
                result = 15;

            } catch (Throwable unused2) {
                result = 1;
            }
        } catch (Throwable unused3) {
            result = 1;
        }
        return result;
    }
}
