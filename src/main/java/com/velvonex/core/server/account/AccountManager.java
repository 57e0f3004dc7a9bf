/*
 * Hashes a string with MD5 and renders it as lowercase hex; ServiceInfo uses it for request
 * signatures as well as for passwords.
 */
package com.velvonex.core.server.account;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AccountManager {

    /**
     * 32 位小写十六进制 md5
     */
    public static String md5Password(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns signed bytes into 0 to 255 so each prints as two hex
                // digits, e.g. byte -1 becomes ff; 16 digest bytes give 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
