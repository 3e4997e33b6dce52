/*
 * Base for background chart downloads that take String parameters and return a raw List; it only
 * adds a debug log on cancel.
 */
package cc.mango.android.chartdata;

import android.os.AsyncTask;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

import java.util.List;

public abstract class DownloadChartTask extends AsyncTask<String,Void,List> {

    @Override
    protected void onCancelled() {
        super.onCancelled();
        TDFutureLog.d("Print_Info","=====task is cancell");
    }

}
