/*
 * Stand-in for the Alibaba security guard SDK's signing component (no registry serves it). The
 * stand-in's signature of some bytes is the lower-case hex SHA-256 of them, as UTF-8 text.
 */
package com.alibaba.wireless.security.jaq.avmp;

import android.util.Log;

import com.alibaba.wireless.security.jaq.JAQException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IJAQAVMPSignComponent {
    /** Error code of a sign call made before initialize(). */
    private static final int ERROR_NOT_INITIALIZED = 1901;
    private boolean initialized = false;

    public boolean initialize() throws JAQException {
        initialized = true;
        Log.d("JAQ", "AVMP sign component initialized");
        return true;
    }

    public byte[] avmpSign(int signType, byte[] input) throws JAQException {
        if (!initialized) {
            throw new JAQException(ERROR_NOT_INITIALIZED);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(input)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().getBytes(StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
