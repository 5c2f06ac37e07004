/*
 * Activates a token without the online exchange: TokenServer issues activation codes, signText or
 * signMixed turns them, the static vector and a password into static and dynamic vectors, and each
 * result must yield one-time codes the server accepts. The halves result also reads a
 * secure-channel message.
 */
package app.auth;

import static app.auth.TokenTest.FINGERPRINT;
import static app.auth.TokenTest.NOW;
import static app.auth.TokenTest.SERIAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.result.ResponseResult;
import app.util.ByteUtils;
import org.junit.Test;
import server.TokenServer;

/**
 * Activation from an activation code and a secure-channel code.
 */
public class OfflineActivationTest {

    private final TokenServer server = new TokenServer();
    private final byte[] staticVector = server.staticVector();
    private final String staticVectorHex = ByteUtils.toHexString(staticVector);

    @Test
    public void activatesFromCodesInHalvesOrWhole() {
        // codes[0] is cut at character 25 for signText; codes[1] goes only to the halves call.
        String[] codes = server.activationCodes(SERIAL);
        ResponseResult halves = OperationFacade.signText(staticVectorHex, SERIAL, codes[0].substring(0, 25),
                codes[0].substring(25), codes[1], "pässwort", FINGERPRINT, null);
        // The static vector comes either as hex or as bytes, with the other argument null.
        ResponseResult whole = OperationFacade.signMixed(null, SERIAL, codes[0], null, "", FINGERPRINT, staticVector);
        ResponseResult manyByte = OperationFacade.signMixed(null, SERIAL, codes[0], null, "pässwort", FINGERPRINT,
                staticVector);
        for (ResponseResult result : new ResponseResult[]{halves, whole, manyByte}) {
            assertEquals(0, result.getReturnCode());
            // whole was activated with an empty password and is then used with null; the other two
            // are used again with pässwort.
            String password = result == whole ? null : "pässwort";
            String code = OperationFacade.computeOtpText(result.getInput(), result.getDynamicVector(), password, NOW, 1,
                    FINGERPRINT).getResponse();
            assertTrue(server.accepts(SERIAL, 1, NOW, code, null));
        }
        // Operation 2 with payload CAFE; reading it with the halves dynamic vector returns the
        // payload.
        String message = server.channelMessage(SERIAL, 2, "CAFE");
        assertEquals("CAFE", OperationFacade.initSession(staticVector, halves.getDynamicVector(),
                OperationFacade.loadLicense(message).getContext(), FINGERPRINT).getPayload());
    }

    @Test
    public void refusesBadCodesAndVectors() {
        String code = server.activationCodes(SERIAL)[0];
        // A code missing its first character gives -4061, a different serial -4074, a static
        // vector given both ways that disagree -4073, and no static vector at all -4001.
        assertEquals(-4061, OperationFacade.signMixed(staticVectorHex, SERIAL, code.substring(1), null, null,
                FINGERPRINT, null).getReturnCode());
        assertEquals(-4074, OperationFacade.signMixed(staticVectorHex, "SERIAL0002", code, null, null,
                FINGERPRINT, null).getReturnCode());
        assertEquals(-4073, OperationFacade.signMixed(staticVectorHex + "00", SERIAL, code, null, null,
                FINGERPRINT, staticVector).getReturnCode());
        assertEquals(-4001, OperationFacade.signMixed(null, SERIAL, code, null, null, FINGERPRINT, null)
                .getReturnCode());
    }
}
