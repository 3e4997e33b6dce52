/*
 * Lists product identifiers, with NONE as the no-product value.
 */
package cc.quarovo.tdfutures.Common;

public enum ProductID
{
	HSI,
	MHI,
	HHI,
	MCH,
	NONE;
}
