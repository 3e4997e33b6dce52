/*
 * An ArrayList that remembers whether any add or addAll call has happened since it was created or
 * since resetValid was last called.
 */
package cc.quarovo.tdfutures.Common;

import java.util.ArrayList;
import java.util.Collection;

public class ArrayListWithValidCheck<E> extends ArrayList<E>implements ICanCheckValid{
	/**
	 * Remove and clear never reset this flag; only resetValid does.
	 */
	private boolean isValid=false;
	@Override
	public boolean getValid() {
		return isValid;
	}

	@Override
	public void resetValid() {
		isValid = false;
	}
	
	@Override
	public boolean add(E object){
		isValid = true;
		return super.add(object);
	}
	@Override 
	public void add(int index,E object){
		isValid = true;
		super.add(index, object);
	}
	@Override
	public boolean addAll(Collection<? extends E> collection){
		isValid = true;
		// An empty collection returns false without calling the superclass method, yet it still
		// marks the list valid.
		if (collection.size() > 0){
			return super.addAll(collection);
		}else{
			return false;
		}
		
	}
	@Override
	public boolean addAll(int location, Collection<? extends E> collection){
		isValid = true;
		if (collection.size() > 0) {
			return super.addAll(location,collection);
		} else {
			return false;
		}
	}

}
