/*
 * Downloads chart data for a product as a list of text lines, using the base class's client
 * synchronously on the caller's thread.
 */
package cc.quarovo.tdfutures.Services;

import android.content.Context;

import cc.mango.data.DataHelper;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

import java.util.ArrayList;
import java.util.Arrays;

public class TDChartDownload extends Template_Service {

    public TDChartDownload(Context theContext) {
        super(theContext);
    }

    public ArrayList<String> getAsList(String prodCode, DataHelper.DATA_TIME_TYPE tempType,int timeout)
    {
        try {
            String url = NonSPRequest.GetChartURL(callerContext, prodCode, tempType);
            // The socket timeout is four times the given connect timeout, so 5000 gives 20000 ms;
            // a non-200 reply or any exception returns null.
            String rst = executeHttpGet(url, timeout * 4, timeout, true);
            if(rst != null)
                return (new ArrayList<String>(Arrays.asList(rst.split("\n"))));
        }catch (Exception e){
            TDFutureLog.e("TDChartDownload", "getAsList failed for " + prodCode, e);
        }
        return null ;
    }
}
