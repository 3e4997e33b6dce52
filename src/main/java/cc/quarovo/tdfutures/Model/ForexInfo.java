/*
 * Holds one named quote as display strings: price, change, change percent, previous close, buy,
 * sell and time stamp. Clear blanks every field except the name, and UpdateResult overwrites all
 * eight fields from a positional array.
 */
package cc.quarovo.tdfutures.Model;

public class ForexInfo {

	String price;
	String buy;
	String sell;
	String diff;
	String diffPercent;
	String prevClose;
	String timeStamp;
	String name;

	public String getPrice() {
		return price;
	}

	public String getBuy() {
		return buy;
	}

	public String getSell() {
		return sell;
	}

	public String getDiff() {
		return diff;
	}

	public String getDiffPercent() {
		return diffPercent;
	}
	
	public String getDiffPercentWithSymbol() {
		// Null, empty or a single space gives "", so no lone "%" appears; otherwise "1.25" becomes
		// "1.25%".
		if (diffPercent == null || diffPercent.length() <= 0 || diffPercent.equals(" ")) {

			return "";
		} else {
			return diffPercent+"%";
		}
		
	}

	public String getPrevClose() {
		return prevClose;
	}
	
	public String getTimeStamp() {
		return timeStamp;
	}

	public String getName() {
		return name;
	}

	int sourceListIndex;
	
	public int getSrouceListIndex() {
		return sourceListIndex;
	}

	public ForexInfo(String tempName, int tempListIndex) {
		Clear();
		name = tempName;
		sourceListIndex = tempListIndex;
	}

	/**
	 * Needs at least eight entries in the order name, price, change, previous close, buy, sell,
	 * change percent, time stamp; a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public void UpdateResult(String[] tempObject) {
		name = tempObject[0];
		price = tempObject[1];
		diff = tempObject[2];
		prevClose = tempObject[3];
		buy = tempObject[4];
		sell = tempObject[5];
		diffPercent = tempObject[6];
		timeStamp = tempObject[7];
	}

	public void Clear() {

		price = "";
		diff = "";
		buy = "";
		sell = "";
		diffPercent = "";
		prevClose = "";
		timeStamp = "";
	}

}
