/*
 * Hosts each page as a child Activity inside one ActivityGroup and swaps the group's content view
 * instead of starting a separate window. Children are started through the group's
 * LocalActivityManager, keyed by the class's toString, and the child that was shown before is
 * destroyed once the new view is in place. With animation on, the old view plays its out-animation
 * for half of animatedTime, and only when it ends is the new view shown with its in-animation for
 * the other half. Going back from the root hands control to the host's own back handling.
 */
package cc.quarovo.tdfutures.Tools;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.R;

import java.util.ArrayList;

public class ActivityGroupController extends Abstract_ActivityController {
	private final int defaultNextRInAnimation = R.anim.slide_in_right;
	private final int defaultNextROutAnimation = R.anim.slide_out_left;

	private final int defaultBackRInAnimation = R.anim.slide_in_left;
	private final int defaultBackROutAnimation = R.anim.slide_out_right;
	/**
	 * Total transition length in milliseconds, shared between the out and in animations.
	 */
	private final int defaultAnimatedTime = 200;

	/**
	 * Every transition and the cleanup go through this group's LocalActivityManager, so it must be
	 * set before any switch.
	 */
	private ActivityGroup hostActivity;

	protected boolean transitAnimation;
	protected int animatedTime;
	protected int nextRInAnimation;
	protected int nextROutAnimation;
	protected int backRInAnimation;
	protected int backROutAnimation;
	private int defaultIntentFlag;

	public ActivityGroupController(ActivityGroup iHost) {
		hostActivity = iHost;
		defaultIntentFlag = Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION;
		RestoreToDefaultAnimation();
	}

	public void UpdateGroupHost(ActivityGroup iHost) {
		hostActivity = iHost;
	}

	public void RestoreToDefaultAnimation() {
		transitAnimation = false;
		nextRInAnimation = defaultNextRInAnimation;
		nextROutAnimation = defaultNextROutAnimation;
		backRInAnimation = defaultBackRInAnimation;
		backROutAnimation = defaultBackROutAnimation;
		animatedTime = defaultAnimatedTime;
	}

	public ActivityGroup GetHostActivity() {
		return hostActivity;
	}

	@Override
	protected String GetModuleIdentity() {
		return "ActivityGroupController";
	}

	@Override
	public void DestoryController() {
		if (hostActivity != null) {
			// Destroys the hosted children before the base class clears and nulls the history.
			hostActivity.getLocalActivityManager().removeAllActivities();
			hostActivity = null;
		}
		super.DestoryController();
	}

	public void ResetController() {
		ActivityClearList();
		if (hostActivity != null)
			hostActivity.getLocalActivityManager().removeAllActivities();
	}

	@Override
	public boolean ActivityBackwardSwitch(Activity iCallActivity,
			Intent iIntentObj) {
		synchronized (listLock) {
			// With no history there is nothing to go back to and false is returned.
			if (indexOfCurActivity < 0)
				return false;
			// At the root the index becomes -1 and the host's own back handling runs, usually
			// leaving the group.
			if (indexOfCurActivity == 0) {
				indexOfCurActivity = -1;
				hostActivity.onBackPressed();
				return true;
			}

			try {
				// The list is cut back before reading the target; for [A,B,C] at index 2 it
				// becomes [A,B] and get(1) is B, which becomes current at index 1.
				activityClassList = new ArrayList<Class<? extends Activity>>(activityClassList.subList(0,
						indexOfCurActivity));
			} catch (Exception ex) {
				ex.printStackTrace();
				TDFutureLog.d(LOG_TAG,"ActivityBackwardSwitch=>Exception: " + ex.toString());
			}
			Class<? extends Activity> ToActivityClass = activityClassList
					.get(indexOfCurActivity - 1);

			ActivitySwitchPerform(iCallActivity, ToActivityClass, iIntentObj,
					CHANGE_DIRECTION.BACK);
			indexOfCurActivity = activityClassList.size() - 1;
		}
		return true;
	}

	public boolean IsTransitWithAnimation() {
		return transitAnimation;
	}

	public void TransitWithAnimation(boolean iEnable) {
		transitAnimation = iEnable;
	}

	public void SetForwardAnimation(int iPageInAnimate, int iPageOutAnimate) {
		nextRInAnimation = iPageInAnimate;
		nextROutAnimation = iPageOutAnimate;

	}

	public void SetBackwardAnimation(int iPageInAnimate, int iPageOutAnimate) {
		backRInAnimation = iPageInAnimate;
		backROutAnimation = iPageOutAnimate;
	}

	public void SetDurationAnimation(int iDuration) {
		animatedTime = iDuration;
	}

	/**
	 * Shows the given class at once, with no animation and no change to the history list.
	 */
	public void ActivityEnforceSwitch(Class<? extends Activity> iChangingActClass) {

		Intent intentObj = new Intent();

		intentObj.setClass(hostActivity, iChangingActClass);
		if (defaultIntentFlag != 0)
			intentObj.addFlags(defaultIntentFlag);			

		if (debugMode)
				TDFutureLog.i(LOG_TAG,"ActivityEnforceSwitch to " + iChangingActClass.toString());	
		
		// The id of the child on screen is read before the new child starts, so it can be
		// destroyed afterwards.
		String curId = hostActivity.getLocalActivityManager().getCurrentId();
		
		if (IsDestroyOnFinish()) {
				hostActivity.getLocalActivityManager().dispatchDestroy(true);
		}

		View nextView = hostActivity.getLocalActivityManager()
				.startActivity(iChangingActClass.toString(), intentObj)
				.getDecorView();
		hostActivity.setContentView(nextView);
		
		// The old child is not destroyed when its id matches the new one, because that would
		// remove the view that was just shown.
		if ((curId != null) &&  IsDestroyOnFinish() && !curId.equals(iChangingActClass.toString()))
				hostActivity.getLocalActivityManager().destroyActivity(curId, true);
		
	}

	@Override
	protected void ActivitySwitchPerform(Activity iCallActivity,
			Class<? extends Activity> iChangingActClass, Intent iIntentObj,
			CHANGE_DIRECTION iSwitchDir) {
		// Switching to the caller's own class is skipped; a null caller is allowed here.
		if (iCallActivity != null && iCallActivity.getClass().equals(iChangingActClass)) {
			return;
		}

		iIntentObj.setClass(hostActivity, iChangingActClass);
		if (defaultIntentFlag != 0) {
			iIntentObj.addFlags(defaultIntentFlag);
		}

		// Saved before startActivity changes the current id, so the page being left can be
		// destroyed after the swap.
		final String stringId = hostActivity.getLocalActivityManager()
				.getCurrentId();

		final View nextView = hostActivity.getLocalActivityManager()
				.startActivity(iChangingActClass.toString(), iIntentObj)
				.getDecorView();

		// With animation on, the current group view animates out, and the content swap waits for
		// that animation to end.
		if (transitAnimation) {
			View curView = hostActivity.getWindow().getDecorView();

			Animation animatAction1, animatAction2;
			if (iSwitchDir == CHANGE_DIRECTION.BACK) {
				animatAction1 = AnimationUtils.loadAnimation(hostActivity,
						backROutAnimation);
				animatAction2 = AnimationUtils.loadAnimation(hostActivity,
						backRInAnimation);
			} else {
				animatAction1 = AnimationUtils.loadAnimation(hostActivity,
						nextROutAnimation);
				animatAction2 = AnimationUtils.loadAnimation(hostActivity,
						nextRInAnimation);
			}

			// take the half time of the full animation time
			animatAction1.setDuration(animatedTime >> 1);
			animatAction2.setDuration(animatedTime >> 1);

			final Animation animation1 = animatAction2;

			animatAction1.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {

					// The in-animation is started on the new view and the view is set as content
					// in the same callback, so it plays right as the view appears.
					nextView.startAnimation(animation1);
					hostActivity.setContentView(nextView);
					// The old child is destroyed only after its view has finished animating out.
					if (IsDestroyOnFinish() && (stringId != null))
						hostActivity.getLocalActivityManager().destroyActivity(
								stringId, true);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});

			curView.startAnimation(animatAction1);

		} else {
			// Without animation the new view replaces the old one at once and the old child is
			// destroyed right away.
			hostActivity.setContentView(nextView);
			if (IsDestroyOnFinish() && (stringId != null))
				hostActivity.getLocalActivityManager().destroyActivity(
						stringId, true);
		}
	}

}
