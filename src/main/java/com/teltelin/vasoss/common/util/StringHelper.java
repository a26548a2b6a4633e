/*
 * Concatenation helper: combinedString appends each argument's string form in order, with no
 * separator.
 */
package com.teltelin.vasoss.common.util;

/**
 * 字符串辅助工具
 */
public class StringHelper {

    /**
     * 按顺序拼接给定各对象的字符串形式
     * @param objects 需要拼接的对象
     * @return 拼接后的字符串
     */
    public static String combinedString(Object... objects){
        StringBuilder builder = new StringBuilder();
        for(Object object : objects){
            // A null element is appended as the text null.
            builder.append(object);
        }
        return builder.toString();
    }
}
