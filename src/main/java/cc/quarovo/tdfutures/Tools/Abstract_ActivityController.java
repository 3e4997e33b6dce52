/*
 * Keeps an ordered history of Activity classes, with an index for the current one, and rewrites
 * that history as the app moves forward, back, to the root or to any class. Each switch method
 * checks and edits activityClassList and indexOfCurActivity while holding listLock, and calls the
 * abstract ActivitySwitchPerform to do the real transition before or after the edit. Subclasses
 * supply that transition and the log identity. The usual invariant is that the current entry is
 * the last one, so indexOfCurActivity equals size - 1, or -1 when the history is empty.
 */
package cc.quarovo.tdfutures.Tools;

import android.app.Activity;
import android.content.Intent;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

import java.util.ArrayList;
import java.util.List;

public abstract class Abstract_ActivityController {

	/**
	 * Private and assigned only here, so IsDestroyOnFinish always returns true and every
	 * transition finishes or destroys the page being left.
	 */
	private static boolean finishRequired = true;
	/**
	 * Static, so SetDebugMode on one controller turns logging on or off for every instance.
	 */
	protected static boolean debugMode = false;	
	/**
	 * Guards activityClassList and indexOfCurActivity; some readers, such as
	 * GetCurrentActivityClass and GetListCount, read them without taking it.
	 */
	protected Object listLock = new Object();
	protected List<Class<? extends Activity>> activityClassList = new ArrayList<Class<? extends Activity>>();
	protected int indexOfCurActivity = -1;

	protected final String LOG_TAG;

	protected abstract String GetModuleIdentity();

	protected Abstract_ActivityController() {
		// GetModuleIdentity runs before any subclass field is set up, so overrides must not depend
		// on their own fields; the ones shown return string literals.
		LOG_TAG = GetModuleIdentity(); 
	}
	
	public Abstract_ActivityController(Abstract_ActivityController iImport) {
		// Copies the entries into this instance's own list, so later changes to either controller
		// do not affect the other.
		activityClassList.addAll(iImport.activityClassList);
		indexOfCurActivity = iImport.indexOfCurActivity;
		LOG_TAG = iImport.GetModuleIdentity();
	}
	
	public boolean IsDestroyOnFinish() {
		return finishRequired;
	}

	public void ActivityReEnforce(Activity iCallActivity,
			Class<? extends Activity> iChangingActClass, Intent iIntentObj) {
		// A request to switch to the caller's own class does nothing.
		if (iCallActivity.getClass().equals(iChangingActClass))
			return;
		ActivitySwitchPerform(iCallActivity, iChangingActClass, iIntentObj,
				CHANGE_DIRECTION.NEXT);
	}

	public void SetDebugMode(boolean iEnable) {
		debugMode = iEnable;
	}

	public void DestoryController() {
		if (activityClassList == null)
			return;

		ActivityClearList();
		// The early null check above makes a second call a no-op.
		activityClassList = null;
		TDFutureLog.i(LOG_TAG, "Object is destoryed, and cannot be reused.");
	}

	public boolean IsActivityListEmpty() {
		return activityClassList.isEmpty();
	}

	public Class<? extends Activity> GetActivityClassOf(int iPos) {
		// Returns null for a position at or past the end of the list.
		if (iPos >= activityClassList.size())
			return null;
		return activityClassList.get(iPos);
	}

	public int GetClassPosition(Class<? extends Activity> iClassObj) {
		synchronized (listLock) {
			// Returns -1 both for an empty list and for a class that is not in it.
			return (activityClassList.size() == 0) ? -1 : activityClassList
					.indexOf(iClassObj);
		}
	}

	public Class<? extends Activity> GetCurrentActivityClass() {
		return (activityClassList.size() == 0 || indexOfCurActivity == -1) ? null
				: activityClassList.get(this.indexOfCurActivity);
	}

	public int GetCurrentClassIndex() {
		return this.indexOfCurActivity;
	}

	public boolean RemoveClassAfter(int iIndex) {

		if (iIndex == -1)
			return false;

		synchronized (listLock) {
			final int SIZE = activityClassList.size();
			if (SIZE == 0)
				return false;

			// An index at or past the end is clamped to SIZE - 2, so with three entries and index
			// 5 only the first two entries are kept.
			iIndex = iIndex >= SIZE ? SIZE - 2 : iIndex;

			// The kept entries are copied into a new list, so the old list is released.
			activityClassList = new ArrayList<Class<? extends Activity>>(activityClassList.subList(0, iIndex + 1));
		}
		// If the current entry was cut off, the current index moves to the new last entry.
		if (indexOfCurActivity >= iIndex)
			indexOfCurActivity = activityClassList.size() - 1;
		return true;
	}

	public boolean RemoveClassAfter(Class<? extends Activity> iClassObj) {
		int ClassPos;
		synchronized (listLock) {
			if (activityClassList.size() == 0)
				return false;
			// A class that is not found gives -1, which the index overload rejects with false.
			ClassPos = activityClassList.indexOf(iClassObj);
		}
		return RemoveClassAfter(ClassPos);
	}

	public int GetListCount() {
		final int SIZE = activityClassList.size();
		return SIZE;
	}

	public enum CHANGE_DIRECTION {
		BACK, NEXT
	}

	protected abstract void ActivitySwitchPerform(Activity iCallActivity,
			Class<? extends Activity> iChangingActClass, Intent iIntentObj,
			CHANGE_DIRECTION iSwitchDir);

	public boolean ActivityForwardSwitch(Activity iCallActivity,
			Class<? extends Activity> iToActivityClass, Intent iIntentObj) {
		if (debugMode)
			TDFutureLog.i(LOG_TAG, "ActivityForwardSwitch Entered");

		// The lock is held across ActivitySwitchPerform as well, so the transition and the list
		// edit happen as one step.
		synchronized (listLock) {
			if (indexOfCurActivity != -1) {
				if (activityClassList.get(indexOfCurActivity).equals(
						iToActivityClass))
					return false;
			}
			final int ToListPos = activityClassList
					.indexOf(iToActivityClass);
			// A class already in the history is cut back to the entries before it and then
			// appended again; for example, with [A,B,C,D] and target B the list becomes [A] and
			// then [A,B], with index 1.
			if (ToListPos != -1) {
				// If the an Activity Class occurs in the middle of the
				// Activity Class List
				// Therefore, we need to copy back int that position.
				if (ToListPos == 0) {
					activityClassList.clear();
					indexOfCurActivity = 0;
				} else {
					activityClassList = new ArrayList<Class<? extends Activity>>(activityClassList.subList(0,
							ToListPos));
					indexOfCurActivity = ToListPos - 1;
				}
				if (debugMode)
					TDFutureLog
							.i(LOG_TAG, "Activitly has been revised.");
			} else {
				if (debugMode)
					TDFutureLog.i(LOG_TAG,
							"Introduced a new Activity to list.");
			}
			ActivitySwitchPerform(iCallActivity, iToActivityClass, iIntentObj,
					CHANGE_DIRECTION.NEXT);
			// Whether the target is new or found, it ends up as the last entry and becomes the
			// current one.
			activityClassList.add(iToActivityClass);
			indexOfCurActivity = activityClassList.size() - 1;
		}
		return true;
	}

	public boolean ActivityBackwardSwitch(Activity iCallActivity) {
		Intent intentObj = new Intent();
		return ActivityBackwardSwitch(iCallActivity, intentObj);
	}

	public boolean ActivityBackwardSwitch(Activity iCallActivity,
			Intent iIntentObj) {
		synchronized (listLock) {
			// At the root or with no history, the list is cleared and false tells the caller there
			// is nothing to go back to.
			if (indexOfCurActivity <= 0) {
				ActivityClearList();
				return false;
			}
			Class<? extends Activity> ToActivityClass = activityClassList
					.get(this.indexOfCurActivity - 1);
			ActivitySwitchPerform(iCallActivity, ToActivityClass, iIntentObj,
					CHANGE_DIRECTION.BACK);
			// Keeps only the entries before the current one; for example, [A,B,C] at index 2
			// switches to B and leaves [A,B] with index 1.
			activityClassList = new ArrayList<Class<? extends Activity>>(activityClassList.subList(0,
					this.indexOfCurActivity));
			indexOfCurActivity = activityClassList.size() - 1;
		}
		return true;
	}

	public boolean ActivitySwitchToTheTop(Activity iCallActivity) {
		Intent intentObj = new Intent();
		return ActivitySwitchToTheTop(iCallActivity, intentObj);

	}

	public boolean ActivitySwitchToTheTop(Activity iCallActivity,
			Intent iIntentObj) {
		synchronized (listLock) {
			if (activityClassList == null || activityClassList.size() == 0)
				return false;
			Class<? extends Activity> ToActivityClass = activityClassList
					.get(0);
			// Does nothing and returns false when the caller already is the root class.
			if (ToActivityClass.equals(iCallActivity.getClass()))
				return false;

			if (debugMode)
				TDFutureLog.i(LOG_TAG, "Going Back to Home");
			ActivitySwitchPerform(iCallActivity, ToActivityClass, iIntentObj,
					CHANGE_DIRECTION.BACK);
			// The history shrinks to the root entry alone.
			activityClassList.clear();
			activityClassList.add(ToActivityClass);
			indexOfCurActivity = 0;
		}
		return true;
	}

	public boolean ActivityBackwardSwitchToTop(Activity iCallActivity,
			Class<? extends Activity> iToActivityClass, Intent iIntentObj) {
		synchronized (listLock) {
			if (indexOfCurActivity != -1) {
				if (activityClassList.get(indexOfCurActivity).equals(
						iToActivityClass))
					return false;
			}
			if (debugMode)
				TDFutureLog.i(LOG_TAG, "Introduced a new Activity to list.");

			ActivitySwitchPerform(iCallActivity, iToActivityClass, iIntentObj,
					CHANGE_DIRECTION.BACK);
			// Unlike ActivitySwitchToTheTop, the given class replaces the whole history even if it
			// was never in the list.
			activityClassList.clear();
			activityClassList.add(iToActivityClass);
			indexOfCurActivity = 0;
		}
		return true;
	}

	public void ActivityClearList() {
		synchronized (listLock) {
			activityClassList.clear();
			indexOfCurActivity = -1;
		}
	}

	/**
	 * Resets the history to a single root entry without starting any transition.
	 */
	public void ActivityResetToTop(Class<? extends Activity> iActivityClass) {
		synchronized (listLock) {
			activityClassList.clear();
			activityClassList.add(iActivityClass);
			indexOfCurActivity = 0;
		}
	}

	/*
	 * This function will only work if the Removed Activity is not the top
	 * element of the list If indexOfCurActivity==-1, i.e. it has not be
	 * forwarded before, and the class is empty, it should return fail as a
	 * result, and the caller may handle it.
	 */
	public boolean ActivityRemoveFromList(
			Class<? extends Activity> iActivityClass) {
		synchronized (listLock) {
			final int ListPos = activityClassList.indexOf(iActivityClass);
			if (ListPos == -1)
				return false;

			// The current entry cannot be removed, because that would leave indexOfCurActivity
			// pointing at another class.
			if (indexOfCurActivity != -1
					&& activityClassList.get(indexOfCurActivity).equals(
							iActivityClass))
				return false;

			if (debugMode)
				TDFutureLog.i(LOG_TAG, "RemoveActivityFromList: "
						+ iActivityClass);

			// Moves the index down when an earlier entry is removed; for example, removing A from
			// [A,B,C] at index 2 leaves [B,C] at index 1, still on C.
			if (ListPos < indexOfCurActivity)
				indexOfCurActivity--;

			activityClassList.remove(ListPos);

			return true;
		}
	}

	public boolean ActivityFreeSwitch(Activity iCallActivity,
			Class<? extends Activity> iToActivityClass, Intent iIntentObj) {
		synchronized (listLock) {

			TDFutureLog.d("test", "indexOfCurActivity" + String.valueOf(indexOfCurActivity != -1) + "");
			if (indexOfCurActivity != -1) {
				TDFutureLog.d("test", "" + String.valueOf(activityClassList.get(indexOfCurActivity)));
				if (activityClassList.get(indexOfCurActivity).equals(
						iToActivityClass))
					return false;
			}

			final int fromListPos = indexOfCurActivity;
			final int ToListPos = activityClassList.indexOf(iToActivityClass);
			CHANGE_DIRECTION switchDir;
			
			// A new class is appended after the current entry and every entry after it is dropped;
			// this counts as a forward move.
			if (ToListPos == -1) {
				switchDir = CHANGE_DIRECTION.NEXT;
				activityClassList = new ArrayList<Class<? extends Activity>>(activityClassList.subList(0,
						fromListPos + 1));
				
			}
			 else if (ToListPos < fromListPos) {
				switchDir = CHANGE_DIRECTION.BACK;
				if (ToListPos == 0)
					activityClassList.clear();
				else
					activityClassList = new ArrayList<Class<? extends Activity>>(activityClassList.subList(0, ToListPos));
			} else {
				switchDir = CHANGE_DIRECTION.NEXT;
				activityClassList = new ArrayList<Class<? extends Activity>>(activityClassList
						.subList(0, fromListPos));
			}
			ActivitySwitchPerform(iCallActivity, iToActivityClass, iIntentObj,
					switchDir);
			// Every case ends with the target as the last entry, which is also the current one.
			activityClassList.add(iToActivityClass);
			indexOfCurActivity = activityClassList.size() - 1;
		}
		return true;
	}

}
