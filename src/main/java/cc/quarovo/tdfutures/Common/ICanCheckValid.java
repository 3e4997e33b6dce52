/*
 * Contract for objects that report a validity flag and can clear it; ArrayListWithValidCheck sets
 * the flag on every add.
 */
package cc.quarovo.tdfutures.Common;

public interface ICanCheckValid {
	public boolean getValid();
	public void resetValid();

}
