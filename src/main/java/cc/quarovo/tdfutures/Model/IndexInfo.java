/*
 * Holds one display row for an index: its name, its position in a source list, and price, change,
 * percent change, previous close and time strings. UpdateResult overwrites these and Clear blanks
 * them.
 */
package cc.quarovo.tdfutures.Model;

public class IndexInfo {

    String price, diff, diffPercent, prevClose, timeStamp, name;
    int sourceListIndex;

    public String getPrice() {
        return price;
    }

    public String getDiff() {
        return diff;
    }

    public String getDiffPercent() {
        return diffPercent;
    }

    public String getDiffPercentWithSymbol() {
        // The percent sign is added only for a non-null, non-empty value that is not a single
        // space. For example, "1.25" gives "1.25%" and " " gives "".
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

    public IndexInfo(String sourceName, int sourceListindex) {
        // Clear runs first so the text fields start as empty strings instead of null.
        Clear();
        name = sourceName;
        sourceListIndex = sourceListindex;
    }

    public void UpdateResult(String sourceName, String sourcePrice, String sourceDiff, String sourceDiffPercent, String sourcePrevClose, String sourceTimeStamp){
        price = sourcePrice;
        diff = sourceDiff;
        diffPercent = sourceDiffPercent;
        prevClose = sourcePrevClose;
        timeStamp = sourceTimeStamp;

        // The name is replaced too, unlike in Clear.
        name = sourceName;
    }

    /**
     * Name and sourceListIndex are left unchanged.
     */
    public void Clear() {
        price = "";
        diff = "";
        diffPercent = "";
        prevClose = "";
        timeStamp = "";
    }
}
