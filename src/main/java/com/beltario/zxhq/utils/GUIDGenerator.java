/*
 * Makes random identifiers by taking a random UUID and dropping its hyphens.
 */
package com.beltario.zxhq.utils;

import java.util.UUID;

public class GUIDGenerator {

    /**
     * 生成去掉“-”的随机UUID字符串（32个十六进制字符）
     */
    public static String generate() {
        String guid = UUID.randomUUID().toString();
        // The 36-character UUID form has four hyphens, so the result is 32 characters long.
        guid = guid.replaceAll("-", "");
        return guid;
    }
}
