/*
 * Maps order status codes, given as decimal strings, to enum constants and maps constants to
 * display text. Parse walks values() in declaration order and returns the first constant whose
 * code matches, or Unknown. GetString reads localized resource text for some statuses and
 * otherwise uses toString, which four constants override with spaced or suffixed labels.
 */
package cc.quarovo.tdfutures.Common;

import android.content.Context;

import cc.quarovo.tdfutures.R;

public enum OrderStatus
{
	NA(0),
	Working(1),
	/**
	 * Work shares code 1 with Working, and Parse returns the first match in declaration order, so
	 * "1" always parses to Working and never to Work.
	 */
	Work(1),
	Inactive(2),
	Pending(3),
	Adding(4),
	Changing(5),
	Deleting(6),
	Inacting(7),
	Partial(8),
	Traded(9),
	Deleted(10),

	/**
	 * These four override toString, so GetString's default branch shows, for example, "Wait
	 * Approval" instead of "WaitApproval".
	 */
	WaitApproval(18) {
		@Override
		public   String toString() {
			return "Wait Approval";
		}},
	NeedApproval(19) {
		@Override
		public   String toString() {
			return "Need Approval";
		}},
	TradedR(20){
		@Override
		public   String toString() {
			return "Traded(R)";
		}},
	DeletedR(21) {
		@Override
		public   String toString() {
			return "Deleted(R)";
		}},

	Unknown(-1);

	int value;

	OrderStatus(int value) {
		this.value = value;
	}

	/**
	 * Compares s with each code's decimal form, so s must not be null. For example, "9" gives
	 * Traded, while "-1" and "abc" both give Unknown.
	 */
	public static OrderStatus Parse(String s) {
		 for (OrderStatus v : values()) {
		        if (s.equals(String.valueOf(v.value))){
		            return v;
		        }
		    }
		    return Unknown;
	}

	public static String GetString(Context theContext, OrderStatus v) {
		String theString = null;
		switch (v) {
		case NA:
			theString = theContext.getResources().getString(R.string.OrderStatusNAText);
			break;
		case Working:
			theString = theContext.getResources().getString(R.string.OrderStatusWorkingText);
			break;
		case Inactive:
			theString = theContext.getResources().getString(R.string.OrderStatusInactiveText);
			break;
		case Pending:
			theString = theContext.getResources().getString(R.string.OrderStatusPendingText);
			break;
		case Adding:
			theString = theContext.getResources().getString(R.string.OrderStatusAddingText);
			break;
		case Changing:
			theString = theContext.getResources().getString(R.string.OrderStatusChangingText);
			break;
		case Deleting:
			theString = theContext.getResources().getString(R.string.OrderStatusDeletingText);
			break;
		case Traded:
			theString = theContext.getResources().getString(R.string.OrderStatusTradedText);
			break;
		// Statuses without a resource, such as Work, Partial or TradedR, show their toString:
		// "Work", "Partial", "Traded(R)".
		default :
			theString = v.toString();
			break;
		}
	    return theString;
	}
}
