/*
 * Builds request packets as a 64-byte header optionally followed by a body. The header holds the
 * current ticket string from offset 0, a sequence short at 32-33, the encryption mode at 34, the
 * command at 35-36, a random offset at 37, four digest characters at 38-41 and SessionState2.appId
 * at 42-45. buildWithParams and buildWithBody encrypt the body per the mode, digest it, pass the
 * digest to buildPacket and append the body after the header. The header array is this instance's
 * own buffer, reused by every buildPacket call.
 */
package com.nd.commplatform.account;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles request packet construction and encryption including header assembly,
 * body serialization to JSON, optional encryption, and checksum computation.
 */
public class RequestEncoder {

    /**
     * Zero-filled at construction; bytes never written, such as digest bytes when there is no
     * body, stay zero.
     */
    private byte[] buffer = new byte[64];
    private Context context;
    private byte encryptType = 0;
    private short command;

    public RequestEncoder(byte encryptMode, short commandId, Context ctx) {
        encryptType = encryptMode;
        command = commandId;
        context = ctx;
    }

    private void setFlag(byte flag) {
        // -1 means leave byte 34 unchanged; every other mode, including 0, is written.
        if (flag != -1) {
            buffer[34] = flag;
        }
    }

    private void writeToken(String hexDigest, int offset) {
        // Copies four hex characters starting at offset; e.g. offset 5 takes characters 5-8. A
        // null or too-short digest leaves bytes 38-41 as they were.
        if (hexDigest != null && hexDigest.length() >= offset + 4) {
            String segment = hexDigest.substring(offset, offset + 4);
            System.arraycopy(segment.getBytes(), 0, buffer, 38, 4);
        }
    }

    private void writeSequence(short seq) {
        byte[] sequenceBytes = ByteConverter.shortToBytes(seq);
        buffer[32] = sequenceBytes[0];
        buffer[33] = sequenceBytes[1];
    }

    private String getTicket() {
        // sessionTicket while a session is active, otherwise loginTicket; IconRequest clears the
        // active flag on server code 2.
        if (SessionState2.sessionActive) {
            return SessionState2.sessionTicket;
        } else {
            return SessionState2.loginTicket;
        }
    }

    private void writeHeaderString(String headerData) {
        if (headerData != null) {
            // Only the ticket's own bytes are copied from offset 0; the rest of the buffer is not
            // cleared.
            byte[] data = headerData.getBytes();
            System.arraycopy(data, 0, buffer, 0, data.length);
        }
    }

    private void writeCommand(short cmd) {
        byte[] cmdBytes = ByteConverter.shortToBytes(cmd);
        buffer[35] = cmdBytes[0];
        buffer[36] = cmdBytes[1];
    }

    private byte[] toJsonBytes(HashMap params) {
        // Null or empty params, or a JSON or encoding error, yield null, which callers treat as no
        // body.
        if (params != null && !params.isEmpty()) {
            try {
                JSONObject json = new JSONObject();
                Iterator iterator = params.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    json.put((String) entry.getKey(), entry.getValue());
                }

                String jsonString = json.toString();

                if (jsonString.length() > 0)
                    return jsonString.getBytes("utf-8");
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            }
        }
        return null;
    }

    private int writeRandomByte() {
        // Gives 0..28, stored in byte 37 and reused as the start index of the digest characters
        // copied by writeToken.
        int randomValue = (int) (Math.random() * 29D);
        buffer[37] = (byte) randomValue;
        return randomValue;
    }

    private void writeClientVersion() {
        byte[] versionBytes = ByteConverter.intToBytes(SessionState2.appId);
        buffer[42] = versionBytes[0];
        buffer[43] = versionBytes[1];
        buffer[44] = versionBytes[2];
        buffer[45] = versionBytes[3];
    }

    public byte[] buildPacket() {
        return buildPacket((String) null);
    }

    public byte[] buildPacket(String checksumDigest) {
        writeHeaderString(getTicket());
        writeSequence((short) 1);
        setFlag(encryptType);
        writeCommand(command);
        // writeRandomByte must run before writeToken since it supplies the offset; the other steps
        // fill fixed positions.
        int randomPos = writeRandomByte();
        writeToken(checksumDigest, randomPos);
        writeClientVersion();
        return buffer;
    }

    public byte[] buildWithParams(HashMap params) {
        byte[] bodyBytes = toJsonBytes(params);

        // Encryption happens before digesting, so the checksum covers the bytes actually sent.
        if (bodyBytes != null)
            bodyBytes = encrypt(bodyBytes);

        byte[] headerPacket;
        // With no body the header is built without a digest and returned alone.
        if (bodyBytes != null && bodyBytes.length > 0) {
            String checksumResult = DigestUtil.digestHex(bodyBytes);
            headerPacket = buildPacket(checksumResult);
        } else {
            headerPacket = buildPacket();
        }

        byte[] result;
        if (bodyBytes != null) {
            result = new byte[headerPacket.length + bodyBytes.length];
            System.arraycopy(headerPacket, 0, result, 0, headerPacket.length);
            System.arraycopy(bodyBytes, 0, result, headerPacket.length, bodyBytes.length);
        } else {
            result = headerPacket;
        }

        return result;
    }

    public byte[] buildWithBody(byte[] body) {
        byte[] encrypted = encrypt(body);
        // Always encrypts and digests, so the header always receives a digest here.
        String checksumResult = DigestUtil.digestHex(encrypted);
        byte[] headerPacket = buildPacket(checksumResult);
        byte[] result;

        if (encrypted != null) {
            result = new byte[headerPacket.length + encrypted.length];
            System.arraycopy(headerPacket, 0, result, 0, headerPacket.length);
            System.arraycopy(encrypted, 0, result, headerPacket.length, encrypted.length);
        } else {
            result = headerPacket;
        }

        return result;
    }

    public byte[] encrypt(byte[] body) {
        // Mode 0 returns body as is; 1 uses BitmapUtil.encrypt, 2 TripleDesCipher keyed by
        // BitmapUtil.getKey, 3 both in that order, 4 BitmapUtil.encrypt with context; other values
        // leave it unchanged.
        if (encryptType != 0) {
            try {
                TripleDesCipher cipher = null;
                byte[] bodyData = body;
                cipher = new TripleDesCipher(BitmapUtil.getKey());

                if (encryptType == 1) {
                    bodyData = BitmapUtil.encrypt(body);
                } else if (encryptType == 2) {
                    bodyData = cipher.encrypt(bodyData);
                } else if (encryptType == 3) {
                    bodyData = BitmapUtil.encrypt(bodyData);
                    bodyData = cipher.encrypt(bodyData);
                } else if (encryptType == 4) {
                    bodyData = BitmapUtil.encrypt(bodyData, context);
                }

                // Assigned only after every step succeeds, so any exception returns the original
                // unencrypted body.
                body = bodyData;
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

        return body;
    }
}
