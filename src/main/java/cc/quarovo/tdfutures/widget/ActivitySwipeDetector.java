package cc.quarovo.tdfutures.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports a horizontal swipe over its view to a SwipeInterface. The view
 * still gets every touch, so its own touch handling keeps working.
 */
public class ActivitySwipeDetector implements View.OnTouchListener {

	/**
	 * A swipe is a horizontal move of at least this many dp, longer than the vertical move.
	 */
	private static final int MIN_SWIPE_DISTANCE_DP = 50;

	private final SwipeInterface swipeHandler;
	private final float minSwipeDistance;
	private boolean isEnabled = true;
	private boolean isTracking = false;
	private float downX, downY;

	public ActivitySwipeDetector(Context iContext, SwipeInterface iSwipeHandler) {
		swipeHandler = iSwipeHandler;
		minSwipeDistance = MIN_SWIPE_DISTANCE_DP * iContext.getResources().getDisplayMetrics().density;
	}

	/**
	 * While disabled, touches pass to the view untouched and no swipe is reported.
	 */
	public void Enabled(boolean iEnabled) {
		isEnabled = iEnabled;
		isTracking = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!isEnabled) {
			return false;
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			isTracking = true;
			// The view gets the down here; returning true keeps the rest of the gesture coming
			// to this view even when the view itself does not take the down.
			v.onTouchEvent(event);
			return true;

		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_CANCEL:
			// a second finger (pinch) or a cancelled gesture is no swipe
			isTracking = false;
			return false;

		case MotionEvent.ACTION_UP:
			if (isTracking) {
				isTracking = false;
				float deltaX = event.getX() - downX;
				float deltaY = event.getY() - downY;
				if (Math.abs(deltaX) >= minSwipeDistance && Math.abs(deltaX) > Math.abs(deltaY)) {
					if (deltaX > 0) {
						swipeHandler.onLeftToRight(v);
					} else {
						swipeHandler.onRightToLeft(v);
					}
				}
			}
			return false;

		default:
			return false;
		}
	}
}
