/*
 * Runs one background thread per connection that, every 60 seconds, sends a fixed heartbeat
 * message and flushes queued log messages, and disconnects when the last recorded heartbeat reply
 * is more than 62 seconds old. The volatile flag and timestamp are shared between that thread, the
 * socket callback that calls RecordReceivedHB, and the enable and disable calls. DisabledHeartbeat
 * clears the flag and interrupts the thread so its loop ends, and EnabledHeartbeat must precede
 * keepalive for a new loop to run.
 */
package cc.quarovo.tdfutures.tdpush.connection.websocket;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.tdpush.entity.HeartBeatMessage;

/**
 * 心跳包輔助類別
 */
public class HeartbeatHelper {
    private Thread hbThread;
    private String keepalive_health_key;
    /**
     * -1 means no reply has been recorded since the last enable or disable, which turns off the
     * staleness check below.
     */
    private volatile long last_health = -1;
    private volatile boolean isHeartbeat = true;
    private final String LOG_TAG = "HeartbeatHelper";
    private static boolean debugMode = true;

    public HeartbeatHelper(){
        super();
        setHeartBeatMessage();
    }

    /**
     * 發送心跳封包<br>
     * 每60秒發送一次心跳包
     * @param iConn 承接IConnection的連接類別
     * @see AbstractWSConnection
     */
    public void keepalive(final AbstractWSConnection iConn) {
        // A second call while a thread exists does nothing; DisabledHeartbeat nulls the field so
        // the next call creates a fresh thread.
        if(hbThread == null){
            hbThread = new Thread(){
                @Override
                public void run() {
                    while (isHeartbeat) {
                        heartbeat(iConn);
                        try {
                            sleep(1000 * 60);
                        } catch (Exception e) {
                            // An interrupt from DisabledHeartbeat lands here; the loop then sees
                            // the cleared flag and exits.
                            TDFutureLog.e(LOG_TAG, "HB sleep Exception: " + e.toString());
                        }
                    }
                }
            };
            hbThread.start();
        }
    }

    /**
     * 實作發送心跳封包<br>
     * 實作判斷WebSocket是否可以關閉<br>
     * 實作發送除錯訊息
     * @param iConn 承接IConnection的連接類別
     * @see AbstractWSConnection
     */
    private void heartbeat(AbstractWSConnection iConn){
        if(!isHeartbeat) return;

        // A closed socket is skipped without stopping the loop, so checks resume if it reopens.
        if(iConn == null || !iConn.isOpen()) return;

        long current_health = System.currentTimeMillis() - last_health;
        if(debugMode)
            TDFutureLog.d(LOG_TAG, "HB Time=>" + (last_health == -1 ? "start..." : current_health));
        // Example: a reply at t=0 and a check at t=60000 ms give 60000, under 62000, so a
        // heartbeat is sent; if no reply follows, the check at t=120000 gives 120000 and
        // disconnects.
        if(last_health != -1 && current_health > 1000 * 62){
            //此时即可以认为连接断开，可设置重连或者关闭连接
            TDFutureLog.d(LOG_TAG, "此时即可以认为连接断开，可设置重连或者关闭连接");
            iConn.disconnect();
            last_health = -1;
        }else {
            if (iConn.isOpen()) {
                //连接发送心跳包
                try {
                    iConn.sendTextMessage(keepalive_health_key);
                    //SDK Help Write log info to Server
                    iConn.SendLogMessage();
                } catch (Exception e) {
                    TDFutureLog.e(LOG_TAG, "HB Send Exception" + e.toString());
                }
            } else {
                TDFutureLog.d(LOG_TAG,"keepalive heartbeat, isConnected = false");
                iConn.disconnect();
            }
        }
    }

    /**
     * 記錄當前的時間
     */
    public void RecordReceivedHB(){
        last_health = System.currentTimeMillis();
    }

    /**
     * 開啟心跳
     */
    public void EnabledHeartbeat(){
        last_health = -1;
        isHeartbeat = true;
    }

    /**
     * 關閉心跳
     */
    public void DisabledHeartbeat(){
        last_health = -1;
        isHeartbeat = false;
        if(hbThread != null){
            hbThread.interrupt();
            hbThread = null;
        }
    }

    /**
     * 生產心跳訊息
     */
    private void setHeartBeatMessage(){
        HeartBeatMessage hbms = new HeartBeatMessage();
        // Built once in the constructor and reused for every heartbeat.
        keepalive_health_key = hbms.toString();
    }
}
