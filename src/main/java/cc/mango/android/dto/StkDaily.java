package cc.mango.android.dto;

/**
 * One daily price row parsed from a downloaded chart row, dated yyyyMMdd. sma10, sma50 and rsi
 * stay 0 until ChartDataHelper works them out, and the charts read 0 as no value; isTouch holds
 * drawing state, not market data.
 */
public class StkDaily {

	private String dtyyyymmdd;

	private double open;

	private double high;

	private double low;

	private double close;

	private double vol;

	private double sma10;

	private double sma50;

	private double rsi;

	private boolean isTouch;

	public String getDtyyyymmdd() {
		return dtyyyymmdd;
	}

	public void setDtyyyymmdd(String dtyyyymmdd) {
		this.dtyyyymmdd = dtyyyymmdd;
	}

	public double getOpen() {
		return open;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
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

	public double getSma10() {
		return sma10;
	}

	public void setSma10(double sma10) {
		this.sma10 = sma10;
	}

	public double getSma50() {
		return sma50;
	}

	public void setSma50(double sma50) {
		this.sma50 = sma50;
	}

	public double getRsi() {
		return rsi;
	}

	public void setRsi(double rsi) {
		this.rsi = rsi;
	}

	public void setTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}

	public String toString() {
		String s = "\n===================\n dtyyyymmdd:\t" + dtyyyymmdd
				+ "\n open:\t" + open + "\n high:\t" + high + "\n low:\t" + low
				+ "\n close:\t" + close + "\n vol:\t" + vol + "\n sma10:\t" + sma10
				+ "\n sma50:\t" + sma50 + "\n rsi:\t" + rsi
				+ "\n===================\n";
		return s;
	}
}
