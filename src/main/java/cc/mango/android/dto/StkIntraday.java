/*
 * Carries one intraday quote: date and time as strings, close, open, volume and day high and low
 * as doubles, plus a float x position and a touch flag. DataHelper builds instances from
 * comma-separated lines, filling absent trailing columns with 0, and getNew copies a quote under
 * another time label.
 */
package cc.mango.android.dto;

public class StkIntraday {

	private String dtyyyymmdd;

	private String time;

	private double open;

	private double close;

	private double vol;

	private double dayhigh;

	private double daylow;

	/**
	 * Horizontal position set by callers through setxLocation; nothing in this class computes it.
	 */
	private float xLocation;

	private boolean isTouch;

	/**
	 * Copies every field of old except xLocation, which stays at its default 0, and labels the
	 * copy with newTime; old is left unchanged and must not be null.
	 */
	public static StkIntraday getNew(StkIntraday old, String newTime) {
		StkIntraday newIntraday = new StkIntraday();
		newIntraday.dtyyyymmdd = old.dtyyyymmdd;
		newIntraday.time = newTime;
		newIntraday.close = old.close;
		newIntraday.open = old.open;
		newIntraday.vol = old.vol;
		newIntraday.dayhigh = old.dayhigh;
		newIntraday.daylow = old.daylow;
		newIntraday.isTouch = old.isTouch;
		return newIntraday;
	}

	public double getOpen() {
		return open;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public boolean isTouch() {
		return isTouch;
	}

	public void setTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}

	public float getxLocation() {
		return xLocation;
	}

	public void setxLocation(float xLocation) {
		this.xLocation = xLocation;
	}

	public String getDtyyyymmdd() {
		return dtyyyymmdd;
	}

	public void setDtyyyymmdd(String dtyyyymmdd) {
		this.dtyyyymmdd = dtyyyymmdd;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public double getClose() {
		return close;
	}

	public void setClose(double close) {
		this.close = close;
	}

	public double getVol() {
		return vol;
	}

	public void setVol(double vol) {
		this.vol = vol;
	}

	public double getDayhigh() {
		return dayhigh;
	}

	public void setDayhigh(double dayhigh) {
		this.dayhigh = dayhigh;
	}

	public double getDaylow() {
		return daylow;
	}

	public void setDaylow(double daylow) {
		this.daylow = daylow;
	}

	/**
	 * Multi-line dump framed by rows of '=' for logging; xLocation and the touch flag are not
	 * included.
	 */
	public String toString() {
		String s = "\n===================\n dtyyyymmdd:\t" + dtyyyymmdd
				+ "\n time:\t" + time + "\n open:\t" + open + "\n close:\t"
				+ close + "\n vol:\t" + vol + "\n dayhigh:\t" + dayhigh
				+ "\n daylow:\t" + daylow + "\n===================\n";
		super.toString();
		return s;
	}
}
