/*
 * Checks SyncCommSupporter's contract: each key's waiter gets only its own reply, a wait with no
 * reply returns null after its timeout and frees the key, capacity caps registered keys, unclaimed
 * replies are dropped, and nulls are refused. JUnit creates a fresh supporter for every test.
 */
package com.teltelin.vasoss.common.util;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * 同步通讯支持器测试：请求线程等待响应，通讯回调线程提交响应
 */
public class SyncCommSupporterTest {

    /**
     * Capacity zero means no limit, as the capacity test shows by registering another key after
     * resetting to zero.
     */
    private final SyncCommSupporter<String,String> supporter = new SyncCommSupporter<String,String>(0);

    @Test
    public void eachResponseReachesTheWaiterOfItsKey() throws Exception {
        ExecutorService waiters = Executors.newFixedThreadPool(2);
        try{
            supporter.putSyncCommKey("a");
            supporter.putSyncCommKey("b");
            Future<String> a = waiters.submit(() -> supporter.waitRespMessage("a",5,SECONDS));
            Future<String> b = waiters.submit(() -> supporter.waitRespMessage("b",5,SECONDS));
            // Replies go out in the reverse of the wait order, so routing by arrival order rather
            // than by key would fail.
            supporter.notifyRespMessage("b","respB",5,SECONDS);
            supporter.notifyRespMessage("a","respA",5,SECONDS);
            assertEquals("respA",a.get());
            assertEquals("respB",b.get());
        }finally {
            waiters.shutdownNow();
        }
        // A delivered reply must remove its key and leave no counted waiter.
        assertFalse(supporter.containsKey("a"));
        assertFalse(supporter.containsKey("b"));
        assertEquals(0,supporter.getWaitingThreadAmount());
    }

    @Test
    public void waitWithoutResponseReturnsNullAfterTimeoutAndFreesKey() throws Exception {
        supporter.putSyncCommKey("k");
        long start = System.nanoTime();
        assertNull(supporter.waitRespMessage("k",200,MILLISECONDS));
        // The wait must block for the full timeout rather than return early.
        assertTrue(System.nanoTime() - start >= MILLISECONDS.toNanos(200));
        assertFalse(supporter.containsKey("k"));
    }

    @Test
    public void putBeyondCapacityThrowsUntilAWaitReturns() throws Exception {
        supporter.setCapacity(2);
        supporter.putSyncCommKey("a");
        supporter.putSyncCommKey("b");
        OutOfCapacityException e = assertThrows(OutOfCapacityException.class,() -> supporter.putSyncCommKey("c"));
        assertEquals("同步通讯支持器已到达最大容量 : 2/2",e.getMessage());
        // A one-millisecond wait times out and frees a's slot, so c fits.
        assertNull(supporter.waitRespMessage("a",1,MILLISECONDS));
        supporter.putSyncCommKey("c");
        supporter.setCapacity(0);
        supporter.putSyncCommKey("d");
        // b, c and d stay registered with no thread waiting, so this counts keys rather than
        // blocked threads.
        assertEquals(3,supporter.getWaitingThreadAmount());
    }

    @Test
    public void responseWithoutKeyOrWaiterIsDropped() throws Exception {
        supporter.notifyRespMessage("never","lost",5,SECONDS);
        assertFalse(supporter.containsKey("never"));
        assertEquals(0,supporter.getWaitingThreadAmount());

        supporter.putSyncCommKey("k");
        // Nobody waits on k, so this reply expires and the later wait still gets null.
        supporter.notifyRespMessage("k","late",100,MILLISECONDS);
        assertNull(supporter.waitRespMessage("k",100,MILLISECONDS));
    }

    @Test
    public void nullKeyOrResponseIsRefused() throws Exception {
        // Every entry point rejects a null key, and notify also rejects a null message.
        assertThrows(NullPointerException.class,() -> supporter.putSyncCommKey(null));
        assertThrows(NullPointerException.class,() -> supporter.waitRespMessage(null,1,MILLISECONDS));
        assertThrows(NullPointerException.class,() -> supporter.notifyRespMessage(null,"m",1,MILLISECONDS));
        assertThrows(NullPointerException.class,() -> supporter.containsKey(null));
        supporter.putSyncCommKey("k");
        assertThrows(NullPointerException.class,() -> supporter.notifyRespMessage("k",null,1,MILLISECONDS));
    }
}
