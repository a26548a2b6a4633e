package com.teltelin.vasoss.common.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

/**
 * 同步通讯支持器，用于多个线程同时需要进行同步通讯的场景下。<br/>
 * putSyncCommKey(K syncCommKey)将给定的一个键值（用于将请求-响应插座对应，即参见waitRespMessage(K syncCommKey,long timeout,TimeUnit unit)以及notifyRespMessage(K syncCommKey,M respMessage,long timeout, TimeUnit unit)方法中的K类型的syncCommKey参数）放入支持器当中，此方法常常在线程发起同步通讯请求前调用；<br/>
 * waitRespMessage(K syncCommKey,long timeout,TimeUnit unit)在发起同步通讯请求后，等待参数syncCommKey对应的响应消息（M类型的respMessage）；<br/>
 * 通讯回调线程调用notifyRespMessage(K syncCommKey,M respMessage,long timeout,TimeUnit unit)方法提交同步通讯响应消息，等待响应的对应的waitRespMessage(K syncCommKey,long timeout,TimeUnit unit)线程将获取到该次通讯的响应消息。<br/>
 * 注意：本支持器为每一次同步通讯对应的键值都保存了线程等待对象，waitRespMessage(K syncCommKey,long timeout,TimeUnit unit)返回时会移除对应的键值；可通过containsKey(K syncCommKey)判断键值是否仍在支持器当中。
 * @param <K> 作为同步通讯对之间对应关系
 * @param <M> 作为同步通讯对之间传递的消息
 *
 */
public class SyncCommSupporter<K,M> {

    /**
     * 同步通讯支持器能支持的通讯对象数量，当小于或等于0时，不进行容量限制。
     */
    private int capacity;

    /**
     * 同步通讯队列映射表，key：同步通讯键值，value：用于传递同步通讯响应消息的同步队列
     */
    private ConcurrentMap<K,SynchronousQueue<M>> synchronousQueueMap;


    /**
     * 同步通讯支持器构造方法
     * @param capacity 支持的通讯对象数量，当小于或等于0时，不进行容量限制
     */
    public SyncCommSupporter(int capacity){
        this.synchronousQueueMap = new ConcurrentHashMap<K,SynchronousQueue<M>>();
        this.capacity = capacity;
    }


    /**
     * 将给定的一个键值（用于将请求-响应插座对应，即参见waitRespMessage(K syncCommKey,long timeout,TimeUnit unit)以及notifyRespMessage(K syncCommKey,M respMessage,long timeout, TimeUnit unit)方法中的K类型的syncCommKey参数）放入支持器当中，此方法常常在线程发起同步通讯请求前调用
     * @param syncCommKey 用于将请求-响应插座对应的键值
     */
    public void putSyncCommKey(K syncCommKey)
            throws OutOfCapacityException {
        if(syncCommKey == null)
            throw new NullPointerException("syncCommKey参数不能为null！");
        // Capacity counts every key put and not yet waited on; with capacity 3 and 3 keys held, a
        // fourth put throws until a wait returns.
        if(capacity > 0 && synchronousQueueMap.size() >= capacity){
            throw new OutOfCapacityException(StringHelper.combinedString("同步通讯支持器已到达最大容量 : ",synchronousQueueMap.size(),"/",capacity));
        }
        SynchronousQueue<M> synchronousQueue = new SynchronousQueue<M>();
        // Putting an existing key replaces its queue and leaves the count unchanged.
        synchronousQueueMap.put(syncCommKey,synchronousQueue);
    }

    /**
     * 在发起同步通讯请求后，等待参数syncCommKey对应的响应消息，返回时移除该键值
     * @param syncCommKey 用于将请求-响应插座对应的键值
     * @param timeout 等待响应超时时间数值
     * @param unit 等待响应超时时间单位
     * @return 通讯响应消息，如果此数值为null，则表示超时时间内未接收到响应
     * @throws InterruptedException 当等待响应过程被中断时抛出
     */
    public M waitRespMessage(K syncCommKey,long timeout,TimeUnit unit)
            throws InterruptedException {
        if(syncCommKey == null)
            throw new NullPointerException("syncCommKey参数不能为null！");

        SynchronousQueue<M> synchronousQueue = synchronousQueueMap.get(syncCommKey);

        try{
            return synchronousQueue.poll(timeout,unit);
        }finally {
            // Removing in finally frees the key after a response, timeout or interrupt, so a later
            // notify for this key finds no queue.
            synchronousQueueMap.remove(syncCommKey);
        }
    }


    /**
     * 通讯回调线程调用此方法提交同步通讯响应消息，等待响应的对应的waitRespMessage(K syncCommKey,long timeout,TimeUnit unit)线程将获取到该次通讯的响应消息
     * @param syncCommKey 用于将请求-响应插座对应的键值
     * @param respMessage 通讯响应消息
     * @param timeout 提交消息超时时间数值，超过该提交时间仍然没有要接收提交消息的线程，则取消提交
     * @param unit 提交消息超时时间单位，超过该提交时间仍然没有要接收提交消息的线程，则取消提交
     */
    public void notifyRespMessage(K syncCommKey,M respMessage,long timeout, TimeUnit unit){
        if(syncCommKey == null)
            throw new NullPointerException("syncCommKey参数不能为null！");
        // A null message is refused because SynchronousQueue rejects null and waitRespMessage uses
        // null to mean the wait timed out.
        if(respMessage == null)
            throw new NullPointerException("respMessage参数不能为null！");

        SynchronousQueue<M> synchronousQueue = synchronousQueueMap.get(syncCommKey);

        // No queue means the key was never put or its wait has already ended; the message is then
        // discarded.
        if(synchronousQueue != null) {
            try {
                // The queue holds nothing, so the message is handed over only if a waiter polls
                // within the timeout; otherwise it is dropped without telling the caller.
                synchronousQueue.offer(respMessage,timeout,unit);
            } catch (InterruptedException e) {
                // 提交被中断时放弃本次提交，并恢复线程的中断状态
                Thread.currentThread().interrupt();
            }
        }
    }


    /**
     * 判断给定的同步通讯键值是否已经放入支持器当中
     * @param syncCommKey 用于将请求-响应插座对应的键值
     * @return true：给定的同步通讯键值已经放入支持器当中；false：给定的同步通讯键值未放入支持器当中；
     */
    public boolean containsKey(K syncCommKey){
        if(syncCommKey == null)
            throw new NullPointerException("syncCommKey参数不能为null！");
        return synchronousQueueMap.containsKey(syncCommKey);
    }

    /**
     * 获取等待中线程总量
     * @return 等待中线程总量
     */
    public int getWaitingThreadAmount(){
        return synchronousQueueMap.size();
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * A new capacity only affects later puts; keys already held are kept.
     */
    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }
}
