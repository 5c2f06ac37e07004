/*
 * Forwards requests to the delegate classes SessionCodec, Challenges, OfflineActivation,
 * RecordParser, SessionManager and Derivation, and holds no state: there are no fields and every
 * method is static. Most operations come in pairs. A text form takes the password as a
 * CharSequence (computeResponseText also takes the challenge that way), encodes it to a byte
 * array, calls its byte form and then wipes the array. A byte form adds the fixed null and false
 * arguments the delegate expects and returns the delegate's result unchanged. Three methods
 * instead call ByteUtils (processSingle, encrypt, decrypt) and rewrite the returned status code
 * into the public range, keeping the output bytes as they are. No method reads anything another
 * sets, so callers need no instance and no call order.
 */
package app.auth;

import app.result.ActivationResult;
import app.result.AuthResult;
import app.result.ChallengeResponse;
import app.result.DerivedKey;
import app.result.LicenseInfo;
import app.result.OtpResponse;
import app.result.ProcessResult;
import app.result.ResponseResult;
import app.result.ServerChallenge;
import app.result.SessionHandle;
import app.result.StatusResult;
import app.session.OtpContext;
import app.util.ByteUtils;
import app.util.CipherResult;
import com.cyvevex.digipass.sdk.obfuscated.Challenges;
import com.cyvevex.digipass.sdk.obfuscated.Derivation;
import com.cyvevex.digipass.sdk.obfuscated.OfflineActivation;
import com.cyvevex.digipass.sdk.obfuscated.RecordParser;
import com.cyvevex.digipass.sdk.obfuscated.SessionCodec;
import com.cyvevex.digipass.sdk.obfuscated.SessionManager;

/**
 * The class is abstract and has only static members, so every method is reached through the class
 * name rather than through an instance.
 */
public abstract class OperationFacade {

    // Maps the low-level status codes onto the public result codes.
    public static StatusResult wrapStatus(byte algorithm, byte[] data) {
        // processSingle gets only the algorithm and the data. No key, IV or mode is passed, unlike
        // performOperation and performOperationAlt.
        CipherResult result = ByteUtils.processSingle(algorithm, data);
        int status;
        // This table knows only three codes, fewer than the seven in performOperation. For
        // example, -4203 becomes -4053 there but falls to the default -4999 here.
        switch (result.getReturnCode()) {
            // Both failure codes map to the low code plus 150: -4205 + 150 = -4055, and -4201 +
            // 150 = -4051.
            case -4205:
                status = -4055;
                break;
            case -4201:
                status = -4051;
                break;
            // Zero stays zero, so success reads the same in both code ranges.
            case 0:
                status = 0;
                break;
            // Any other code, positive ones included, collapses to -4999, and the original value
            // is not kept in the result.
            default:
                status = -4999;
                break;
        }
        // The cipher output is attached whatever the status, so a caller has to check the status
        // before using the bytes.
        return new StatusResult(status, result.getOutput());
    }

    /**
     * Text form of computeWithBytes. The caller keeps the CharSequence; the encoded byte copy is
     * created and wiped inside this method.
     */
    public static ResponseResult computeWithText(byte[] staticVector, byte[] dynamicVector,
                                                 OtpContext message, CharSequence password,
                                                 String fingerprint) {
        // A null password gives a null buffer and a length of 0. passwordLength counts the bytes in
        // the default charset, not the chars: "é" is one char but two bytes in UTF-8.
        byte[] passwordBuffer = password != null ? password.toString().getBytes() : null;
        int passwordLength = passwordBuffer != null ? passwordBuffer.length : 0;
        // The wipe has to come after this call, because the buffer is handed to the delegate and
        // must still hold the password while that call runs.
        ResponseResult result = computeWithBytes(staticVector, dynamicVector, message,
                passwordBuffer, passwordLength, fingerprint);
        // Wipes the temporary byte copy of the password once the call has returned.
        ByteUtils.clear(passwordBuffer);
        return result;
    }

    /**
     * passwordLength travels apart from the array, so the count need not equal the array length.
     * The text forms always pass the full byte length, or 0 for null.
     */
    public static ResponseResult computeWithBytes(byte[] staticVector, byte[] dynamicVector,
                                                  OtpContext message, byte[] password, int passwordLength,
                                                  String fingerprint) {
        // Only the password, its length and the fingerprint come from the caller. The other two
        // arguments are always null and false.
        return SessionCodec.computeResponse(staticVector, dynamicVector, message,
                password, passwordLength, null, false, fingerprint);
    }

    /**
     * The static vector arrives as a String, not as bytes, and there is no dynamic vector or
     * password. All five arguments reach SessionCodec.authenticate in the same order.
     */
    public static AuthResult openSession(OtpContext message, String staticVector,
                                         String fingerprint, byte mode, long timestamp) {
        return SessionCodec.authenticate(message, staticVector,
                fingerprint, mode, timestamp);
    }

    /**
     * The record string goes to RecordParser.parseRecord with no check here, and its LicenseInfo
     * is returned directly.
     */
    public static LicenseInfo loadLicense(String record) {
        return RecordParser.parseRecord(record);
    }

    /**
     * Byte form used by computeChallengeText. The arguments reach Challenges.createChallenge in
     * the same order, with nothing added, unlike the SessionCodec and SessionManager forwards.
     */
    public static ServerChallenge computeChallenge(byte[] staticVector, byte[] dynamicVector,
                                                   byte[] password, int passwordLength,
                                                   String fingerprint) {
        return Challenges.createChallenge(staticVector, dynamicVector,
                password, passwordLength, fingerprint);
    }

    public static ServerChallenge computeChallengeText(byte[] staticVector, byte[] dynamicVector,
                                                       CharSequence password, String fingerprint) {
        // Follows the same rule as computeWithText: null gives a null buffer and length 0, and
        // the length is a byte count.
        byte[] passwordBuffer = password != null ? password.toString().getBytes() : null;
        int passwordLength = passwordBuffer != null ? passwordBuffer.length : 0;
        // As in computeWithText, the byte copy is wiped only once computeChallenge has returned.
        ServerChallenge result = computeChallenge(staticVector, dynamicVector,
                passwordBuffer, passwordLength, fingerprint);
        ByteUtils.clear(passwordBuffer);
        return result;
    }

    /**
     * Text form of signBytes. The activation code arrives as two String halves, and
     * secureChannelCode is not wiped here because no copy of it is made.
     */
    public static ResponseResult signText(String staticVector, String serialNumber,
                                          String activationCodeStart, String activationCodeEnd,
                                          CharSequence secureChannelCode, CharSequence password,
                                          String fingerprint, byte[] staticVectorBytes) {
        // Only the password is turned into bytes. The secure-channel code is passed on unchanged as
        // a CharSequence.
        byte[] passwordBuffer = password != null ? password.toString().getBytes() : null;
        int passwordLength = passwordBuffer != null ? passwordBuffer.length : 0;
        ResponseResult result = signBytes(staticVector, serialNumber, activationCodeStart,
                activationCodeEnd, secureChannelCode, passwordBuffer, passwordLength, fingerprint,
                staticVectorBytes);
        // The byte copy of the password is wiped after signBytes returns.
        ByteUtils.clear(passwordBuffer);
        return result;
    }

    /**
     * The static vector arrives twice, as the String staticVector and as staticVectorBytes.
     * OfflineActivation.activate receives the String first and the bytes last.
     */
    public static ResponseResult signBytes(String staticVector, String serialNumber,
                                           String activationCodeStart, String activationCodeEnd,
                                           CharSequence secureChannelCode, byte[] password,
                                           int passwordLength, String fingerprint,
                                           byte[] staticVectorBytes) {
        // Always passes null, false, false between the password length and the fingerprint.
        return OfflineActivation.activate(staticVector, serialNumber, activationCodeStart,
                activationCodeEnd, secureChannelCode, password, passwordLength, null, false, false,
                fingerprint, staticVectorBytes);
    }

    /**
     * Unlike signText, the activation code is a single CharSequence and the secure-channel code is
     * a String. Neither is converted or wiped; only the password copy is.
     */
    public static ResponseResult signMixed(String staticVector, String serialNumber,
                                           CharSequence activationCode, String secureChannelCode,
                                           CharSequence password, String fingerprint,
                                           byte[] staticVectorBytes) {
        // Same conversion as signText: a null password gives a null buffer and length 0, and the
        // length counts bytes.
        byte[] passwordBuffer = password != null ? password.toString().getBytes() : null;
        int passwordLength = passwordBuffer != null ? passwordBuffer.length : 0;
        ResponseResult result = signMixedBytes(staticVector, serialNumber, activationCode,
                secureChannelCode, passwordBuffer, passwordLength, fingerprint, staticVectorBytes);
        ByteUtils.clear(passwordBuffer);
        return result;
    }

    /**
     * OfflineActivation.activate gets eleven arguments here but twelve from signBytes, because the
     * two activation-code halves there take one slot each.
     */
    public static ResponseResult signMixedBytes(String staticVector, String serialNumber,
                                                CharSequence activationCode, String secureChannelCode,
                                                byte[] password, int passwordLength, String fingerprint,
                                                byte[] staticVectorBytes) {
        // Like signBytes but with the activation code whole, not in two halves. It passes null,
        // false, false before the fingerprint.
        return OfflineActivation.activate(staticVector, serialNumber, activationCode, secureChannelCode,
                password, passwordLength, null, false, false, fingerprint, staticVectorBytes);
    }

    /**
     * As in the other byte forms, challengeLen and passwordLength are given apart from their
     * arrays. computeResponseText sets each to its array's byte length, or to 0 when the input is
     * null.
     */
    public static ChallengeResponse computeResponse(byte[] staticVector, byte[] dynamicVector,
                                                    byte[] challenge, int challengeLen, byte[] password,
                                                    int passwordLength, String fingerprint) {
        return Challenges.computeResponse(staticVector, dynamicVector, challenge, challengeLen,
                password, passwordLength, fingerprint);
    }

    /**
     * Two inputs are encoded here, the challenge and the password. Each follows the
     * null-gives-length-0 rule, and each copy is wiped afterwards.
     */
    public static ChallengeResponse computeResponseText(byte[] staticVector, byte[] dynamicVector,
                                                        CharSequence challenge, CharSequence password,
                                                        String fingerprint) {
        // The challenge is also encoded with the default charset, so in an ASCII-compatible
        // charset "12ab" gives four bytes and challengeLen 4.
        byte[] challengeBuffer = challenge != null ? challenge.toString().getBytes() : null;
        int challengeLen = challengeBuffer != null ? challengeBuffer.length : 0;
        byte[] passwordBuffer = password != null ? password.toString().getBytes() : null;
        int passwordLength = passwordBuffer != null ? passwordBuffer.length : 0;
        ChallengeResponse result = computeResponse(staticVector, dynamicVector, challengeBuffer,
                challengeLen, passwordBuffer, passwordLength, fingerprint);
        // The challenge copy is cleared just like the password copy, and both only after
        // computeResponse has returned.
        ByteUtils.clear(challengeBuffer);
        ByteUtils.clear(passwordBuffer);
        return result;
    }

    /**
     * The long is passed straight to Derivation.checkDigit with no range check, so negative values
     * reach the delegate unchanged.
     */
    public static long checksum(long value) {
        return Derivation.checkDigit(value);
    }

    // Maps the low-level status codes onto the public result codes.
    public static StatusResult performOperation(byte algorithm, byte mode, byte[] key,
                                                byte[] iv, byte[] data) {
        // Unlike wrapStatus, this path hands mode, key and IV to ByteUtils.encrypt along with the
        // data.
        CipherResult result = ByteUtils.encrypt(algorithm, mode, key, iv, data);
        int status;
        // Seven low codes are mapped here. Six follow public = low + 150 (-4201 gives -4051, -4206
        // gives -4056), while -4207 gives -4059 rather than -4057.
        switch (result.getReturnCode()) {
            // The cases run from -4207 up to -4201. Their order has no effect, since each one ends
            // in break.
            case -4207:
                status = -4059;
                break;
            case -4206:
                status = -4056;
                break;
            case -4205:
                status = -4055;
                break;
            case -4204:
                status = -4054;
                break;
            case -4203:
                status = -4053;
                break;
            case -4202:
                status = -4052;
                break;
            case -4201:
                status = -4051;
                break;
            case 0:
                status = 0;
                break;
            // A code that is neither 0 nor in -4207 to -4201, such as -4208 or 1, becomes -4999.
            default:
                status = -4999;
                break;
        }
        // As in wrapStatus, the output bytes are returned whatever the status.
        return new StatusResult(status, result.getOutput());
    }

    /**
     * Takes both vectors as bytes, whereas openSession takes the static vector as a String. It
     * calls SessionCodec.verifySession rather than authenticate, and no password is involved.
     */
    public static SessionHandle initSession(byte[] staticVector, byte[] dynamicVector, OtpContext message,
                                            String fingerprint) {
        // The dynamic vector and the message are passed straight through, with no conversion or
        // wiping here.
        return SessionCodec.verifySession(staticVector, dynamicVector, message, fingerprint);
    }

    // Maps the low-level status codes onto the public result codes.
    public static StatusResult performOperationAlt(byte algorithm, byte mode, byte[] key,
                                                   byte[] iv, byte[] data) {
        // Same mapping as performOperation, applied to the result of decrypt. Any change
        // to one table needs the same change in the other.
        CipherResult result = ByteUtils.decrypt(algorithm, mode, key, iv, data);
        int status;
        // Because the table matches performOperation, an encrypt failure and a decrypt failure
        // with the same low code give the same public code. For example, -4204 becomes -4054 in
        // both.
        switch (result.getReturnCode()) {
            case -4207:
                status = -4059;
                break;
            case -4206:
                status = -4056;
                break;
            case -4205:
                status = -4055;
                break;
            case -4204:
                status = -4054;
                break;
            case -4203:
                status = -4053;
                break;
            case -4202:
                status = -4052;
                break;
            case -4201:
                status = -4051;
                break;
            case 0:
                status = 0;
                break;
            default:
                // Zero still returns 0, and any unlisted decrypt code returns -4999 with the
                // output still attached.
                status = -4999;
                break;
        }
        return new StatusResult(status, result.getOutput());
    }

    /**
     * Text form of evaluateOtp. The nonce stays a String and is neither encoded nor wiped.
     */
    public static ProcessResult evaluateOtpText(byte[] staticVector, byte[] dynamicVector,
                                                CharSequence password, long timestamp, int appIndex,
                                                String fingerprint, String nonce) {
        // A null password gives a null buffer and length 0. passwordLength is the byte length, not
        // the char count.
        byte[] passwordBuffer = password != null ? password.toString().getBytes() : null;
        int passwordLength = passwordBuffer != null ? passwordBuffer.length : 0;
        ProcessResult result = evaluateOtp(staticVector, dynamicVector, passwordBuffer, passwordLength,
                timestamp, appIndex, fingerprint, nonce);
        ByteUtils.clear(passwordBuffer);
        return result;
    }

    /**
     * SessionManager.send gets ten arguments here and seventeen from computeOtp, so these two
     * methods reach different send signatures.
     */
    public static ProcessResult evaluateOtp(byte[] staticVector, byte[] dynamicVector, byte[] password,
                                            int passwordLength, long timestamp, int appIndex,
                                            String fingerprint, String nonce) {
        // Here timestamp and appIndex come before the password, unlike the order of this method's
        // parameters. The fingerprint is passed last, after the nonce.
        return SessionManager.send(staticVector, dynamicVector, timestamp, appIndex, password,
                passwordLength, null, false, nonce, fingerprint);
    }

    /**
     * Text form of computeOtp. timestamp and appIndex pass through unchanged; only the password is
     * converted.
     */
    public static OtpResponse computeOtpText(byte[] staticVector, byte[] dynamicVector,
                                             CharSequence password, long timestamp, int appIndex,
                                             String fingerprint) {
        byte[] passwordBuffer = password != null ? password.toString().getBytes() : null;
        int passwordLength = passwordBuffer != null ? passwordBuffer.length : 0;
        // The password copy is wiped after computeOtp returns.
        OtpResponse result = computeOtp(staticVector, dynamicVector, passwordBuffer, passwordLength,
                timestamp, appIndex, fingerprint);
        ByteUtils.clear(passwordBuffer);
        return result;
    }

    /**
     * Seven of the seventeen arguments to SessionManager.send come from the caller: both vectors,
     * timestamp, appIndex, password, passwordLength and fingerprint. The rest are fixed null,
     * false and (byte) 0 values.
     */
    public static OtpResponse computeOtp(byte[] staticVector, byte[] dynamicVector, byte[] password,
                                         int passwordLength, long timestamp, int appIndex,
                                         String fingerprint) {
        // Passes (byte) 0 with false in the last two positions. computeOtpWithFlag passes the
        // caller's code length with true there instead.
        return SessionManager.send(staticVector, dynamicVector, timestamp, appIndex, password,
                passwordLength, null, false, null, false, null, false, fingerprint, null, false,
                (byte) 0, false);
    }

    /**
     * Same as computeOtpText, except that codeLength is carried through to computeOtpWithFlag
     * unchanged.
     */
    public static OtpResponse computeOtpTextWithFlag(byte[] staticVector, byte[] dynamicVector,
                                                     CharSequence password, long timestamp, int appIndex,
                                                     String fingerprint, byte codeLength) {
        byte[] passwordBuffer = password != null ? password.toString().getBytes() : null;
        int passwordLength = passwordBuffer != null ? passwordBuffer.length : 0;
        OtpResponse result = computeOtpWithFlag(staticVector, dynamicVector, passwordBuffer, passwordLength,
                timestamp, appIndex, fingerprint, codeLength);
        ByteUtils.clear(passwordBuffer);
        return result;
    }

    /**
     * codeLength is a signed byte, so values above 127 arrive only through a cast: (byte) 200
     * reaches the delegate as -56.
     */
    public static OtpResponse computeOtpWithFlag(byte[] staticVector, byte[] dynamicVector, byte[] password,
                                                 int passwordLength, long timestamp, int appIndex,
                                                 String fingerprint, byte codeLength) {
        // Identical to computeOtp except for the last two arguments: the caller's code length and
        // true.
        return SessionManager.send(staticVector, dynamicVector, timestamp, appIndex, password,
                passwordLength, null, false, null, false, null, false, fingerprint, null, false,
                codeLength, true);
    }

    /**
     * The payload String and the mode byte go straight to SessionCodec.buildRequest. There is no
     * password here, so nothing is encoded or wiped.
     */
    public static ActivationResult createChallengeSession(byte[] staticVector, byte[] dynamicVector,
                                                         String payload, byte mode,
                                                         String fingerprint) {
        return SessionCodec.buildRequest(staticVector, dynamicVector, payload, mode, fingerprint);
    }

    public static OtpResponse computeMultiRequestText(byte[] staticVector, byte[] dynamicVector,
                                                      String[] fields, CharSequence password,
                                                      long timestamp, int appIndex, String fingerprint) {
        // The String array is passed on as is. Only the password is copied into bytes and wiped
        // afterwards.
        byte[] passwordBuffer = password != null ? password.toString().getBytes() : null;
        int passwordLength = passwordBuffer != null ? passwordBuffer.length : 0;
        // The call goes to computeMultiRequest, not computeOtp, so the fields reach
        // SessionManager.send paired with true.
        OtpResponse result = computeMultiRequest(staticVector, dynamicVector, fields, passwordBuffer,
                passwordLength, timestamp, appIndex, fingerprint);
        ByteUtils.clear(passwordBuffer);
        return result;
    }

    /**
     * Text form of computeSession. The OtpContext message passes through as is; only the password
     * is encoded and wiped.
     */
    public static OtpResponse computeSessionText(byte[] staticVector, byte[] dynamicVector,
                                                 OtpContext message, CharSequence password, long timestamp,
                                                 int appIndex, String fingerprint) {
        byte[] passwordBuffer = password != null ? password.toString().getBytes() : null;
        int passwordLength = passwordBuffer != null ? passwordBuffer.length : 0;
        OtpResponse result = computeSession(staticVector, dynamicVector, message, passwordBuffer,
                passwordLength, timestamp, appIndex, fingerprint);
        ByteUtils.clear(passwordBuffer);
        return result;
    }

    /**
     * Unlike the SessionManager forwards, SessionCodec.processRequest takes message and password
     * before timestamp and appIndex. This keeps the method's own parameter order, with null and
     * false inserted after passwordLength.
     */
    public static OtpResponse computeSession(byte[] staticVector, byte[] dynamicVector, OtpContext message,
                                             byte[] password, int passwordLength, long timestamp,
                                             int appIndex, String fingerprint) {
        // Always passes (byte) 0 with false in the last two positions. computeSessionWithFlag
        // passes the caller's code length with true.
        return SessionCodec.processRequest(staticVector, dynamicVector, message, password, passwordLength,
                null, false, timestamp, appIndex, fingerprint, (byte) 0, false);
    }

    /**
     * Text form of computeSessionWithFlag. codeLength passes through unchanged.
     */
    public static OtpResponse computeSessionTextWithFlag(byte[] staticVector, byte[] dynamicVector,
                                                         OtpContext message, CharSequence password,
                                                         long timestamp, int appIndex, String fingerprint,
                                                         byte codeLength) {
        byte[] passwordBuffer = password != null ? password.toString().getBytes() : null;
        int passwordLength = passwordBuffer != null ? passwordBuffer.length : 0;
        OtpResponse result = computeSessionWithFlag(staticVector, dynamicVector, message, passwordBuffer,
                passwordLength, timestamp, appIndex, fingerprint, codeLength);
        ByteUtils.clear(passwordBuffer);
        return result;
    }

    /**
     * Identical to computeSession apart from the last two arguments: codeLength and true in place
     * of (byte) 0 and false.
     */
    public static OtpResponse computeSessionWithFlag(byte[] staticVector, byte[] dynamicVector,
                                                     OtpContext message, byte[] password,
                                                     int passwordLength, long timestamp, int appIndex,
                                                     String fingerprint, byte codeLength) {
        return SessionCodec.processRequest(staticVector, dynamicVector, message, password, passwordLength,
                null, false, timestamp, appIndex, fingerprint, codeLength, true);
    }

    /**
     * The caller's fields array is passed as given. A null array still goes with true, since no
     * check is made here.
     */
    public static OtpResponse computeMultiRequest(byte[] staticVector, byte[] dynamicVector,
                                                  String[] fields, byte[] password, int passwordLength,
                                                  long timestamp, int appIndex, String fingerprint) {
        // Passes the fields with true where computeOtp passes null with false. The remaining fixed
        // arguments match computeOtp.
        return SessionManager.send(staticVector, dynamicVector, timestamp, appIndex, password,
                passwordLength, null, false, null, false, fields, true, fingerprint, null, false, (byte) 0,
                false);
    }

    /**
     * Text form of computeMultiRequestWithFlag. Both fields and codeLength pass through unchanged.
     */
    public static OtpResponse computeMultiRequestTextWithFlag(byte[] staticVector, byte[] dynamicVector,
                                                              String[] fields, CharSequence password,
                                                              long timestamp, int appIndex,
                                                              String fingerprint, byte codeLength) {
        byte[] passwordBuffer = password != null ? password.toString().getBytes() : null;
        int passwordLength = passwordBuffer != null ? passwordBuffer.length : 0;
        OtpResponse result = computeMultiRequestWithFlag(staticVector, dynamicVector, fields,
                passwordBuffer, passwordLength, timestamp, appIndex, fingerprint, codeLength);
        ByteUtils.clear(passwordBuffer);
        return result;
    }

    public static OtpResponse computeMultiRequestWithFlag(byte[] staticVector, byte[] dynamicVector,
                                                          String[] fields, byte[] password,
                                                          int passwordLength, long timestamp, int appIndex,
                                                          String fingerprint, byte codeLength) {
        // Same as computeMultiRequest except for the last two arguments: the caller's code length
        // and true.
        return SessionManager.send(staticVector, dynamicVector, timestamp, appIndex, password,
                passwordLength, null, false, null, false, fields, true, fingerprint, null, false,
                codeLength, true);
    }

    /**
     * seed and serverKey go to Derivation.deriveKey with null as the third argument, and neither
     * array is wiped here.
     */
    public static DerivedKey computeDerivedKey(byte[] seed, byte[] serverKey) {
        return Derivation.deriveKey(seed, serverKey, null);
    }
}
