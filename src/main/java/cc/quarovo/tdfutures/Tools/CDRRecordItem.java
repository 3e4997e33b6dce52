package cc.quarovo.tdfutures.Tools;

import android.os.SystemClock;

import java.util.Calendar;

/**
 * Keeps one record's times twice: as wall-clock Calendar values and as
 * SystemClock.elapsedRealtime() ticks in milliseconds. A tick of 0 and a null Calendar both mean
 * "not set".
 */
public class CDRRecordItem {
    final private String LOG_TAG = "CDRRecordItem";
    private final boolean debugMode = false;

    private String lsTimeStr; // keep the lightstreamer time string

    // the record information
    private Calendar startTime; // phone time
    private long startRunningTick; // relative running time

    private Calendar endTime; // phone time
    private long endRunningTick; // relative running time

    private Calendar tmpTime; // phone time when retrieving the new data
    private long tmpTick; // relative running time when retrieving the new data

    private Calendar lastAccessTime; // phone time
    private long lastReceiveTick; // relative running time

    public CDRRecordItem(String lsTimeString) {
        this.ResetInfo();
        this.lsTimeStr = lsTimeString;
    }

    // n: continue from the end of the given record
    public CDRRecordItem(CDRRecordItem newItem) {
        this.lsTimeStr = newItem.lsTimeStr;

        this.startRunningTick = newItem.endRunningTick;
        this.lastReceiveTick = this.startRunningTick;
        this.endRunningTick = 0;

        // The same Calendar instance is shared with the given record, not copied.
        this.startTime = newItem.endTime;
        this.lastAccessTime = this.startTime;
        this.endTime = null;

        // tmp
        tmpTime = null; // phone time when retrieving the new data
        tmpTick = 0; // relative running time when retrieving the new data
    }

    // n: Reset all information
    public void ResetInfo() {
        this.startTime = null;
        this.endTime = null;
        this.lastAccessTime = null;

        this.tmpTime = null;

        this.startRunningTick = 0;
        this.endRunningTick = 0;
        this.lastReceiveTick = 0;

        this.tmpTick = 0;
    }

    // n: start the recoding time clock
    public void SetStartRunningTime() {
        // n:: already set
        if (this.startTime != null) {
            return;
        }

        this.startTime = GetCurTime();
        this.startRunningTick = GetCurTick();
    }

    // n: end the recoding time clock
    public void SetEndRunningTime() {
        // n:: the updating time didn't start yet
        if (this.startTime == null) {
            return;
        }

        this.endTime = GetCurTime();
        this.endRunningTick = GetCurTick();

        return;
    }

    // n: set the last access time
    public void SetLastAccessTime() {
        // n:: the updating time didn't start yet
        if (this.startTime == null) {
            return;
        }

        this.lastAccessTime = GetCurTime();
        this.lastReceiveTick = GetCurTick();

        return;
    }

    // get the time stamp of current time
    private Calendar GetCurTime(){
        return Calendar.getInstance();
    }

    private long GetCurTick() {
        // Measures gaps, since it keeps counting during sleep and is not moved by wall-clock
        // changes.
        return SystemClock.elapsedRealtime();
    }

    public Calendar GetStartRunningTime() {
        return startTime;
    }
    public long GetStartRunningTick() {
        return startRunningTick;
    }

    public Calendar GetEndRunningTime() {
        return endTime;
    }
    public long GetEndRunningTick() {
        return endRunningTick;
    }

    public Calendar GetLastAccessTime() {
        return lastAccessTime;
    }
    public long GetLastAccessTick() {
        return lastReceiveTick;
    }

    public String GetLightStreamerTimeString() {
        return lsTimeStr;
    }

    // only set when no time string is kept yet
    public void SetLightStreamerTimeString( String newTimeString ) {
        // A kept non-empty string is never replaced; null or "" is overwritten, even by null.
        if (lsTimeStr != null) {
            // already be set
            // not "" case
            if (!lsTimeStr.equals(("")) ) {
                return;
            }
        }

        lsTimeStr = newTimeString;
    }

    // get the time gap between the start tick and current time
    public long CheckUpdateTick() {
        // case: updating not running yet
        if (this.startRunningTick == 0) {
            return 0;
        }

        // update the current time
        tmpTime = GetCurTime();
        tmpTick = GetCurTick();

        // get the time gap
        long diffTick = this.tmpTick - this.startRunningTick;

        return diffTick;
    }

    // n:: retrieve the last time gap check value into the formal one
    public boolean RetrieveLastCheckValue() {
        // case: no last check value to retrieve
        if (tmpTick == 0) {
            return false;
        }

        // End execution, record all information
        this.endRunningTick = this.tmpTick;
        this.lastReceiveTick = this.tmpTick;

        this.lastAccessTime = this.tmpTime;
        this.endTime = this.tmpTime;

        this.tmpTime = null;
        this.tmpTick = 0;

        return true;
    }

    // n:: will adjust the endTime, lastAccessTime according to the given time gap
    // n::: the tmp values will be reset to zero
    public boolean AdjustToLastCheckValue(long diffValue) {
        // n::: no need to adjust case
        if (tmpTick == 0) {
            return false;
        }

        // End execution, record all information
        // n: according to the adjusting value to be estimated
        this.endRunningTick = this.startRunningTick + diffValue;
        this.lastReceiveTick = this.endRunningTick;

        // n:: set new end time according to adjusting value
        long newStartTickValue = this.startTime.getTimeInMillis() + diffValue;
        this.endTime = GetCurTime();
        this.endTime.setTimeInMillis(newStartTickValue);
        // endTime and lastAccessTime become the same Calendar instance.
        this.lastAccessTime = this.endTime;

        // n:: re-set the tmp variables
        this.tmpTime = null;
        this.tmpTick = 0;

        return true;
    }
}
