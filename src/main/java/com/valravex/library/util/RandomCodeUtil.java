/*
 * Builds random codes one character at a time, drawing each character from a shared SecureRandom
 * as an uppercase letter, a lowercase letter or a digit.
 */
package com.valravex.library.util;

import java.security.SecureRandom;

/**
 * 随机验证码生成工具类
 */

public class RandomCodeUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getRandomChar(int sum) {
        String sRand = "";
        for (int i = 0; i < sum; i++) {
            sRand = sRand.concat(getRandomChar());
        }
        return sRand;
    }

    public static String getRandomChar() {
        String randChar;
        // The three kinds are equally likely, so any given digit appears with chance 1/30 but any
        // given letter only 1/78.
        switch (RANDOM.nextInt(3)) {
            case 0:
                randChar = String.valueOf((char) (RANDOM.nextInt(26) + 65));
                break;
            case 1:
                randChar = String.valueOf((char) (RANDOM.nextInt(26) + 97));
                break;
            default:
                randChar = String.valueOf(RANDOM.nextInt(10));
                break;
        }
        return randChar;
    }
}
