/*
 * Order action codes with a getter and a parser from decimal strings. Parse returns the constant
 * whose code equals the number, so "10" gives AddInactivate. A code with no constant, such as "4",
 * gives Unknown without logging, while a non-numeric string is logged and also gives Unknown.
 */
package cc.quarovo.tdfutures.Common;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

public enum OrderActionType {
	AddOrder(1),
	AddInactivate(10),
	ChangeOrder(2),
	DeleteOrder(3),
	Activate(8),
	Inactivate(9),
	DeleteAll(11),
	ActiveAll(12),
	InactiveAll(13),
	Unknown(-1);
	
	int value;
	OrderActionType(int value) {
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
	public static OrderActionType Parse(String value){
		try {
			int valueInt = Integer.parseInt(value);
			for (OrderActionType type : OrderActionType.values()) {
				if (type.getValue() == valueInt)
					return type;
			}
		} catch (NumberFormatException x) {
			TDFutureLog.e("TimDebug", "Unknown order action:" + value);
		}
		return OrderActionType.Unknown;
	}
}
