package com.ixrovex.authentication.subscription.util;

import java.security.MessageDigest;

/**
 * Utility for http client-related work.
 * <p/>
 */
public class HttpClientHelper {
    /**
     * Returns input string hashed with MD5.
     *
     * @param input  - string to be hashed
     * @param phrase - phrase used in hashing process
     * @return MD5 hashed string
     * @throws Exception
     */
    public static String md5Hash(String input, String phrase) throws Exception {
        StringBuilder hash = new StringBuilder();
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update((phrase + input).getBytes());
        byte[] digest = md.digest();
        for (byte i : digest) {
            int b = i & 0xFF;
            if (b < 0x10) {
                hash.append("0");
            }
            hash.append(Integer.toHexString(b));
        }
        return hash.toString();
    }
}
