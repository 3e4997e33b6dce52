/*
 * Holds one world-index row. The constructor blanks the main display strings and records the name
 * and list position. UpdateResult fills every field from a positional array, and Clear blanks the
 * main display strings again.
 */
package cc.quarovo.tdfutures.Model;

public class WorldIndexInfo {

    String price, open, high, low, diff, diffPercent, prevClose, timeStamp, name, volume;
    int sourceListIndex;

    public String getPrice() {
        return price;
    }

    public String getDiff() {
        return diff;
    }

    public String getOpen() {
        return open;
    }

    public String getHigh() {
        return high;
    }

    public String getLow() {
        return low;
    }

    public String getDiffPercent() {
        return diffPercent;
    }

    /**
     * Same rule as the row getters elsewhere: "%" is appended only when the value is not null,
     * empty or a single space.
     */
    public String getDiffPercentWithSymbol() {
        if (diffPercent != null && diffPercent.length() > 0 && !diffPercent.equals(" ") ) {
            return diffPercent + "%";
        }else
            return "";
    }

    public String getPrevClose() { return prevClose; }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getName() {
        return name;
    }

    public int getSrouceListIndex () { return sourceListIndex; }

    public WorldIndexInfo(String sourceName, int sourceListindex) {
        Clear();
        name = sourceName;
        sourceListIndex = sourceListindex;
    }

    /**
     * Reads exactly ten values in this order: name, price, diff, prevClose, open, high, low,
     * diffPercent, volume, timeStamp. An array shorter than ten throws
     * ArrayIndexOutOfBoundsException, and extra elements are ignored.
     */
    public void UpdateResult(String[] mTDFname_value){
        int index = 0;
        // The name from index 0 replaces the one given to the constructor.
        name = mTDFname_value[index++];
        price = mTDFname_value[index++];
        diff = mTDFname_value[index++];
        prevClose = mTDFname_value[index++];
        open = mTDFname_value[index++];
        high = mTDFname_value[index++];
        low = mTDFname_value[index++];

        diffPercent = mTDFname_value[index++];
        volume = mTDFname_value[index++];

        timeStamp = mTDFname_value[index++];
    }

    /**
     * Open, high, low and volume are not touched, so they stay null after construction until the
     * first UpdateResult.
     */
    public void Clear() {
        price = "";
        diff = "";
        diffPercent = "";
        prevClose = "";
        timeStamp = "";
    }
}
