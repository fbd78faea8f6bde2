package com.obdeza.driver.util;

import java.security.SecureRandom;

/**
 * Hash acak yang dikirim sebagai ?hash= ke skrip PHP lama.
 */
public class RandomHash {
    private final SecureRandom random = new SecureRandom();

    public String getRandomHash() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
