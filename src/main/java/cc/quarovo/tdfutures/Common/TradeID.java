/*
 * Lists trade kinds, with NONE as the no-trade value.
 */
package cc.quarovo.tdfutures.Common;

public enum TradeID
{
	FUTURE,
	SPREAD,
	CUSTOM,
	NONE;
}
