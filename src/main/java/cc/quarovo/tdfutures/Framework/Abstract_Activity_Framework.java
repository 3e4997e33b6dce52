/*
 * Base Activity that ties each screen's lifecycle to the shared Application_Framework host and to
 * a navigation controller the subclass supplies. onCreate gets the host and controller and records
 * the display size into static fields shared by every subclass. onResume makes this the host's
 * active activity and registers it for whichever listener interfaces it implements, and onPause
 * unregisters them. onStop decides whether the whole app is dismissed or suspended, and onDestroy
 * detaches drawables from the view tree. The Switch and Remove helpers hand navigation to the
 * controller and do nothing, or return false, when it is null.
 */
package cc.quarovo.tdfutures.Framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cc.quarovo.tdfutures.Framework.UniqueItem.DisplayChangeListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.NetworkChangeListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.PhoneIncomingCallListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.ScreenOrientationChangeListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Framework.UniqueItem.UnLockScreenListener;
import cc.quarovo.tdfutures.Tools.Abstract_ActivityController;

/**
 * T is the controller type the subclass returns from GetActivityController.
 */
public abstract class Abstract_Activity_Framework<T extends Abstract_ActivityController> extends Activity {
	protected Application_Framework appHost;
	protected Context actContext;
	protected static boolean debugMode = false;
	protected T _activityController = null;
	/**
	 * These are static, so every activity shares one width and height, set by whichever instance
	 * last called UpdateDisplayDimension.
	 */
	protected static int fScrWidthPixel =0;
	protected static int fScrHeightPixel =0;
	private String className = null;
	protected boolean subscribeOnResumeOpt = true;
	protected static Display displayObj = null;
	/**
	 * True only from the end of onResume until the start of onPause or onStop.
	 */
	protected boolean isUIActive;

	protected abstract T GetActivityController();
	/**
	 * Caches the fully qualified class name. It serves as the log tag and as the prefix in
	 * LSGetUniqueID.
	 */
	protected String GetIdentity(){
		if (className == null){
			className = this.getClass().getName();
		}
		return className;
	}

	@Override
	protected void onCreate(Bundle iSaveInstance){
		if (debugMode) TDFutureLog.i(GetIdentity(), "Activity onCreate");
		
		// Stays false until onResume has finished registering.
		isUIActive = false;
		super.onCreate(iSaveInstance);

		// appHost and displayObj must be set here, because onStart, onResume and
		// UpdateDisplayDimension dereference them.
		appHost = Application_Framework.GetInstance();
			_activityController = GetActivityController();
			actContext = this;

	    	displayObj = this.getWindowManager().getDefaultDisplay();
			UpdateDisplayDimension();
	}

	@Override
	protected void onStart(){
		UpdateDisplayDimension();
		super.onStart();
	}

   /**
    * Called from onCreate, onStart and onConfigurationChanged, so the size follows rotation. For
    * example, 1080x1920 in portrait becomes 1920x1080 after turning.
    */
   protected void UpdateDisplayDimension() {
        fScrWidthPixel = displayObj.getWidth();
        fScrHeightPixel = displayObj.getHeight();
    }

	protected boolean IsNetworkAvailable()
	{
		return appHost.IsNetworkAvailable();
	}

	protected boolean IsDisplayOn()
	{
		return appHost.IsDisplayOn();
	}
	
	@Override
	public void onConfigurationChanged(Configuration iNewChange){
		if (debugMode) TDFutureLog.i(GetIdentity(), "onConfigurationChanged: " + iNewChange.toString() );
		
		super.onConfigurationChanged(iNewChange);
		UpdateDisplayDimension();
	}	
	
	@Override
	protected void onResume(){
		super.onResume();
		// The host resumes before this activity becomes active and registers its listeners.
		appHost.onResume();

		if (debugMode) TDFutureLog.i(GetIdentity(), "Activity onResume");		
		
			// Must come before onStop, which compares the host's current activity with this one to
			// decide on dismissal or suspension.
			appHost.SetAsActiveActivity(this);
			RegisterAllItems();
		
		if (debugMode) TDFutureLog.i(GetIdentity(), "Activity onResume Done");
		// Set last, so the UI counts as active only once registration is complete.
		isUIActive = true;
	}
	
	@Override
	protected void onPause(){
		// Cleared first, so nothing sees an active UI while listeners are being removed.
		isUIActive = false;
		if (debugMode) TDFutureLog.i(GetIdentity(), "Activity onPause");

		// Listeners are removed before the host is paused, the reverse of onResume's order.
		UnregisterAllItems();
		
		appHost.onPause();
		super.onPause();
		if (debugMode) TDFutureLog.i(GetIdentity(), "Activity onPause Done");
	}

	/**
	 * Registers only for the listener interfaces this subclass implements. A subclass that
	 * implements none registers nothing.
	 */
	private void RegisterAllItems() {
		if (debugMode) TDFutureLog.i(GetIdentity(), "RegisterAllItems starts");

		if(this instanceof ScreenOrientationChangeListener.IScreenOrientationChangeListener ){
			appHost.RegisterToListenScreenOrientationChange((ScreenOrientationChangeListener.IScreenOrientationChangeListener)this);
		}

		if(this instanceof NetworkChangeListener.INetworkChangeListener ){
			appHost.RegisterToListenNetworkChange((NetworkChangeListener.INetworkChangeListener)this);
		}

		if(this instanceof  DisplayChangeListener.IDisplayOnOffChangeListener ){
			appHost.RegisterToListenDisplayChange((DisplayChangeListener.IDisplayOnOffChangeListener)this);
		}

		if(this instanceof  UnLockScreenListener.IUnLockScreenListener) {
			appHost.RegisterToListenUnlockScreen((UnLockScreenListener.IUnLockScreenListener)this);
		}


		if (debugMode) TDFutureLog.i(GetIdentity(), "RegisterAllItems end");

	}

	/**
	 * Covers the same four interfaces as RegisterAllItems, so no registration outlives the pause.
	 */
	private void UnregisterAllItems() {
		if (debugMode) TDFutureLog.i(GetIdentity(), "UnregisterAllItems starts");

		if(this instanceof NetworkChangeListener.INetworkChangeListener ){
			appHost.UnregisterToListenNetworkChange( (NetworkChangeListener.INetworkChangeListener)this );
		}

		if(this instanceof  DisplayChangeListener.IDisplayOnOffChangeListener ){
			appHost.UnregisterToListenDisplayChange((DisplayChangeListener.IDisplayOnOffChangeListener)this);
		}

		if(this instanceof ScreenOrientationChangeListener.IScreenOrientationChangeListener ){
			appHost.UnregisterToListenScreenOrientationChange( (ScreenOrientationChangeListener.IScreenOrientationChangeListener)this );
		}

		if(this instanceof UnLockScreenListener.IUnLockScreenListener ) {
			appHost.UnregisterToListenUnlockScreen((UnLockScreenListener.IUnLockScreenListener) this);
		}

		if (debugMode) TDFutureLog.i(GetIdentity(), "UnregisterAllItems End");
	}

 	@Override
	protected void onStop(){
 		isUIActive = false;
		if (debugMode) TDFutureLog.i(GetIdentity(), "Activity onStop Starts");
		
		// If the host has no current activity, the app is dismissed. If the host allows
		// termination and this is the current activity, the app is only suspended. If the host
		// does not allow termination, the app is dismissed only when this is current and the phone
		// is IDLE. In every other case, such as another activity having become current after a
		// switch, nothing happens.
		Activity curActivity = appHost.GetCurrentActivity();
		boolean enterCondition = false;
		boolean terminateApp = false;

		if(curActivity == null){
			if (debugMode) TDFutureLog.i(GetIdentity(), "onStop: CurActivity is null" );

			enterCondition = true;
			terminateApp = true;
		}else{ // (curActivity != null)
	 		if(appHost.AllowToTerminateApp()){
	 			if (debugMode) TDFutureLog.i(GetIdentity(), "onStop: Not App Exit Option" );
	 			if( curActivity.equals(this) )
		 			enterCondition = true;
	 		}else { // ( ! appHost.AllowToTerminateApp() )
 	 			if (debugMode) TDFutureLog.i(GetIdentity(), "onStop: Looking for PhoneState");

	 			PhoneIncomingCallListener.PHONE_STATE  globalPhoneState = appHost.GetCurrentPhoneState();

	 			if( curActivity.equals(this) ){
		 			// During a ringing or active call the state is not IDLE, so the app is left
		 			// running.
		 			if( globalPhoneState == PhoneIncomingCallListener.PHONE_STATE.IDLE ){
			 			enterCondition = true;
			 			terminateApp = true;
		 			}
		 		}
	 		}

		}
		
 		if( enterCondition ){
 			if (debugMode) TDFutureLog.i(GetIdentity(), "OnStop: terminatingApp=" + terminateApp);
 			if(terminateApp)
 				appHost.Dismiss();
 			else
 				appHost.onSuspend();
 		}
	
		if (debugMode) TDFutureLog.i(GetIdentity(), "Activity onStop Done");
		
 		// super.onStop runs only after the dismiss or suspend decision.
 		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (debugMode) TDFutureLog.i(GetIdentity(), "Activity onDestroy");
		
		View currentView;
 		try {        	  
 			// The first child of android.R.id.content is the root of the layout set with
 			// setContentView.
 			ViewGroup findGroup = (ViewGroup)findViewById(android.R.id.content);
          	currentView = findGroup == null || findGroup.getChildCount() == 0 ? null : findGroup.getChildAt(0);
			if(currentView != null){
				unbindDrawables(currentView);
			}				
			 // System.gc only asks the VM to collect; it does not force a collection.
			 System.gc();
        }
 		catch (Exception e) {
            // Exceptions are logged and swallowed, so super.onDestroy still runs.
            TDFutureLog.e(GetIdentity(), e.toString());
        	e.printStackTrace();
        }  

		super.onDestroy();
	}

	/**
	 * Depth-first pass that clears each background drawable's callback, so the drawable no longer
	 * refers back to its view, then empties each ViewGroup. AdapterView is skipped because it
	 * throws UnsupportedOperationException from removeAllViews.
	 */
	protected void unbindDrawables(View view) {
		if(view == null)
			return;
		
        if (view.getBackground() != null) 
        {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup)       
        {	
        	ViewGroup viewGroup = (ViewGroup)view;
        	int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) 
            {
                unbindDrawables(viewGroup.getChildAt(i));
            }
            
            if(!(view instanceof AdapterView<?>))
            {
            	viewGroup.removeAllViews();
            }
        }
    }
	
	@Override
	public void onBackPressed() {
		if (debugMode) TDFutureLog.i(GetIdentity(), "Activity onBackPressed");
		// Replaces the default finish with the controller's backward switch. Back does nothing
		// when there is no controller.
		SwitchBackActivity();
	}

	protected void SetActivityToTop() {
		if (_activityController != null)
			_activityController.ActivityResetToTop(this.getClass());
	}

	protected void SwitchForwardActivity(Class<? extends Activity> iActivityClass, Intent iIntentObj) {
		if (_activityController != null)
			_activityController.ActivityForwardSwitch(this,  iActivityClass, iIntentObj);
	}

	protected void SwitchForwardActivity(Class<? extends Activity> iActivityClass) {
		// Overloads without an Intent pass a new empty one.
		SwitchForwardActivity(iActivityClass, new Intent());
	}

	protected void SwitchBackActivity() {
		if (_activityController != null)
			_activityController.ActivityBackwardSwitch(this);
	}

	protected void SwitchBackwardToTop(Class<? extends Activity> iActivityClass) {
		SwitchBackwardToTop(iActivityClass, new Intent());
	}
	
	protected void SwitchBackwardToTop(Class<? extends Activity> iActivityClass, Intent iIntentObj) {
		if (_activityController != null)
			_activityController.ActivityBackwardSwitchToTop(this,  iActivityClass,iIntentObj);
	}

	protected void SwitchFreeActivity(Class<? extends Activity> iActivityClass, Intent iIntentObj) {
		if (_activityController != null)
			_activityController.ActivityFreeSwitch(this,  iActivityClass,iIntentObj);
	}

	protected void SwitchFreeActivity(Class<? extends Activity> iActivityClass) {
		SwitchFreeActivity(iActivityClass, new Intent());
	}	
	
	/**
	 * Returns false without a controller, otherwise whatever the controller returns.
	 */
	protected boolean RemoveActivityFromList(Class<? extends Activity> iActivityClass) {
		if (_activityController == null)
			return false;

		return _activityController.ActivityRemoveFromList(iActivityClass);
	}
	
	protected boolean RemoveAfterActivitysFromList(Class<? extends Activity> iActivityClass) {    	
    	if (_activityController == null)
			return false;
    	
    	return _activityController.RemoveClassAfter(iActivityClass);
    }

	protected void _ClearActivityList() {
		if (_activityController != null)
			_activityController.ActivityClearList();
	}

	protected String LSGetUniqueID() {
		// Class name followed by the host's running index, so "pkg.Screen" with index 3 gives
		// "pkg.Screen3".
		return GetIdentity() + String.valueOf( Application_Framework.GetRunningIndex() );
	}
}
