/*
 * Sends a timestamped "ak," frame over the connection every 10 seconds on a java.util.Timer and
 * tracks when replies arrive. keepalive schedules the timer task, which sends only while
 * enableHeartbeat has set isHeartbeat and the connection is open. Each send counts one missing
 * reply, and recordReceivedHB, called by the connection on "ka," or "ak," frames, clears that
 * count. When no reply has arrived for 39 seconds of sends, the helper disconnects the connection,
 * whose close callback then stops the heartbeat.
 */
package cc.quarovo.tdfutures.websocket;

import cc.quarovo.tdfutures.TDFutureApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatHelper {
    /**
     * Timing constants in milliseconds, except the reply limit, which counts sends without a reply
     * and only controls logging.
     */
    private static final int HEART_BEAT_INTERVAL_TIME = 1000 * 10;          /* 10s */
    private static final int HEART_BEAT_ACK_TIMEOUT = 1000 * 39;            /* 39s */
    private static final int HEART_BEAT_ACK_NOT_REPLY_MAX = 3;              /* 3times */

    private Timer hbTimer;
    private TimerTask hbTimerTask;
    /**
     * Overwritten with each timestamped frame before it is sent.
     */
    private String keepalive_health_key = "ak,";
    private long hbSentTime;
    private long hbReceivedTime;
    private int hbNotReceivedCount;
    private IWebSocketConnection webSocket;
    private boolean isHeartbeat;

    public HeartbeatHelper(IWebSocketConnection conn) {
        resetHBInfo();
        this.isHeartbeat = false;
        this.webSocket = conn;
    }

    private void resetHBInfo() {
        hbReceivedTime = 0;
        hbSentTime = 0;
        hbNotReceivedCount = 0;
    }

    /**
     * Replaces any previously scheduled task, so calling this again does not add a second periodic
     * sender.
     */
    public void keepalive() {
        if (this.hbTimerTask != null) {
            this.hbTimerTask.cancel();
            this.hbTimerTask = null;
        }

        hbTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    heartbeat();
                } catch (Exception e) {
                    Logger.e("HB work Exception: " + e.getMessage(), e);
                }
            }
        };

        // stopHeartbeat cancels and nulls the Timer, because a cancelled Timer cannot schedule
        // again; a fresh one is created here.
        if (hbTimer == null)
            hbTimer = new Timer();

        // The first run happens after 5 seconds, then every 10 seconds.
        hbTimer.schedule(hbTimerTask, 5000, HEART_BEAT_INTERVAL_TIME);
        Logger.i("HB/AK task running, period(" + HEART_BEAT_INTERVAL_TIME / 1000 + "s)");
    }

    private void heartbeat() {
        // The task can outlive enablement, so each run checks the flag instead of relying on the
        // task being cancelled.
        if (!this.isHeartbeat) {
            Logger.w("HB/AK working not enable");
            return;
        }

        if (this.webSocket == null || !this.webSocket.isOpen()) {
            Logger.w("HB/AK not send, " + (this.webSocket == null ?
                    "connection NULL" : ("connection isOpen=" + this.webSocket.isOpen())));
            return;
        }

        try {
            // Produces, for example, "ak,14:03:27" using the device's default time zone.
            keepalive_health_key = keepaliveAKTime();
            this.webSocket.sendMessage(keepalive_health_key);

            logSendTimePeriad();
            logSendReceivePeriad();
        } catch (Exception e) {
            Logger.e("HB/AK Exception " + e.getMessage(), e);
        }
    }

    private void logSendTimePeriad() {
        long currentTime = System.currentTimeMillis();
        long hbSendPeriod = currentTime - hbSentTime;
        // Warns when the gap since the previous send exceeds 120 percent of the interval: 10000 +
        // 10000*2/10 = 12000 ms.
        if (hbSentTime > 0 && (HEART_BEAT_INTERVAL_TIME + HEART_BEAT_INTERVAL_TIME * 2 / 10) < hbSendPeriod) {
            Logger.w("HB/AK last send interval(" + hbSendPeriod / 1000 + "s)");
        }

        hbSentTime = currentTime;
    }

    private void logSendReceivePeriad() {
        hbNotReceivedCount++;
        if (hbNotReceivedCount >= HEART_BEAT_ACK_NOT_REPLY_MAX) {
            Logger.w("HB/AK long-time no reply, hbNotReceivedCount: " + hbNotReceivedCount);
        }

        // With no reply yet, the first send time acts as the baseline, so a server that never
        // replies still reaches the timeout.
        if (hbReceivedTime == 0) {
            hbReceivedTime = hbSentTime;
        }

        // With no replies and sends exactly 10 seconds apart from time T, the differences are 10,
        // 20 and 30 seconds; at T+40 s the difference is 40000 ms, which is at least 39000, so the
        // connection is disconnected.
        if (hbSentTime - hbReceivedTime >= HEART_BEAT_ACK_TIMEOUT) {
            long timeout = System.currentTimeMillis() - hbReceivedTime;
            Logger.w("HB/AK receive timeout(" + timeout + "ms) to reconnect, networkType="
                    + TDFutureApplication.GetInstance().GetConnectionType());
            // close the connection when no ack arrives within the timeout
            if (this.webSocket != null)
                this.webSocket.disconnect();
        }
    }

    public void recordReceivedHB() {
        hbReceivedTime = System.currentTimeMillis();
        hbNotReceivedCount = 0;
    }

    public void enableHeartbeat() {
        resetHBInfo();
        this.isHeartbeat = true;
    }

    public void stopHeartbeat() {
        // Does nothing unless the heartbeat is enabled, so a Timer scheduled by keepalive without
        // enableHeartbeat stays running.
        if (!this.isHeartbeat) {
            return;
        }
        Logger.i("stopHeartbeat to interrupt hb thread and task.");

        this.isHeartbeat = false;
        resetHBInfo();

        // Cancelling the Timer ends its thread; the task is cancelled as well, so keepalive starts
        // from a clean state.
        if (hbTimer != null) {
            hbTimer.cancel();
            hbTimer = null;
        }

        if (hbTimerTask != null) {
            hbTimerTask.cancel();
            hbTimerTask = null;
        }
    }

    private String keepaliveAKTime() {
        Date theDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");
        String ak = "ak," + dateFormatter.format(theDate);
        return ak;
    }
}
