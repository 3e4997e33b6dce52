package cc.quarovo.tdfutures.Framework;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Tools.ActivityController;
import cc.quarovo.tdfutures.Tools.ActivityGroupController;

public abstract class ActivityGroup_Framework extends
										Abstract_Activity_Framework<ActivityGroupController>{
	
	protected abstract ActivityGroupController GetActivityGroupController();
	protected ActivityGroupController GetActivityController() {
		return GetActivityGroupController();
	}
	
	/**
	 * Get the application's ActivityController
	 * @return ActivityController
	 */
	protected ActivityController GetAppActivityController() {
		return appHost.actListController;
	}
	
	/**
	 * Switch to the top activity of current group
	 * @param iIntentObj
	 */
	protected void SwitchToTopGroupActivity(Intent iIntentObj) {
		 // Index 0 is the group's first activity, so this moves backward to it.
		 GetActivityGroupController().ActivityBackwardSwitchToTop(this, 
				 GetActivityGroupController().GetActivityClassOf(0), 
				 iIntentObj);
	}
	protected void SwitchToTopGroupActivity() {
		SwitchToTopGroupActivity(new Intent());
	}
	/**
	 * Switch back to the activity which creates the group
	 * @param iIntentObj
	 */
	protected void SwitchBackToTheHost(Intent iIntentObj) {
		GetAppActivityController().ActivityBackwardSwitch(
										  this,
										  iIntentObj);
	}
	protected void SwitchBackToTheHost() {
		SwitchBackToTheHost(new Intent());
	}
	/**
	 * The transition related with SwitchActivityFromHost() is freeSwitching
	 * 
	 */
	protected void SwitchActivityFromHost(Class<? extends Activity> iActivityClass, 
			Intent iIntentObj) {
		
		// Switching to the class already showing does nothing.
		if (iActivityClass.equals(this.getClass()))
			return ;
		
		/* ---------------------------------------------
		   When the group is hosted inside a TabActivity,
		   switch from the TabActivity itself
		   --------------------------------------------- */
		Activity parentActivity = getParent();
		// If the group's host sits inside a TabActivity, the switch starts from the TabActivity;
		// otherwise from the direct parent, which may be null.
		if (parentActivity != null &&
			parentActivity.getParent() instanceof TabActivity)
			parentActivity = parentActivity.getParent();
		
		GetAppActivityController().ActivityFreeSwitch(parentActivity, 
					 iActivityClass,
					 iIntentObj);
	}
	protected void SwitchActivityFromHost(Class<? extends Activity> iActivityClass) {
		SwitchActivityFromHost(iActivityClass, new Intent());
	}
	
	/**
	 * Switch the given controller's group to the sub activity without
	 * animation, then select the tab at iTabIndex
	 * @param iTabIndex
	 * @param iNewController
	 * @param iSubActivityClass
	 * @param iIntentObj
	 * @return true on success, false otherwise
	 */
	protected boolean SwitchTabHostActivity
					(int iTabIndex,
					 ActivityGroupController iNewController,
					 Class<? extends ActivityGroup_Framework> iSubActivityClass,
					 Intent iIntentObj
					) {

		if (iNewController == null) return false;
		try {
			// Animation is turned off only for this switch, then the earlier setting is put back.
			boolean isTransition = iNewController.IsTransitWithAnimation();
			iNewController.TransitWithAnimation(false);
			
			iNewController.ActivityFreeSwitch
						(iNewController.GetHostActivity(),
						 iSubActivityClass,
						 iIntentObj);
			iNewController.TransitWithAnimation(isTransition);
			
			// Expects the group to sit two levels under a TabActivity; any other layout throws
			// here and the method returns false, after the sub activity switch has already run.
			TabActivity parentAct = (TabActivity)getParent().getParent();
			parentAct.getTabHost().setCurrentTab(iTabIndex);
			
			return true;
		} catch (Exception e) {
			TDFutureLog.e(GetIdentity(), "SwitchTabHostActivity: " + e.toString());
			e.printStackTrace();
			return false;
		}
	}
	
	protected boolean SwitchTabHostActivity
	(int iTabIndex, 
	 ActivityGroupController iNewController,
	 Class<? extends ActivityGroup_Framework> iSubActivityClass
	) {
		return SwitchTabHostActivity(iTabIndex, iNewController,
									 iSubActivityClass,
									 new Intent());
	}
//__ --------------------------------_ __
//__ | public member function      | __
//       ====        ======
//---- ------------------------------ ----
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true marks each menu event as handled by this group activity.
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
	
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return true;
	}
	
}
