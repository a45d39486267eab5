/*
 * Splits a raw response at construction into a 32-byte header and the remaining body, reads the
 * header fields, and decides validity with a digest check. The body is decrypted and parsed as
 * JSON only when a field or array is first requested, and the result is cached in json. Header
 * layout: encryption mode at byte 0, version short at 1-2, the int returned by getSessionId at
 * 3-6, a digest offset at 7 and four checksum characters at 8-11.
 */
package com.nd.commplatform.account;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses raw binary server responses into structured form by reading the
 * 32-byte header (encryption flag, version, session, checksum) and decrypting
 * the JSON body content.
 */
public class ResponseParser {

    private byte[] header = new byte[32];
    private byte[] body = null;
    private JSONObject json = null;
    private byte encryptType;
    private byte checksumOffset;
    private short version;
    private int sessionId;
    private boolean valid;

    public ResponseParser(byte[] rawResponse) {
        parse(rawResponse);
    }

    private void parse(byte[] rawResponse) {
        // Input needs at least 32 bytes; exactly 32 gives an empty body.
        body = new byte[rawResponse.length - 32];
        System.arraycopy(rawResponse, 0, header, 0, 32);
        System.arraycopy(rawResponse, 32, body, 0, body.length);
        readEncryptType();
        readVersion();
        readSessionId();
        readChecksumOffset();
        // Runs last because it needs both the body and checksumOffset.
        verify();
    }

    private void readEncryptType() {
        encryptType = header[0];
    }

    private void readVersion() {
        byte[] shortBuf = new byte[2];
        System.arraycopy(header, 1, shortBuf, 0, 2);
        version = ByteConverter.bytesToShort(shortBuf);
    }

    private void readSessionId() {
        byte[] intBuf = new byte[4];
        System.arraycopy(header, 3, intBuf, 0, 4);
        sessionId = ByteConverter.bytesToInt(intBuf);
    }

    private void readChecksumOffset() {
        checksumOffset = header[7];
    }

    // The packet is valid when the body is empty or its digest matches the header checksum.
    private void verify() {
        if (body == null || body.length == 0) {
            valid = true;
        }

        String expectedChecksum = expectedChecksum();
        // Example: offset 3 compares header bytes 8-11, as text and ignoring case, with hex digest
        // characters 3-6.
        byte[] checksumFromPacket = new byte[]{header[8], header[9], header[10], header[11]};
        String actualChecksum = new String(checksumFromPacket);

        if (actualChecksum.equalsIgnoreCase(expectedChecksum)) {
            valid = true;
        }
    }

    private String expectedChecksum() {
        String result = null;

        try {
            byte[] bodyDigest = DigestUtil.digest(body);
            String hexDigest = HexCodec.toHex(bodyDigest);
            // Any failure, such as an offset beyond the hex string, returns null, which never
            // matches.
            result = hexDigest.substring(checksumOffset, checksumOffset + 4);
        } catch (Exception e) {
        }

        return result;
    }

    public String getField(String key) {
        String value = null;

        try {
            // A failed parse leaves json null, so the next call tries again.
            if (json == null)
                parseJson();

            // isNull covers both a missing key and a JSON null, and either gives null.
            if (json != null && !json.isNull(key))
                value = json.getString(key);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return value;
    }

    public byte[] getDecryptedBody() {
        byte[] decryptedBody = body;
        if (body == null || body.length == 0) {
            return decryptedBody;
        }

        // Mode 3 applies cipher.decrypt then BitmapUtil.decrypt, the reverse order of
        // RequestEncoder's mode 3; mode 4, other non-zero values and any exception return the body
        // unchanged.
        if (encryptType != 0) {
            try {
                TripleDesCipher cipher = null;
                cipher = new TripleDesCipher(BitmapUtil.getKey());

                if (encryptType == 1) {
                    decryptedBody = BitmapUtil.decrypt(body);
                } else if (encryptType == 2) {
                    decryptedBody = cipher.decrypt(body);
                } else if (encryptType == 3) {
                    decryptedBody = BitmapUtil.decrypt(cipher.decrypt(body));
                }
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return decryptedBody;
    }

    public String getBodyString() {
        String bodyStr = null;

        try {
            byte[] data = getDecryptedBody();
            // Null or empty decrypted data gives null rather than an empty string.
            if (data != null && data.length != 0) {
                bodyStr = new String(data, "utf-8");
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        return bodyStr;
    }

    public JSONArray getArray(String key) {
        JSONArray result = null;

        try {
            if (json == null)
                parseJson();

            if (json != null && !json.isNull(key))
                result = json.getJSONArray(key);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return result;
    }

    public JSONObject parseJson() {
        String bodyStr = getBodyString();

        // Without a body, null is returned and json keeps its previous value.
        if (bodyStr == null)
            return null;

        try {
            json = new JSONObject(bodyStr);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        // On a syntax error json keeps its previous value, and that is what is returned.
        return json;
    }

    public int getSessionId() {
        return sessionId;
    }

    public boolean isValid() {
        return valid;
    }
}
