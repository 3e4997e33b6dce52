/*
 * Holds one price alert for a named product: an upper and a lower trigger price, each with a flag
 * string, all kept as raw text. Getters turn the raw strings into display values. Prices become
 * their whole part or "-", and each flag reads "1" as armed and "0" as already met. Instances come
 * either blank from a name through Clear or filled from a five-string array through UpdateResult,
 * and both constructors record the source row index.
 */
package cc.quarovo.tdfutures.Model;

public class AlertInfo {
	String upPrice;
	String dnPrice;
	String upEnabled;
	String dnEnabled;
	String name;
	int state;

	/**
	 * Returns "-" for a null or empty price or a false flag; otherwise cuts from the first "." on,
	 * so "21500.75" becomes "21500". A "." at position 0 is kept, so ".5" comes back unchanged.
	 */
	private String priceFormat(String price, boolean flag) {
		String newPrice;
		if (price != null && price.length() != 0 && flag) {
			int i = price.indexOf(".");
			if (i > 0) {
				newPrice = price.substring(0, i);
			} else
				newPrice = price;
		} else
			newPrice = "-";

		return newPrice;
	}

	public AlertInfo(String tempName, int tempListIndex) {
		Clear();
		state = 0;
		name = tempName;
		sourceListIndex = tempListIndex;
	}

	public AlertInfo(String[] tempObject, int tempListIndex) {
		// state is not set on this path and keeps Java's default of 0.
		UpdateResult(tempObject);
		sourceListIndex = tempListIndex;
	}

	public final String priceNAString = "-";

	public String getUpPrice() {
		String newPrice = priceFormat(upPrice, true);
		return newPrice;
	}

	public boolean getUpPriceEnabled() {
		if (upEnabled != null) {
			if (upEnabled.equals("1"))
				return true;
		}
		return false;
	}

	/**
	 * Any flag other than "1" or "0", including the empty string from Clear, makes both the
	 * enabled and the met getter return false.
	 */
	public boolean getUpPriceMet() {
		if (upEnabled != null) {
			if (upEnabled.equals("0")) {
				return true;
			} 
		} 
		return false;
	}

	public String getDnPrice() {
		String newPrice = priceFormat(dnPrice, true);
		return newPrice;
	}

	public boolean getDnPriceEnabled() {
		if (dnEnabled != null) {
			if (dnEnabled.equals("1"))
				return true;
		}
		return false;
	}

	public boolean getDnPriceMet() {
		if (dnEnabled != null) {
			if (dnEnabled.equals("0")) {
				return true;
			} 
		}
		return false;
	}

	public boolean getEnabled() {
		return true;
	}


	public int getState() {
		return state;
	}

	public String getName() {
		return name;
	}

	int sourceListIndex;

	public int getSrouceListIndex() {
		return sourceListIndex;
	}

	/**
	 * Needs at least five entries in the order name, up price, up flag, down price, down flag; a
	 * shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public void UpdateResult(String[] tempObject) {
		name = tempObject[0];
		upPrice = tempObject[1];
		upEnabled = tempObject[2];
		dnPrice = tempObject[3];
		dnEnabled = tempObject[4];
	}

	public void Clear() {
		upPrice = "";
		dnPrice = "";
		upEnabled = "";
		dnEnabled = "";
		state = 0;
	}
}
