/*
 * Base ActivityGroup that hosts sub-activities through a group controller the subclass builds. The
 * constructor gets the application host, and onCreate takes the host's activity list controller
 * and creates the group controller. onStart reloads the current sub-activity, or the primary one
 * if none is loaded, with transition animation turned off for that step. Menu callbacks are
 * forwarded to the current local activity, and the back key is ignored.
 */
package cc.quarovo.tdfutures.Framework;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cc.quarovo.tdfutures.Tools.ActivityController;
import cc.quarovo.tdfutures.Tools.ActivityGroupController;

public abstract class ActivityGroupHost_Framework extends ActivityGroup {
	/**
	 * Final and set in the constructor, so it is ready before onCreate runs.
	 */
	protected final Application_Framework appHost;
	protected static final boolean debugMode = false;
	protected ActivityController _actControl = null;
	private ActivityGroupController _groupController;
	private String className = null;
	protected abstract ActivityGroupController CreateActivityGroupHostController();
	protected abstract Class<? extends ActivityGroup_Framework> GetPrimaryActivity();
	protected ActivityController GetActivityHostControl() {
		return appHost.actListController;
	}
	private String GetIdentity(){
		if (className == null){
			className = this.getClass().getName();
		}
		return className;
	}

	protected ActivityGroupHost_Framework() {
        appHost = Application_Framework.GetInstance();
    }

	@Override
	protected void onCreate(final Bundle iSaveInstance) {
		super.onCreate(iSaveInstance);
		_actControl = GetActivityHostControl();
		_groupController = CreateActivityGroupHostController();
	}



	  @Override
	  protected void onStart()   {

		  // Saves the animation setting and turns it off, so restoring a sub-activity shows no
		  // transition. The setting is put back after the switch.
		  boolean animiEnable = _groupController.IsTransitWithAnimation();
		  _groupController.TransitWithAnimation(false);

		// A non-zero list count means a sub-activity was loaded before, for example when returning
		// to the app. The current class is switched in again instead of the primary one.
		if (_groupController.GetListCount() != 0 ){
			// A sub-activity is already loaded; switch to it again
			Class<? extends Activity> classObj = _groupController.GetCurrentActivityClass();
			if (classObj != null){
				_groupController.ActivityEnforceSwitch( classObj );
			}

		}else{

			// No sub-activity yet; start from the primary activity
			Class<? extends Activity> classObj = GetPrimaryActivity();
			if(classObj != null){
				_groupController.ActivityEnforceSwitch(classObj);
				// The primary activity is switched in and then passed to ActivityResetToTop.
				_groupController.ActivityResetToTop( classObj );
			}
		}
		_groupController.TransitWithAnimation(animiEnable);

	    super.onStart();
	  }

	  @Override
	  protected void onDestroy() {
	      // dispatchDestroy(true) destroys the hosted activities as finishing, then
	      // removeAllActivities drops the manager's records of them.
	      getLocalActivityManager().dispatchDestroy( true );
	      getLocalActivityManager().removeAllActivities();
	      super.onDestroy();
	  }

	  protected boolean IsNetworkAvailable()
	  {
		  return appHost.IsNetworkAvailable();
	  }

	  protected boolean IsDisplayOn()
	  {
		  return appHost.IsDisplayOn();
	  }



	  // The back key is ignored at the group host level
	  @Override
	  public void onBackPressed() {
	  }

	  @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// The menu, and each selection below, come from whichever sub-activity the local
			// activity manager reports as current.
			return getLocalActivityManager().getCurrentActivity().onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			 return getLocalActivityManager().getCurrentActivity().onOptionsItemSelected(item);
		}

		@Override
		public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
			return getLocalActivityManager().getCurrentActivity().onMenuItemSelected(featureId, item);
		}


}
