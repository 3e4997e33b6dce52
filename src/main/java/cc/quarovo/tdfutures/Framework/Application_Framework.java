/*
 * Central application object that watches device state (network, display on/off, screen
 * orientation, unlock, and phone calls when enabled) and relays each change to the components
 * registered for it. Every detector calls back into one of the *_Response methods here. That
 * method updates local flags and posts one Message per registered listener to localMsgHandler.
 * When each message is handled, the listener's own callback runs with state read from the detector
 * at that moment. The same message path tells listeners which activity is current. The isActive
 * and screenIsLocked flags switch the app between foreground and background, which pauses or
 * resumes the notify websocket and orientation sensing. Dismiss and onTerminate clear all lists,
 * queued messages and detectors before exiting the process.
 */
package cc.quarovo.tdfutures.Framework;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import cc.quarovo.tdfutures.Activity.BuySellIndex1Activity;
import cc.quarovo.tdfutures.Activity.BuySellIndexDetailActivity;
import cc.quarovo.tdfutures.Activity.PortfolioActivity;
import cc.quarovo.tdfutures.Activity.TransactionsActivity;
import cc.quarovo.tdfutures.Framework.UniqueItem.DeviceInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.DisplayChangeListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.DisplayChangeListener.IDisplayOnOffChangeListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.NetworkChangeListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.NetworkChangeListener.CONNECT_TYPE;
import cc.quarovo.tdfutures.Framework.UniqueItem.NetworkChangeListener.INetworkChangeListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.PhoneIncomingCallListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.PhoneIncomingCallListener.IPhoneIncomingCallListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.PhoneIncomingCallListener.PHONE_STATE;
import cc.quarovo.tdfutures.Framework.UniqueItem.ScreenOrientationChangeListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.ScreenOrientationChangeListener.IScreenOrientationChangeListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.ScreenOrientationChangeListener.SCR_ORIENTATION;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Framework.UniqueItem.UnLockScreenListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.UnLockScreenListener.IUnLockScreenListener;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.Tools.ActivityController;
import cc.quarovo.tdfutures.Tools.ActivityController.IListIndexEndInvoke;
import cc.quarovo.tdfutures.websocket.NotifyWebSocketManager;

import java.util.ArrayList;
import java.util.List;

public abstract class Application_Framework extends Application implements
        INetworkChangeListener, IDisplayOnOffChangeListener,
		IScreenOrientationChangeListener, IUnLockScreenListener,
		IPhoneIncomingCallListener, IListIndexEndInvoke {

	/**
	 * Assigned in onCreate, so GetInstance returns null until the framework's onCreate has run.
	 */
	private static Application_Framework appInstance = null;

	/**
	 * Always false, so every Register/Unregister method returns false for a null listener instead
	 * of storing it.
	 */
	private final boolean debugMode = false;
    
    /**
     * Shared by all callers without locking; GetRunningIndex hands out its current value and then
     * increments it.
     */
    private static int runningIndex = 0;

    /**
     * Replaced with a new store on each onCreate; read through a synchronized static getter.
     */
    private static FutureDataStore GlobalFutureDataStore = null;

    private Object padLock = null;
    
	/**
	 * The following Android resources need real-time status-detection and
	 * real-time response
	 */
    private NetworkChangeListener networkListener;
	/**
	 * Each listener list below is guarded by its own lock object, so one kind of event never
	 * blocks registration for another.
	 */
	private List<INetworkChangeListener> networkListenerList;
	private Object networkListLock = null;

	private DisplayChangeListener displayOnOffListener;
	private List<IDisplayOnOffChangeListener> displayOnOffListenerList;
	private Object displayOnOffListLock = null;

    /**
     * Private and never reassigned, so it stays true: onCreate skips building the phone-call
     * detector, a locked screen leads to onSuspend, and onResume re-enables network detection.
     */
    private boolean NOT_APP_EXIT_OPTION = true;
    
    private boolean unlockScreenConnectOption = false;

    private UnLockScreenListener unLockScreenListener;
    private List<IUnLockScreenListener> unLockScreenListenerList;
    private Object unlockListLock = null;

	private ScreenOrientationChangeListener scrOrientationListener;
	private List<IScreenOrientationChangeListener> scrOrientationListenerList;
	private Object scrOrientationListLock = null;

	/**
	 * Built with this application both as context and as the IListIndexEndInvoke callback, so
	 * Controller_AtLastIndex is how the controller ends the app.
	 */
	public ActivityController actListController;
	private List<IActivityChangeListener> actChangeListenerList;
	private Object actChangeListLock = null;

    // handle by message queue
	public boolean RegisterToListenActivityChange(
			IActivityChangeListener iRegItem) {
		if (!debugMode && iRegItem == null)
			return false;

		synchronized (this.actChangeListLock) {
			if (actChangeListenerList.contains(iRegItem))
				return true;

			return actChangeListenerList.add(iRegItem);
		}
	}

    /**
     * Returns true whether or not the listener was registered; only null is rejected.
     */
    public boolean UnregisterToListenActivityChange(
            IActivityChangeListener iRegItem) {
        if (!debugMode && iRegItem == null)
            return false;

        synchronized (this.actChangeListLock) {
            int index = actChangeListenerList.indexOf(iRegItem);
            if (index != -1)
                actChangeListenerList.remove(index);

            return true;
        }
    }

	/**
	 * Holds the activity instance itself, not its class; GetCurrentActivityClass derives the class
	 * on demand.
	 */
	private Activity curClass = null;

	private String className = null;

	/**
	 * Lazily caches the runtime class name, so logs carry the concrete subclass name rather than
	 * this base class.
	 */
	protected String GetIdentity() {
		if (className == null)
			className = this.getClass().getName();
		return className;
	}

	/**
	 * Post-increment: the first call returns 0, the next 1, and so on.
	 */
	public static int GetRunningIndex() {
		return runningIndex++;
	}

    private boolean onTermianting = false;

	public static Application_Framework GetInstance() {
		return appInstance;
	}

	public Context GetApplicationInstance() {
		return this;
	}

    /**
     * Activity does not override equals, so this compares instances; re-activating the same
     * instance sends no notifications.
     */
    public void SetAsActiveActivity(Activity iActivityClass) {
        if ((curClass == null) || (curClass.equals(iActivityClass) == false)) {
            // curClass is null, or curClass is not equal as iActivityClass.
            SetFocusActClass(iActivityClass);
        }
    }

    /**
     * The assignment and the posting happen under the list lock. Each listener reads
     * GetCurrentActivityClass only when its message is handled, so two quick switches deliver the
     * latest class to every queued message.
     */
    private void SetFocusActClass(Activity iActivityClass) {
        synchronized (actChangeListLock) {
            curClass = iActivityClass;

            if (actChangeListenerList.size() == 0)
                return;

            for (IActivityChangeListener item : actChangeListenerList) {
                Message msg = new Message();
                msg.what = UPDATE_ACTIVITYCHANGE_CALLER;
                msg.obj = item;
                localMsgHandler.sendMessage(msg);
            }
        }
    }
	public Activity GetCurrentActivity() {
		return curClass;
	}
	
	public Class<? extends Activity> GetCurrentActivityClass() {
		return (curClass == null)? null : curClass.getClass();
	}

    public static synchronized FutureDataStore GetGlobalFutureDataStore() {
        return GlobalFutureDataStore;
    }

	// To persist ProductIdStr between sessions
	private String   lastProductIdString;
	/**
	 * Reads key "lastproduct" from the private "product" preferences file; null when nothing has
	 * been stored yet.
	 */
	private String getPrefLastProduct() {
		SharedPreferences preferences = getSharedPreferences("product",
				Context.MODE_PRIVATE);
		String lastproduct = preferences.getString("lastproduct", null);
		return lastproduct;
	}

	private void storePrefLastProduct(String lastproduct) {
		SharedPreferences preferences = getSharedPreferences("product",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor pref_editor = preferences.edit();
		pref_editor.putString("lastproduct", lastproduct);
		// commit writes synchronously on the calling thread before returning.
		pref_editor.commit();
	}

	/**
	 * Loads from preferences only while the cached value is null, so a missing preference is
	 * looked up again on every call.
	 */
	public String GetLastProductTypeString() {
		if (lastProductIdString == null) {
			lastProductIdString = getPrefLastProduct();
		}
		return lastProductIdString;
	}

	/**
	 * Updates the in-memory cache and writes through to preferences immediately.
	 */
	public void SetLastProductTypeString(String theString) {
		lastProductIdString = theString;
		storePrefLastProduct(lastProductIdString);
	}

    /**
     * Starts true; onSuspend and onPauseAction clear it, and onResume sets it again.
     */
    private boolean isActive = true;

    private KeyguardManager keyGuardManager;

	/**
	 * Lists and locks are created before any registration can happen. Only the network detector is
	 * built here; the others are built in onCreate, so orientation and display methods need
	 * onCreate to have run.
	 */
	public Application_Framework() {
        padLock = new Object();
		actListController = new ActivityController(this, this);

		networkListenerList = new ArrayList<INetworkChangeListener>();
		networkListLock = new Object();
		displayOnOffListenerList = new ArrayList<IDisplayOnOffChangeListener>();
		displayOnOffListLock = new Object();
		scrOrientationListenerList = new ArrayList<IScreenOrientationChangeListener>();
		scrOrientationListLock = new Object();
		actChangeListenerList = new ArrayList<IActivityChangeListener>();
		actChangeListLock = new Object();
		unLockScreenListenerList = new ArrayList<IUnLockScreenListener>();
		unlockListLock = new Object();
        
		networkListener = new NetworkChangeListener(this, this);
		screenIsLocked = false;
		curClass = null;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		// Published first so code reached from the detector constructors can already find the
		// instance.
		appInstance = this;
        displayOnOffListener = new DisplayChangeListener(this, this);
		scrOrientationListener = new ScreenOrientationChangeListener(this, this);
		unLockScreenListener = new UnLockScreenListener(this, this);
		if (!NOT_APP_EXIT_OPTION)
			phoneIncomingCallListener = new PhoneIncomingCallListener(this, this);

		// Only network and display detection start here; orientation detection starts when a
		// listener registers.
		networkListener.Enabled();
        displayOnOffListener.Enable();

		keyGuardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
		GlobalFutureDataStore = new FutureDataStore();
	}

	/**
	 * Any value other than PORTRAIT, including null, selects the tablet setting.
	 */
	public void SetInitOrientation(SCR_ORIENTATION iDefaultOrientation) {
        if (iDefaultOrientation == SCR_ORIENTATION.PORTRAIT)
            scrOrientationListener.SetTabletVersion(false);
        else
            scrOrientationListener.SetTabletVersion(true);
	}

    /**
     * Sets the terminating flag, releases every detector and list, then ends the VM.
     */
    @Override
	public void onTerminate() {
        onTermianting = true;

        TerminateServicesAndObject();
        super.onTerminate();
        System.exit(0);
    }

    /**
     * Guarded by isActive, so repeated calls do nothing until onResume runs. Dropping queued
     * messages keeps stale notifications from reaching listeners while in background.
     */
    public void onSuspend() {
        if (!isActive)
            return;

        // changed to on backgroup, close all related function
        isActive = false;
        ClearFrameworkMessage();
        scrOrientationListener.Disable();

        NotifyWebSocketManager.getInstance().AppTempStopSocket();
    }

	/**
	 * Walks up the parent chain so the top-level activity is finished, not an embedded child. A
	 * failing finish is only logged, and the process is killed either way.
	 */
	public void Dismiss() {
		onTermianting = true;

        TerminateServicesAndObject();

		Activity curAct = GetCurrentActivity();
		while (curAct != null && curAct.getParent() != null) {
			curAct = curAct.getParent();
		}
		if (curAct != null) {
			try {
				curAct.finish();
			} catch (Exception ex) {
				TDFutureLog.e(GetIdentity(), "Dismiss: " + ex.toString());
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Queued messages are removed first so none are handled after the lists empty. Lists are
	 * cleared without taking their locks, then each detector that exists is disposed.
	 */
	private void TerminateServicesAndObject() {
        // All need real-time notification
        ClearFrameworkMessage();
        actChangeListenerList.clear();
        unLockScreenListenerList.clear();
        displayOnOffListenerList.clear();
        scrOrientationListenerList.clear();
        networkListenerList.clear();
        if (displayOnOffListener != null)
            displayOnOffListener.Dispose();
        if (unLockScreenListener != null)
            unLockScreenListener.Dispose();
        if (phoneIncomingCallListener != null)
            phoneIncomingCallListener.Dispose();
        if (scrOrientationListener != null)
            scrOrientationListener.Dispose();
        if (networkListener != null)
            networkListener.Dispose();
	}

    /**
     * A null object argument removes every pending message with that code, whatever its obj.
     */
    private void ClearFrameworkMessage() {
        this.localMsgHandler.removeMessages(UPDATE_DISPLAY_CALLER, null);
        this.localMsgHandler.removeMessages(UPDATE_NETWORK_CALLER, null);
        this.localMsgHandler.removeMessages(UPDATE_ORIENTATION_CALLER, null);
        this.localMsgHandler.removeMessages(UPDATE_ACTIVITYCHANGE_CALLER, null);
        this.localMsgHandler.removeMessages(UPDATE_UNLOCKSCREEN_CALLER, null);
    }

	/**
	 * A lighter form of onSuspend: it keeps queued messages and the websocket and only stops
	 * orientation sensing.
	 */
	public void onPauseAction() {
		if (!isActive)
			return;

		scrOrientationListener.Disable();
		isActive = false;
	}

    /**
     * Stops orientation sensing only when nobody listens for it; isActive is left unchanged.
     */
    public void onPause() {
        if (scrOrientationListenerList.size() == 0)
        	scrOrientationListener.Disable();
    }

	public boolean AllowToTerminateApp() {
		return NOT_APP_EXIT_OPTION;
	}

    /**
     * While the screen is locked it does nothing, so UnLockScreen_Response clears the flag before
     * calling here. Network detection is re-enabled on every unlocked call, even if already
     * active. The rest runs only on a switch from inactive to active.
     */
    public void onResume() {
        if (screenIsLocked) {
            return;
        }
        // additional setting for unlocking reponse
        if (NOT_APP_EXIT_OPTION) {
            networkListener.Enabled();
        }

        if (isActive)
            return;

        // changed to on foreground, start all the in-active function
        isActive = true;
        // Orientation sensing restarts only if some listener still needs it.
        if (scrOrientationListenerList.size() > 0)
            scrOrientationListener.Enable();

        NotifyWebSocketManager.getInstance().AppResumeTempStoppedSocket();
    }

    /**
     * Message codes 1 to 5, one per kind of listener. ClearFrameworkMessage removes all five.
     */
    private final int UPDATE_DISPLAY_CALLER = 1;
    private final int UPDATE_NETWORK_CALLER = UPDATE_DISPLAY_CALLER + 1;
    private final int UPDATE_ORIENTATION_CALLER = UPDATE_NETWORK_CALLER + 1;
    private final int UPDATE_ACTIVITYCHANGE_CALLER = UPDATE_ORIENTATION_CALLER + 1;
    private final int UPDATE_UNLOCKSCREEN_CALLER = UPDATE_ACTIVITYCHANGE_CALLER + 1;

    /**
     * The no-argument Handler binds to the looper of the thread creating the application, the main
     * thread, so every listener callback runs on the UI thread.
     */
    private Handler localMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each case casts obj to its listener type and reads current state at handling time.
            // Exceptions from one listener are logged so the rest of the queue still gets
            // delivered.
            switch (msg.what) {
                case UPDATE_DISPLAY_CALLER:
                    try {
                        if (msg.obj != null) {
                            IDisplayOnOffChangeListener actClass = (IDisplayOnOffChangeListener) msg.obj;
                            actClass.DisplayOnOff_Response(displayOnOffListener.IsDisplayOn());
                        }
                    } catch (Exception ex) {
                        TDFutureLog.e(GetIdentity(), "UPDATE_DISPLAY_CALLER: " + ex.toString());
                    }
                    break;
                case UPDATE_NETWORK_CALLER:
                    try {
                        if (msg.obj != null) {
                            INetworkChangeListener actClass = (INetworkChangeListener) msg.obj;
                            actClass.NetworkChange_Response(networkListener.GetConnectionType(), networkListener.GetNetworkInfo());
                        }
                    } catch (Exception ex) {
                        TDFutureLog.e(GetIdentity(), "UPDATE_NETWORK_CALLER: " + ex.toString());
                    }
                    break;
                case UPDATE_ORIENTATION_CALLER:
                    try {
                        if (msg.obj != null) {
                            IScreenOrientationChangeListener actClass = (IScreenOrientationChangeListener) msg.obj;
                            actClass.ScreenOrientation_Response(scrOrientationListener.GetScreenOrientation());
                        }
                    } catch (Exception ex) {
                        TDFutureLog.e(GetIdentity(), "UPDATE_ORIENTATION_CALLER: " + ex.toString());
                    }
                    break;
                case UPDATE_ACTIVITYCHANGE_CALLER:
                    try {
                        if (msg.obj != null) {
                            IActivityChangeListener actClass = (IActivityChangeListener) msg.obj;
                            actClass.IActivityChange_Response(GetCurrentActivityClass());
                        }
                    } catch (Exception ex) {
                        TDFutureLog.e(GetIdentity(), "UPDATE_ACTIVITYCHANGE_CALLER: " + ex.toString());
                    }
                    break;
                case UPDATE_UNLOCKSCREEN_CALLER:
                    try {
                        if (msg.obj != null) {
                            IUnLockScreenListener actClass = (IUnLockScreenListener) msg.obj;
                            actClass.UnLockScreen_Response();
                        }
                    } catch (Exception ex) {
                        TDFutureLog.e(GetIdentity(), "UPDATE_UNLOCKSCREEN_CALLER: " + ex.toString());
                    }
                    break;
                default:
            }
        }
    };

	/**
	 * Set on display-off and cleared on unlock; while set, onResume returns immediately.
	 */
	private boolean screenIsLocked = false;

    /**
     * Clears the lock flag. If the app is inactive and the current activity is absent or not
     * UI-active, it returns without resuming or notifying. The current activity is cast to
     * Abstract_Activity_Framework.
     */
    @Override
    public void UnLockScreen_Response() {
        screenIsLocked = false;
        if (NOT_APP_EXIT_OPTION) {
            Abstract_Activity_Framework curActObj = null;
            if (GetCurrentActivity() != null)
                curActObj = (Abstract_Activity_Framework) GetCurrentActivity();
            if (!isActive && ((curActObj == null) || !curActObj.isUIActive))
                return;
        }

        // screenIsLocked is already false here, so onResume gets past its first guard.
        onResume();

        synchronized (unlockListLock) {
            for (IUnLockScreenListener item : unLockScreenListenerList) {
                Message newMessage = new Message();
                newMessage.what = UPDATE_UNLOCKSCREEN_CALLER;
                newMessage.obj = item;
                localMsgHandler.sendMessage(newMessage);
            }
        }
    }

    /**
     * Last call state reported by the phone-call detector; IDLE until a report arrives.
     */
    private PHONE_STATE phoneDetectState = PHONE_STATE.IDLE;

	@Override
	public void PhoneIncomingCall_Response(PHONE_STATE iState) {
		phoneDetectState = iState;
	}
 
	public PHONE_STATE GetCurrentPhoneState() {
	    return phoneDetectState;
	}

	/**
	 * The list is updated under the lock, but messages are posted outside it. If the detector is
	 * already running, the new listener gets one immediate message with the current state.
	 * Otherwise the detector is enabled instead, and no immediate message is sent.
	 */
	public boolean RegisterToListenDisplayChange(
			IDisplayOnOffChangeListener iActivity) {
		
		if (!debugMode && iActivity == null)
			return false;

        boolean IsEnable = false;
        boolean blnRet = false;
        synchronized (this.displayOnOffListLock) {
            if (this.displayOnOffListenerList.contains(iActivity))
                return true;

            IsEnable = this.displayOnOffListener.IsEnabled();
            blnRet = this.displayOnOffListenerList.add(iActivity);
        }

        if (IsEnable) {
            Message newMessage = new Message();
            newMessage.what = UPDATE_DISPLAY_CALLER;
            newMessage.obj = iActivity;
            this.localMsgHandler.sendMessage(newMessage);
        } else {
        	this.displayOnOffListener.Enable();
        }

        return  blnRet;
    }

	public boolean UnregisterToListenDisplayChange(
			IDisplayOnOffChangeListener iActivity) {
		
		if (!debugMode && iActivity == null)
			return false;

		synchronized (this.displayOnOffListLock) {
			int index = this.displayOnOffListenerList.indexOf(iActivity);
			if (index != -1)
				this.displayOnOffListenerList.remove(index);

			return true;
		}
	}

	public boolean IsDisplayOn() {
		return displayOnOffListener.IsDisplayOn();
	}

	/**
	 * Screen on with no keyguard shown counts as an unlock. With the keyguard shown, resuming
	 * waits for the unlock detector. Screen off marks the screen locked and moves the app to
	 * background. Display listeners are notified in every case, after the state change.
	 */
	@Override
	public void DisplayOnOff_Response(boolean iOnOff) {
        if (iOnOff) {
            boolean lockedScr = false;
            // keyGuardManager is set in onCreate; before that the screen is treated as unlocked.
            if (keyGuardManager != null)
                lockedScr = keyGuardManager.inKeyguardRestrictedInputMode();

            if (!lockedScr)
                UnLockScreen_Response();
        }

        if (!iOnOff) {
            screenIsLocked = true;
            if (NOT_APP_EXIT_OPTION)
                onSuspend();
            else
                onPauseAction();
        }

        synchronized (this.displayOnOffListLock) {
            for (IDisplayOnOffChangeListener item : this.displayOnOffListenerList) {
                Message newMessage = new Message();
                newMessage.what = UPDATE_DISPLAY_CALLER;
                newMessage.obj = item;
                this.localMsgHandler.sendMessage(newMessage);
            }
        }
	}

	/**
	 * Same pattern as display registration: an immediate state message if the detector is running,
	 * otherwise the detector is enabled.
	 */
	public boolean RegisterToListenNetworkChange(
			INetworkChangeListener iActivity) {
		
		if (!debugMode && iActivity == null)
			return false;

		boolean iEnable = false;
        boolean blnRet = false;
        synchronized (this.networkListLock) {
            if (this.networkListenerList.contains(iActivity))
                return true;

            iEnable = networkListener.IsEnabled();
            blnRet = this.networkListenerList.add(iActivity);
        }
        // update as creating instance of INetworkChangeReceiver
        if (iEnable) {
            Message newMessage = new Message();
            newMessage.what = UPDATE_NETWORK_CALLER;
            newMessage.obj = iActivity;
            this.localMsgHandler.sendMessage(newMessage);
        } else
        	networkListener.Enabled();

        return blnRet;
    }

	public boolean UnregisterToListenNetworkChange(
			INetworkChangeListener iActivity) {
		
		if (!debugMode && iActivity == null)
			return false;

		synchronized (this.networkListLock) {
			int index = this.networkListenerList.indexOf(iActivity);
			if (index != -1)
				this.networkListenerList.remove(index);

			return true;
		}
	}

	public CONNECT_TYPE GetConnectionType() {
		return networkListener.GetConnectionType();
	}
	
    /**
     * Any type other than NONE counts as available, including UNKNOWN.
     */
    public boolean IsNetworkAvailable() {
        return networkListener.GetConnectionType() != CONNECT_TYPE.NONE;
    }

    public NetworkInfo GetAvailableNetworkInfo() {
        return networkListener.GetNetworkInfo();
    }

    private NetworkChangeListener.CONNECT_TYPE prevConnectType = NetworkChangeListener.CONNECT_TYPE.UNKNOWN;

    /**
     * The type is recorded before the active check, so it stays current even in background. When
     * inactive, listeners receive nothing.
     */
    @Override
    public void NetworkChange_Response(CONNECT_TYPE iConnectType, NetworkInfo iNetInfo) {
        prevConnectType = iConnectType;
        if (NOT_APP_EXIT_OPTION && !isActive)
            return;

        if ((iConnectType != CONNECT_TYPE.WIFI)
                && (iConnectType != CONNECT_TYPE.GRPS_DATA) && (iConnectType != CONNECT_TYPE.MOBILE_DATA)) {
            CONNECT_TYPE type = CONNECT_TYPE.NONE;
        }

        synchronized (networkListLock) {
            for (INetworkChangeListener item : networkListenerList) {
                Message newMessage = new Message();
                newMessage.what = UPDATE_NETWORK_CALLER;
                newMessage.obj = item;
                localMsgHandler.sendMessage(newMessage);
            }
        }
    }

	/**
	 * Refuses registration and returns false when the device reports no orientation sensor.
	 * Otherwise it follows the same immediate-message-or-enable pattern.
	 */
	public boolean RegisterToListenScreenOrientationChange(
			IScreenOrientationChangeListener iActivity) {
		
		if (!debugMode && iActivity == null)
			return false;

		if (!DeviceInfo.IsOrientationSensorAvailable(this)) {
			TDFutureLog.i(this.GetIdentity(),
					"RegisterToListenScreenOrientationChange: No Sensor is available");
			return false;
		}

        boolean iEnable = false;
        boolean blnRet = false;
        synchronized (this.scrOrientationListLock) {
            if (this.scrOrientationListenerList.contains(iActivity))
                return true;

            iEnable = this.scrOrientationListener.IsEnabled();
            blnRet = this.scrOrientationListenerList.add(iActivity);
        }
        if (iEnable) {
            Message newMessage = new Message();
            newMessage.what = UPDATE_ORIENTATION_CALLER;
            newMessage.obj = iActivity;
            this.localMsgHandler.sendMessage(newMessage);
        } else
        	this.scrOrientationListener.Enable();

        return blnRet;
    }

	/**
	 * Orientation sensing stops as soon as the list is empty, even if the listener given was never
	 * registered.
	 */
	public boolean UnregisterToListenScreenOrientationChange(
			IScreenOrientationChangeListener iActivity) {
		
		if (!debugMode && iActivity == null)
			return false;

		synchronized (this.scrOrientationListLock) {
			int index = this.scrOrientationListenerList.indexOf(iActivity);
			if (index != -1)
				this.scrOrientationListenerList.remove(index);
			if (this.scrOrientationListenerList.size() == 0)
				this.scrOrientationListener.Disable();

			return true;
		}
	}

	public SCR_ORIENTATION GetCurrentOrientation() {
		return scrOrientationListener.GetScreenOrientation();
	}

	/**
	 * The detector's orientation argument is not forwarded; each handled message reads
	 * GetScreenOrientation again.
	 */
	@Override
	public void ScreenOrientation_Response(SCR_ORIENTATION iOrientation) {
		synchronized (this.scrOrientationListLock) {
			for (IScreenOrientationChangeListener item : this.scrOrientationListenerList) {
				Message newMessage = new Message();
				newMessage.what = UPDATE_ORIENTATION_CALLER;
				newMessage.obj = item;
				this.localMsgHandler.sendMessage(newMessage);
			}
		}
	}

	/**
	 * Add a interface to listen UnLockScreen event
	 * 
	 * @param iActivity
	 */
	public boolean RegisterToListenUnlockScreen(
			IUnLockScreenListener iActivity) {
		
		if (!debugMode && iActivity == null)
			return false;

        synchronized (this.unlockListLock) {
            if (this.unLockScreenListenerList.contains(iActivity))
                return true;

            return this.unLockScreenListenerList.add(iActivity);
        }
	}

	/**
	 * unRegister an activity from listening to unlock screen event
	 * 
	 * @param iActivity
	 */
	public boolean UnregisterToListenUnlockScreen(
			IUnLockScreenListener iActivity) {
		
		if (!debugMode && iActivity == null)
			return false;

		synchronized (this.unlockListLock) {
			int index = this.unLockScreenListenerList.indexOf(iActivity);
			if (index != -1)
				this.unLockScreenListenerList.remove(index);

			return true;
		}
	}
	
	/**
	 * Reached when the activity controller reports its last index; ends the whole application.
	 */
	@Override
	public void Controller_AtLastIndex(Object iObj) {
		Dismiss();
	}

    /**
     * Receives the class of the current activity, or null when none is set.
     */
    public interface IActivityChangeListener {
        void IActivityChange_Response(Class<? extends Activity> curClass);
    }

    /**
     * Resets the static state held by each of these activity classes.
     */
    public void onLogoutClearStaticVariable () {
        
    	BuySellIndexDetailActivity.LogoutClear();
    	PortfolioActivity.LogoutClear();
		TransactionsActivity.LogoutClear();
		BuySellIndex1Activity.LogoutClear();
    }
    
    /**
     * Stays null unless onCreate builds it; TerminateServicesAndObject checks for null before
     * disposing.
     */
    private PhoneIncomingCallListener phoneIncomingCallListener;
    
}
