package cc.quarovo.tdfutures.widget;

import android.view.View;

/**
 * Receives the swiped view; which method runs gives the swipe direction.
 */
public interface SwipeInterface {
	
	
	//you only need to implement two functions to define the action you want to act
	public void onLeftToRight(View v);
	public void onRightToLeft(View v);
}
