/*
 * Converts a record string into an OtpContext by parsing it with ByteUtils.parse and copying every
 * parsed field across; the nested holders describe the byte layouts that SessionCodec reads from
 * decoded payloads.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import app.parse.ParseResult;
import app.record.RecordData;
import app.result.LicenseInfo;
import app.session.OtpContext;
import app.util.ByteUtils;

/**
 * Parses OTP record data strings into {@link OtpContext} objects.
 */
public final class RecordParser {

    /**
     * Parses a record data string into an {@link OtpContext}.
     *
     * @param recordData the record data string
     * @return a {@link LicenseInfo} with a parsed {@link OtpContext} on success,
     * or an error code on failure
     */
    public static LicenseInfo parseRecord(String recordData) {
        ParseResult parseResult = ByteUtils.parse(recordData);

        LicenseInfo result;

        if (parseResult.getReturnCode() == 0) {
            RecordData data = parseResult.getRecord();
            OtpContext context = new OtpContext();
            context.challenge = data.challenge;
            context.payload = data.payload;
            context.encrypted = data.encrypted;
            context.operation = data.operation;
            context.nonce = data.nonce;
            context.mode = data.mode;
            context.status = data.status;
            context.signature = data.signature;
            context.userId = data.userId;
            result = new LicenseInfo(0, context);
        } else {
            // Three parser codes map to fixed result codes: −4215 gives −4069, −4214 gives −4068
            // and −4213 gives −4067. Any other nonzero code becomes −4999 and carries the parser's
            // exception.
            switch (parseResult.getReturnCode()) {
                case -4215:
                    result = new LicenseInfo(-4069);
                    break;
                case -4214:
                    result = new LicenseInfo(-4068);
                    break;
                case -4213:
                    result = new LicenseInfo(-4067);
                    break;
                default:
                    result = new LicenseInfo(-4999, parseResult.getException());
            }
        }

        return result;
    }

    /**
     * Filled by SessionCodec.computeResponse: checksum from bytes 1–4, type at byte 5 and seed
     * from bytes 6–21. Only for record type 0 are level (byte 22) and key (bytes 23–38) read and
     * extended set.
     */
    public static final class RecordHeader {
        public byte type;
        public byte level;
        public boolean extended;
        public byte[] checksum = new byte[4];
        public byte[] seed = new byte[16];
        public byte[] key = new byte[16];
    }

    /**
     * Filled by SessionCodec.authenticate: key from bytes 17–32 and check from bytes 36–38. The
     * tail from byte 39 goes into staticVector for type 1 or into parameters for type 2, and the
     * other field stays null.
     */
    public static final class KeyMaterial {
        public byte[] staticVector;
        public byte[] parameters;
        public byte[] key = new byte[16];
        public byte[] check = new byte[3];
    }
}
