/*
 * Checked exception thrown by putSyncCommKey when the supporter already holds as many keys as its
 * capacity.
 */
package com.teltelin.vasoss.common.util;

/**
 * 超出容量异常，当同步通讯支持器已到达最大容量时由putSyncCommKey(K syncCommKey)抛出
 */
public class OutOfCapacityException extends Exception {

    /**
     * 超出容量异常构造方法
     * @param message 异常信息
     */
    public OutOfCapacityException(String message){
        super(message);
    }
}
