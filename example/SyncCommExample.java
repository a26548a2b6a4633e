/*
 * Shows SyncCommSupporter with capacity one: a reply sent from a callback thread, a timed-out wait
 * returning null, and a registration refused when full.
 */
import com.teltelin.vasoss.common.util.OutOfCapacityException;
import com.teltelin.vasoss.common.util.SyncCommSupporter;

import java.util.concurrent.TimeUnit;

/**
 * 同步通讯支持器示例：请求线程放入键值并等待响应，另一线程作为通讯回调线程提交响应
 */
public class SyncCommExample {

    public static void main(String[] args) throws Exception {
        final SyncCommSupporter<String,String> supporter = new SyncCommSupporter<String,String>(1);

        supporter.putSyncCommKey("req-1");
        // The one-second notify timeout covers main not yet waiting, since an unclaimed reply is
        // dropped once that timeout expires.
        Thread callback = new Thread(() -> supporter.notifyRespMessage("req-1","pong",1,TimeUnit.SECONDS));
        callback.start();
        System.out.println("response: " + supporter.waitRespMessage("req-1",1,TimeUnit.SECONDS));
        callback.join();

        supporter.putSyncCommKey("req-2");
        System.out.println("timed out: " + supporter.waitRespMessage("req-2",200,TimeUnit.MILLISECONDS));

        // Fits only because the finished waits released req-1 and req-2, so req-4 overflows the
        // single slot.
        supporter.putSyncCommKey("req-3");
        try{
            supporter.putSyncCommKey("req-4");
        }catch(OutOfCapacityException e){
            System.out.println("refused: " + e.getMessage());
        }
    }
}
