/*
 * Performs each history transition by starting a real Activity from the caller and then finishing
 * the caller. Intents get the CLEAR_TOP and NO_ANIMATION flags, and the window transition uses the
 * forward or backward resource pair only when animation is enabled. Going back from the root
 * clears the history, finishes the caller and tells an optional listener that the list has run
 * out.
 */
package cc.quarovo.tdfutures.Tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.R;

import java.util.ArrayList;

public class ActivityController extends Abstract_ActivityController {
	private final int defaultNextRInAnimation = R.anim.slide_in_right;
	private final int defaultNextROutAnimation = R.anim.slide_out_left;

	private final int defaultBackRInAnimation = R.anim.slide_in_left;
	private final int defaultBackROutAnimation = R.anim.slide_out_right;

	/**
	 * Context used as the package source for every target Intent.
	 */
	protected Context ownerContext;

	/**
	 * Callback run by ActivityBackwardSwitch when there is no earlier page left; it receives the
	 * controller itself.
	 */
	public interface IListIndexEndInvoke {
		public void Controller_AtLastIndex(Object iController);
	};

	private IListIndexEndInvoke lastInvoker;

	protected boolean transitAnimation;
	protected int nextRInAnimation;
	protected int nextROutAnimation;
	protected int backRInAnimation;
	protected int backROutAnimation;
	/**
	 * Neither copy constructor copies this, so it stays 0 in copies and ActivitySwitchPerform then
	 * adds no flags.
	 */
	private int defaultIntentFlag;

	public ActivityController(Context iOwnerContext, IListIndexEndInvoke iLastInvoker) {
		ownerContext = iOwnerContext;
		lastInvoker = iLastInvoker;
		defaultIntentFlag = Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION;
		// Animation starts off; the resource ids set here are used only once
		// TransitWithAnimation(true) is called.
		RestoreToDefaultAnimation();
	}

	public ActivityController(ActivityController iImport) {
		super(iImport);
		ownerContext = iImport.ownerContext;
		transitAnimation = iImport.transitAnimation;
		nextRInAnimation = iImport.nextRInAnimation;
		nextROutAnimation = iImport.nextROutAnimation;
		backRInAnimation = iImport.backRInAnimation;
		backROutAnimation = iImport.backROutAnimation;
		lastInvoker = iImport.lastInvoker;
	}

	public ActivityController(ActivityController iImport, Context iNewOwner,
			IListIndexEndInvoke iLastInvoker) {
		// Unlike the other copy constructor, this one does not copy the animation settings, so
		// transitAnimation is false and the animation ids are 0 unless they are set again.
		super(iImport);
		ownerContext = iNewOwner;
		lastInvoker = iLastInvoker;
	}

	public void RestoreToDefaultAnimation() {
		transitAnimation = false;
		nextRInAnimation = defaultNextRInAnimation;
		nextROutAnimation = defaultNextROutAnimation;
		backRInAnimation = defaultBackRInAnimation;
		backROutAnimation = defaultBackROutAnimation;
	}

	@Override
	protected String GetModuleIdentity() {
		return "ActivityController";
	}

	public void SetLastInvoker(IListIndexEndInvoke iLastInvoker) {
		lastInvoker = iLastInvoker;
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

	@Override
	public boolean ActivityBackwardSwitch(Activity iCallActivity, Intent iIntentObj) {
		synchronized (listLock) {
			if (debugMode) {
				TDFutureLog.i(LOG_TAG,"ActivityBackwardSwitch: Current Index = "+indexOfCurActivity);
			}
			
			// At the root this returns true, unlike the base class: the history is cleared, the
			// caller is finished and the listener, if set, is notified.
			if (indexOfCurActivity <= 0) {
				ActivityClearList();
				if (IsDestroyOnFinish())
					iCallActivity.finish();

				if (lastInvoker != null)
					lastInvoker.Controller_AtLastIndex(this);

				return true;
			}

			Class<? extends Activity> toActivityClass = activityClassList
					.get(indexOfCurActivity - 1);
			// The switch runs before the list is cut back, so ActivitySwitchPerform sees the
			// history as it was before the move.
			ActivitySwitchPerform(iCallActivity, toActivityClass, iIntentObj, CHANGE_DIRECTION.BACK);
			// Remember to reset the history to the top of the StactList
			try {
				activityClassList = new ArrayList<Class<? extends Activity>>(activityClassList.subList(0, indexOfCurActivity));
			} catch (Exception e) {
				TDFutureLog.e(LOG_TAG,"ActivityBackwardSwitch: " + e.toString());
				e.printStackTrace();
			}
			// The previous entry is now the last one and becomes current.
			indexOfCurActivity = activityClassList.size() - 1;
		}
		return true;
	}

	@Override
	protected void ActivitySwitchPerform(Activity iCallActivity,
			Class<? extends Activity> iChangingActClass, Intent iIntentObj,
			CHANGE_DIRECTION iSwitchDir) {
		
		
		
	// Use the parent activity if there is one
	try {
		// When the caller is a child inside a parent Activity, the parent is used to start the
		// target and is the one finished.
		Activity activity = iCallActivity.getParent();
		if (activity != null)
			iCallActivity = activity;
	} catch(Exception e) {
		   TDFutureLog.e(LOG_TAG,"The activity does not have parent");
	}

		// Set The Packets Name, Class Name for Targeting
		iIntentObj.setClass(ownerContext, iChangingActClass);
		
		// Copies made with a copy constructor have a flag value of 0, so nothing is added for
		// them.
		if (defaultIntentFlag != 0)
			iIntentObj.addFlags(defaultIntentFlag);

		// Passing 0 for both resources to overridePendingTransition means no custom window
		// animation is used when transitAnimation is off.
		int inAnimate = 0, outAnimate = 0;

		if (transitAnimation) {
			if (iSwitchDir == CHANGE_DIRECTION.BACK) {
				inAnimate = backRInAnimation;
				outAnimate = backROutAnimation;
			} else {
				inAnimate = nextRInAnimation;
				outAnimate = nextROutAnimation;
			}
		}
		iCallActivity.startActivity(iIntentObj);
		iCallActivity.overridePendingTransition(inAnimate, outAnimate);

		// Finishes the page that was left; because of the parent swap above, this may be the
		// parent Activity.
		if (IsDestroyOnFinish())
			iCallActivity.finish();
	}
}
