/*
 * Declares an enum with no constants, so it has no values at all.
 */
package cc.quarovo.tdfutures.Common;

public enum INDEX_PRODUCT_TYPE {
	;
}
