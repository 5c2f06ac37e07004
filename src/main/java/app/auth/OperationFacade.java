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
 * Holds only static methods and is abstract, so it has no instances.
 */
public abstract class OperationFacade {

    // Maps the low-level status codes onto the public result codes.
    public static StatusResult wrapStatus(byte code, byte[] data) {
        CipherResult result = ByteUtils.processSingle(code, data);
        int status;
        // Only -4205, -4201 and 0 are translated here. Any other code, including -4202 to -4204,
        // -4206 and -4207, becomes -4999. The data is passed on whatever the status.
        switch (result.getReturnCode()) {
            case -4205:
                status = -4055;
                break;
            case -4201:
                status = -4051;
                break;
            case 0:
                status = 0;
                break;
            default:
                status = -4999;
                break;
        }
        return new StatusResult(status, result.getOutput());
    }

    public static ResponseResult computeWithText(byte[] keyE, byte[] keyF, OtpContext activationParams,
                                                 CharSequence key, String challengeCode) {
        // A null key gives a null buffer and a length of 0. keyLen counts the bytes in the default
        // charset, not the chars: "é" is one char but two bytes in UTF-8.
        byte[] keyBuffer = key != null ? key.toString().getBytes() : null;
        int keyLen = keyBuffer != null ? keyBuffer.length : 0;
        ResponseResult result = computeWithBytes(keyE, keyF, activationParams,
                keyBuffer, keyLen, challengeCode);
        // Wipes the temporary byte copy of the key once the call has returned.
        ByteUtils.clear(keyBuffer);
        return result;
    }

    public static ResponseResult computeWithBytes(byte[] keyE, byte[] keyF, OtpContext activationParams,
                                                  byte[] key, int keyLen, String challengeCode) {
        // Only the key, its length and the challenge code come from the caller. The other two
        // arguments are always null and false.
        return SessionCodec.computeResponse(keyE, keyF, activationParams,
                key, keyLen, null, false, challengeCode);
    }

    public static AuthResult openSession(OtpContext activationParams, String challengeCode,
                                         String keyK, byte alg, long timestamp) {
        return SessionCodec.authenticate(activationParams, challengeCode,
                keyK, alg, timestamp);
    }

    public static LicenseInfo loadLicense(String record) {
        return RecordParser.parseRecord(record);
    }

    public static ServerChallenge computeChallenge(byte[] key, byte[] challenge, byte[] additionalData,
                                                   int additionalLen, String challengeCode) {
        return Challenges.createChallenge(key, challenge,
                additionalData, additionalLen, challengeCode);
    }

    public static ServerChallenge computeChallengeText(byte[] key, byte[] challenge,
                                                       CharSequence additionalData, String challengeCode) {
        // Follows the same rule as computeWithText: null gives a null buffer and length 0, and
        // the length is a byte count.
        byte[] additionalBuffer = additionalData != null ? additionalData.toString().getBytes() : null;
        int additionalLen = additionalBuffer != null ? additionalBuffer.length : 0;
        ServerChallenge result = computeChallenge(key, challenge,
                additionalBuffer, additionalLen, challengeCode);
        ByteUtils.clear(additionalBuffer);
        return result;
    }

    public static ResponseResult signText(String keyA, String keyB, String keyE, String keyF,
                                          CharSequence challenge, CharSequence keyI, String keyL,
                                          byte[] keyM) {
        // Only keyI is turned into bytes. The challenge text is passed on unchanged as a
        // CharSequence.
        byte[] keyBuffer = keyI != null ? keyI.toString().getBytes() : null;
        int keyLen = keyBuffer != null ? keyBuffer.length : 0;
        ResponseResult result = signBytes(keyA, keyB, keyE, keyF,
                challenge, keyBuffer, keyLen, keyL, keyM);
        // The byte copy of keyI is wiped after signBytes returns.
        ByteUtils.clear(keyBuffer);
        return result;
    }

    public static ResponseResult signBytes(String keyA, String keyB, String keyE, String keyF,
                                           CharSequence challenge, byte[] keyI, int keyILen,
                                           String keyL, byte[] keyM) {
        // Always passes null, false, false between the key length and keyL.
        return OfflineActivation.activate(keyA, keyB, keyE, keyF, challenge, keyI, keyILen,
                null, false, false, keyL, keyM);
    }

    public static ResponseResult signMixed(String keyG, String keyH, CharSequence keyJ, String keyK,
                                           CharSequence keyI, String keyL, byte[] keyM) {
        // Same conversion as signText: null keyI gives a null buffer and length 0, and the length
        // counts bytes.
        byte[] keyBuffer = keyI != null ? keyI.toString().getBytes() : null;
        int keyLen = keyBuffer != null ? keyBuffer.length : 0;
        ResponseResult result = signMixedBytes(keyG, keyH, keyJ, keyK, keyBuffer, keyLen, keyL, keyM);
        ByteUtils.clear(keyBuffer);
        return result;
    }

    public static ResponseResult signMixedBytes(String keyG, String keyH, CharSequence keyJ, String keyK,
                                                byte[] keyI, int keyILen, String keyL, byte[] keyM) {
        // Like signBytes but with no separate challenge argument. It passes null, false, false
        // before keyL.
        return OfflineActivation.activate(keyG, keyH, keyJ, keyK, keyI, keyILen, null, false,
                false, keyL, keyM);
    }

    public static ChallengeResponse computeResponse(byte[] key, byte[] seed, byte[] challenge,
                                                    int challengeLen, byte[] additionalData,
                                                    int additionalLen, String challengeCode) {
        return Challenges.computeResponse(key, seed, challenge, challengeLen,
                additionalData, additionalLen, challengeCode);
    }

    public static ChallengeResponse computeResponseText(byte[] key, byte[] seed,
                                                        CharSequence challenge, CharSequence additionalData,
                                                        String challengeCode) {
        // Each text argument is turned into bytes on its own. A null in one leaves the other
        // unaffected, and both copies are wiped after the call.
        byte[] challengeBuffer = challenge != null ? challenge.toString().getBytes() : null;
        int challengeLen = challengeBuffer != null ? challengeBuffer.length : 0;
        byte[] additionalBuffer = additionalData != null ? additionalData.toString().getBytes() : null;
        int additionalLen = additionalBuffer != null ? additionalBuffer.length : 0;
        ChallengeResponse result = computeResponse(key, seed, challengeBuffer, challengeLen,
                additionalBuffer, additionalLen, challengeCode);
        ByteUtils.clear(challengeBuffer);
        ByteUtils.clear(additionalBuffer);
        return result;
    }

    public static long checksum(long value) {
        return Derivation.checkDigit(value);
    }

    // Maps the low-level status codes onto the public result codes.
    public static StatusResult performOperation(byte opCode, byte subOpCode, byte[] param1,
                                                byte[] param2, byte[] param3) {
        CipherResult result = ByteUtils.encrypt(opCode, subOpCode, param1, param2, param3);
        int status;
        // The codes -4201 to -4206 map in order to -4051 to -4056, but -4207 maps to -4059. Zero
        // stays 0, and every other code becomes -4999.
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
                status = -4999;
                break;
        }
        return new StatusResult(status, result.getOutput());
    }

    public static SessionHandle initSession(byte[] keyC, byte[] seed, OtpContext sessionParams,
                                            String keyL) {
        // seed and sessionParams are passed straight through, with no conversion or wiping here.
        return SessionCodec.verifySession(keyC, seed, sessionParams, keyL);
    }

    // Maps the low-level status codes onto the public result codes.
    public static StatusResult performOperationAlt(byte opCode, byte subOpCode, byte[] param1,
                                                   byte[] param2, byte[] param3) {
        // Same mapping as performOperation, applied to the result of decrypt. Any change
        // to one table needs the same change in the other.
        CipherResult result = ByteUtils.decrypt(opCode, subOpCode, param1, param2, param3);
        int status;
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
                status = -4999;
                break;
        }
        return new StatusResult(status, result.getOutput());
    }

    public static ProcessResult evaluateOtpText(byte[] keyE, byte[] seed, CharSequence digits,
                                                long timestamp, int interval,
                                                String otpContext, String keyL) {
        // A null digits value gives a null buffer and length 0. digitLen is the byte length, not
        // the char count.
        byte[] digitBuffer = digits != null ? digits.toString().getBytes() : null;
        int digitLen = digitBuffer != null ? digitBuffer.length : 0;
        ProcessResult result = evaluateOtp(keyE, seed, digitBuffer, digitLen, timestamp,
                interval, otpContext, keyL);
        ByteUtils.clear(digitBuffer);
        return result;
    }

    public static ProcessResult evaluateOtp(byte[] keyE, byte[] seed, byte[] digits,
                                            int digitLen, long timestamp, int interval,
                                            String otpContext, String keyL) {
        // Here timestamp and interval come before digits, unlike the order of this method's
        // parameters. otpContext is passed last, after keyL.
        return SessionManager.send(keyE, seed, timestamp, interval, digits, digitLen,
                null, false, keyL, otpContext);
    }

    public static OtpResponse computeOtpText(byte[] keyE, byte[] seed, CharSequence digits,
                                             long timestamp, int interval, String otpContext) {
        byte[] digitBuffer = digits != null ? digits.toString().getBytes() : null;
        int digitLen = digitBuffer != null ? digitBuffer.length : 0;
        // The digit copy is wiped after computeOtp returns.
        OtpResponse result = computeOtp(keyE, seed, digitBuffer, digitLen, timestamp,
                interval, otpContext);
        ByteUtils.clear(digitBuffer);
        return result;
    }

    public static OtpResponse computeOtp(byte[] keyE, byte[] seed, byte[] digits,
                                         int digitLen, long timestamp, int interval,
                                         String otpContext) {
        // Passes (byte) 0 with false in the last two positions. computeOtpWithFlag passes the
        // caller's flag with true there instead.
        return SessionManager.send(keyE, seed, timestamp, interval, digits, digitLen,
                null, false, null, false, null, false, otpContext, null, false,
                (byte) 0, false);
    }

    public static OtpResponse computeOtpTextWithFlag(byte[] keyE, byte[] seed, CharSequence digits,
                                                     long timestamp, int interval, String otpContext,
                                                     byte flag) {
        byte[] digitBuffer = digits != null ? digits.toString().getBytes() : null;
        int digitLen = digitBuffer != null ? digitBuffer.length : 0;
        OtpResponse result = computeOtpWithFlag(keyE, seed, digitBuffer, digitLen,
                timestamp, interval, otpContext, flag);
        ByteUtils.clear(digitBuffer);
        return result;
    }

    public static OtpResponse computeOtpWithFlag(byte[] keyE, byte[] seed, byte[] digits,
                                                 int digitLen, long timestamp, int interval,
                                                 String otpContext, byte flag) {
        // Identical to computeOtp except for the last two arguments: the caller's flag and true.
        return SessionManager.send(keyE, seed, timestamp, interval, digits, digitLen,
                null, false, null, false, null, false, otpContext, null, false, flag, true);
    }

    public static ActivationResult createChallengeSession(byte[] key, byte[] additionalData,
                                                         String challengeCode, byte alg,
                                                         String keyL) {
        return SessionCodec.buildRequest(key, additionalData, challengeCode, alg, keyL);
    }

    public static OtpResponse computeMultiRequestText(byte[] keyE, byte[] keyF, String[] timeparam2,
                                                      CharSequence digits, long timestamp,
                                                      int interval, String otpContext) {
        // The String array is passed on as is. Only digits is copied into bytes and wiped
        // afterwards.
        byte[] digitBuffer = digits != null ? digits.toString().getBytes() : null;
        int digitLen = digitBuffer != null ? digitBuffer.length : 0;
        // otpContext lands in the last String parameter of computeMultiRequest, the one named
        // keyL.
        OtpResponse result = computeMultiRequest(keyE, keyF, timeparam2, digitBuffer,
                digitLen, timestamp, interval, otpContext);
        ByteUtils.clear(digitBuffer);
        return result;
    }

    public static OtpResponse computeSessionText(byte[] keyE, byte[] seed, OtpContext sessionParams,
                                                 CharSequence digits, long timestamp, int interval,
                                                 String otpContext) {
        byte[] digitBuffer = digits != null ? digits.toString().getBytes() : null;
        int digitLen = digitBuffer != null ? digitBuffer.length : 0;
        OtpResponse result = computeSession(keyE, seed, sessionParams, digitBuffer,
                digitLen, timestamp, interval, otpContext);
        ByteUtils.clear(digitBuffer);
        return result;
    }

    public static OtpResponse computeSession(byte[] key, byte[] seed, OtpContext sessionParams,
                                             byte[] digits, int digitLen, long timestamp,
                                             int interval, String otpContext) {
        // Always passes (byte) 0 with false in the last two positions. computeSessionWithFlag
        // passes the caller's flag with true.
        return SessionCodec.processRequest(key, seed, sessionParams, digits, digitLen,
                null, false, timestamp, interval, otpContext, (byte) 0, false);
    }

    public static OtpResponse computeSessionTextWithFlag(byte[] keyE, byte[] seed, OtpContext sessionParams,
                                                         CharSequence digits, long timestamp, int interval,
                                                         String otpContext, byte flag) {
        byte[] digitBuffer = digits != null ? digits.toString().getBytes() : null;
        int digitLen = digitBuffer != null ? digitBuffer.length : 0;
        OtpResponse result = computeSessionWithFlag(keyE, seed, sessionParams, digitBuffer,
                digitLen, timestamp, interval, otpContext, flag);
        ByteUtils.clear(digitBuffer);
        return result;
    }

    public static OtpResponse computeSessionWithFlag(byte[] keyE, byte[] seed, OtpContext sessionParams,
                                                     byte[] digits, int digitLen, long timestamp,
                                                     int interval, String otpContext, byte flag) {
        return SessionCodec.processRequest(keyE, seed, sessionParams, digits, digitLen,
                null, false, timestamp, interval, otpContext, flag, true);
    }

    public static OtpResponse computeMultiRequest(byte[] keyE, byte[] keyF, String[] arrayParam,
                                                  byte[] key, int keyLen, long timestamp,
                                                  int interval, String keyL) {
        // Passes arrayParam with true where computeOtp passes null with false. The remaining fixed
        // arguments match computeOtp.
        return SessionManager.send(keyE, keyF, timestamp, interval, key, keyLen,
                null, false, null, false, arrayParam, true, keyL, null, false, (byte) 0, false);
    }

    public static OtpResponse computeMultiRequestTextWithFlag(byte[] keyE, byte[] keyF, String[] timeparam2,
                                                              CharSequence digits, long timestamp,
                                                              int interval, String otpContext, byte flag) {
        byte[] digitBuffer = digits != null ? digits.toString().getBytes() : null;
        int digitLen = digitBuffer != null ? digitBuffer.length : 0;
        OtpResponse result = computeMultiRequestWithFlag(keyE, keyF, timeparam2, digitBuffer,
                digitLen, timestamp, interval, otpContext, flag);
        ByteUtils.clear(digitBuffer);
        return result;
    }

    public static OtpResponse computeMultiRequestWithFlag(byte[] keyE, byte[] keyF, String[] arrayParam,
                                                          byte[] key, int keyLen, long timestamp,
                                                          int interval, String otpContext, byte flag) {
        // Same as computeMultiRequest except for the last two arguments: the caller's flag and
        // true.
        return SessionManager.send(keyE, keyF, timestamp, interval, key, keyLen,
                null, false, null, false, arrayParam, true, otpContext, null, false, flag, true);
    }

    public static DerivedKey computeDerivedKey(byte[] seed, byte[] serverKey) {
        // The third argument is always null from this entry point.
        return Derivation.deriveKey(seed, serverKey, null);
    }
}
