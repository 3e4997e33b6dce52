/*
 * Builds a quote snapshot from a flat array of string fields: id and name, five bid and five ask
 * levels with quantities, last price, volume, open, high, low, previous close, change, five LP/LQ
 * pairs, and optional timestamp, trade status and ps groups. The constructor consumes the array
 * with one running cursor, so each field's position depends on everything read before it. Getters
 * then read the stored strings back, and the per-level getters index into a fixed array of private
 * holders. Clear overwrites a few display fields with placeholders.
 */
package cc.quarovo.tdfutures.Model;

public class IndexDetailInfo {

    String id, name, lastPrice, vol, open, high, low, prevClose, diff, diffPerc, timeStamp, tradeStatus, vcm;
    String ps, ps_H, ps_L, ps_C, ps_D, ps_V;
    /**
     * Always five levels. The constructor fills every slot before parsing, so the level getters
     * never find a null holder, even when the input is too short to parse.
     */
    BidAskInfo[] bidAskArray = new BidAskInfo[5];

    public String getPs() {
        return ps;
    }

    public String getPs_H() {
        return ps_H;
    }

    public String getPs_L() {
        return ps_L;
    }

    public String getPs_C() {
        return ps_C;
    }

    public String getPs_D() {
        return ps_D;
    }

    public String getPs_V() {
        return ps_V;
    }

    public String getId() {
        return id;
    }

    public String getLastPrice() {
        return lastPrice;
    }

    public String getDiff() {
        return diff;
    }

    public String getDiffPerc() {
        return diffPerc;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * requestIndex must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException. The same
     * rule holds for the other level getters below.
     */
    public String getBid(int requestIndex) {
        return bidAskArray[requestIndex].Bid;
    }

    public String getAsk(int requestIndex) {
        return bidAskArray[requestIndex].Ask;
    }

    public String getBidQ(int requestIndex) {
        return bidAskArray[requestIndex].BidQ;
    }

    public String getAskQ(int requestIndex) {
        return bidAskArray[requestIndex].AskQ;
    }

    public String getLP(int requestIndex) {
        return bidAskArray[requestIndex].LP;
    }

    public String getLQ(int requestIndex) {
        return bidAskArray[requestIndex].LQ;
    }

    public String getHigh() {
        return high;
    }

    public String getLow() {
        return low;
    }

    public String getPrevClose() {
        return prevClose;
    }

    public String getOpen() {
        return open;
    }

    public String getVol() {
        return vol;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public String getVCM() {
        return vcm;
    }

    /**
     * True only when tradeStatus is exactly "10"; a null or empty status gives false.
     */
    public boolean isVCM() {
        if (tradeStatus != null && tradeStatus.equals("10"))
            return true;
        else
            return false;

    }

    // Fields are read in a fixed order; optional trailing groups depend on the array length.
    public IndexDetailInfo (String[] sourceInfoArray) {

        int readIndex = 0;

        // The holders are created before the length check, so input shorter than 40 still gives
        // non-null holders, though every string field stays null.
        for (int i =0;i<bidAskArray.length;i++)
            bidAskArray[i] = new BidAskInfo();

        // The fixed part is exactly 40 values: 2 identity values, 10 bid values, 10 ask values, 1
        // last price, 1 volume, 4 for open, high, low and previous close, 2 for change, and 10
        // LP/LQ values.
        if (sourceInfoArray.length >= 40) {
            id = sourceInfoArray[readIndex++];
            name = sourceInfoArray[readIndex++];

            // Bids come as interleaved price and quantity pairs, all five bid levels before any
            // ask, so they take indices 2 to 11 and the asks take 12 to 21.
            for (int i =0;i< bidAskArray.length;i++){
                bidAskArray[i].Bid = sourceInfoArray[readIndex++];
                bidAskArray[i].BidQ = sourceInfoArray[readIndex++];
            }

            for (int i =0;i< bidAskArray.length;i++){
                bidAskArray[i].Ask = sourceInfoArray[readIndex++];
                bidAskArray[i].AskQ = sourceInfoArray[readIndex++];
            }

            // The cursor is at 22 here, so lastPrice is index 22, vol 23, open to prevClose 24 to
            // 27, diff and diffPerc 28 and 29.
            lastPrice = sourceInfoArray[readIndex++];

            vol = sourceInfoArray[readIndex++];

            open = sourceInfoArray[readIndex++];
            high = sourceInfoArray[readIndex++];
            low = sourceInfoArray[readIndex++];
            prevClose = sourceInfoArray[readIndex++];

            diff = sourceInfoArray[readIndex++];
            diffPerc = sourceInfoArray[readIndex++];

            // LP and LQ pairs take indices 30 to 39, leaving the cursor at 40.
            for (int i =0;i< bidAskArray.length;i++){
                bidAskArray[i].LP = sourceInfoArray[readIndex++];
                bidAskArray[i].LQ = sourceInfoArray[readIndex++];
            }
            if (sourceInfoArray.length >=41){
                // Index 40.
                timeStamp = sourceInfoArray[readIndex++];
                // Trade status and vcm are indices 41 and 42, so an array of 41 or 42 values gives
                // empty strings for both.
                if (sourceInfoArray.length >= 43){
                    tradeStatus = sourceInfoArray[readIndex++];
                    vcm = sourceInfoArray[readIndex++];
                }else {
                    tradeStatus = "";
                    vcm = "";
                }
                // The six ps values are indices 43 to 48. Any length from 41 to 48 gives empty
                // strings for them, even when the status pair was read.
                if(sourceInfoArray.length >= 49){
                    ps = sourceInfoArray[readIndex++];
                    ps_H = sourceInfoArray[readIndex++];
                    ps_L = sourceInfoArray[readIndex++];
                    ps_C = sourceInfoArray[readIndex++];
                    ps_D = sourceInfoArray[readIndex++];
                    ps_V = sourceInfoArray[readIndex++];
                }else {
                    ps = "";
                    ps_H = "";
                    ps_L = "";
                    ps_C = "";
                    ps_D = "";
                    ps_V = "";
                }

            } else {
                // With exactly 40 values, every optional field is set to an empty string rather
                // than left null.
                timeStamp = "";
                tradeStatus = "";
                vcm = "";
                ps = "";
                ps_H = "";
                ps_L = "";
                ps_C = "";
                ps_D = "";
                ps_V = "";
            }
        }
    }

    /**
     * Only these four fields change; the bid, ask and other fields keep their last parsed values.
     */
    public void Clear () {
        lastPrice = "-----";
        diff = "-----";
        prevClose = "-----";
        timeStamp = "";
    }

    private class BidAskInfo {
        private String Bid, BidQ, Ask, AskQ, LP, LQ;
    }

}
