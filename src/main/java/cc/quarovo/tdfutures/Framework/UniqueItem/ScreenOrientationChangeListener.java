package cc.quarovo.tdfutures.Framework.UniqueItem;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

/**
 * Turns accelerometer readings into PORTRAIT, LANDSCAPE or UNKNOWN. The callback fires only when
 * trialCount readings in a row agree and differ from the current orientation.
 */
public class ScreenOrientationChangeListener {
	private final String LOG_TAG = "ScreenOrientationChangeListener";

	private boolean debugMode = false;

	private boolean isEnabled;

	private final Sensor inputSensor;

	private Display displayObj;

	private Context hostContext;

	private SCR_ORIENTATION orientation;

	private SCR_ORIENTATION[] lastOrientation;

	private int trialIndex = 0;

	private final int trialCount = 2;

	private SensorManager sensorManager;

	private IScreenOrientationChangeListener interfaceReport;

	private int sensorType = Sensor.TYPE_ACCELEROMETER;

	private boolean isTabletVersion;

	public enum SCR_ORIENTATION {
		UNKNOWN, PORTRAIT, LANDSCAPE
	}

	public interface IScreenOrientationChangeListener {
		void ScreenOrientation_Response(SCR_ORIENTATION iOrientation);
	}

	private SensorEventListener evtListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Only readings from the configured sensor type reach the orientation check.
			if (event.sensor.getType() == sensorType) {
				PerformOrientationChecking(event);
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	public ScreenOrientationChangeListener(Context iHostContext, IScreenOrientationChangeListener iReportInterface) {
		if (debugMode) {
			TDFutureLog.i(LOG_TAG, "Create a New Receiver");
		}
		// save the active content
		hostContext = iHostContext;

		// Initialization
		isEnabled = false;
		interfaceReport = iReportInterface;
		orientation = SCR_ORIENTATION.UNKNOWN;
		trialIndex = 0;
		lastOrientation = new SCR_ORIENTATION[trialCount];
		sensorManager = (SensorManager) iHostContext.getSystemService(Context.SENSOR_SERVICE);
		inputSensor = sensorManager.getDefaultSensor(sensorType);
		displayObj = ((WindowManager) (hostContext.getSystemService(Context.WINDOW_SERVICE)))
				.getDefaultDisplay();
	}

	public void SetTabletVersion(boolean iEnable) {
		isTabletVersion = iEnable;
	}

	private void PerformOrientationChecking(SensorEvent iEvent) {
		SCR_ORIENTATION calValue = CalculateOrientation(iEvent.values);
		if (debugMode) {
			TDFutureLog.i(LOG_TAG, "Update Value=" + calValue);
		}
		// The first trialCount readings only fill the cache and never notify. trialIndex is set
		// only in the constructor, so after Disable and Enable the cache keeps its old readings.
		if (trialIndex < trialCount) {
			//In starting case, just recording
			lastOrientation[trialIndex] = calValue;
			trialIndex++;
			return;
		}
		else {
			//In ordinary case, do comparison
			//1. update the trial cache, discard out old one
			for (int index = 0; ((index < trialCount - 1)); index++) {
				lastOrientation[index] = lastOrientation[index + 1];
			}
			//2. put the new value into last position
			lastOrientation[trialCount -1] = calValue;
			
			//3. compare all cache value, to make sure is stable
			for (int index = 0; ((index < trialCount - 1)); index++) {
				// With trialCount 2 this compares the new reading with the one before it. Two
				// equal readings in a row count as stable, and that includes two UNKNOWN readings.
				if (calValue != lastOrientation[index]) {
					//not stable, discard
					return;
				}
			}
			
			//4. the trial cache has been filled with same value, check 
			//between same direction changes
			if (calValue == orientation) {
				//same gesture, no notification
				return;
			}
			//5. direction changes, do notification
			orientation = calValue;
			//6. notify interface user 
			if (interfaceReport != null) {
				interfaceReport.ScreenOrientation_Response(this.orientation);
			}
		}
	}

	/**
	 * 180/pi, which turns the atan2 result from radians into degrees.
	 */
	private float OneEightyOverPi = 57.29577957855f;

	private SCR_ORIENTATION CalculateOrientation(float values[]) {
		SCR_ORIENTATION retObj;

		// all values are measured in m/s^2
		float x, y, z;
		if (isTabletVersion) {
			// Tablet: the x and y axes are swapped
			x = -values[1];
			y = -values[0];
		} else {
			// Phone
			x = -values[0];
			y = -values[1];
		}

		z = -values[2];

		// This is the squared length, with no square root. The test below passes when the x-y part
		// is at least z/sqrt(8), about 0.354 of z, so a tilt of less than about 19.5 degrees from
		// flat gives UNKNOWN.
		float modXY = x * x + y * y;

		// the expression "8.0f * modXY >= z * z" means basically that
		// "z cannot be greater than the component of x and y", can cater for:
		// 1. laying object flat on a surface (x,y,z = 0,0,9.X)
		// 2. rotating object such that the axis system is not aligned with
		// gravity
		if (8.0f * modXY >= z * z) {
			float roll = (float) Math.atan2(-y, x) * OneEightyOverPi;

			// normalize the rotation into 0 .. 359 degrees
			int rotation = 90 - Math.round(roll);
			while (rotation < 0)
				rotation += 360;
			rotation %= 360;
			//
			// Landscape when rotation lies between 220 and 300 degrees
			//
			if (rotation < 300 && rotation > 220) {
				retObj = SCR_ORIENTATION.LANDSCAPE;
			} else {
				retObj = SCR_ORIENTATION.PORTRAIT;
			}
		} else {
			retObj = SCR_ORIENTATION.UNKNOWN;
		}
		return retObj;
	}

	public boolean IsEnabled() {
		return isEnabled;
	}

	public synchronized void Disable() {
		if (!isEnabled) {
			return;
		} else {
			sensorManager.unregisterListener(evtListener);
			isEnabled = false;

			if (debugMode) {
				TDFutureLog.i(LOG_TAG, "Unregister Receiver");
			}
		}

	}

	/**
	 * The isEnabled check makes repeated calls do nothing.
	 */
	public synchronized void Enable() {
		if (isEnabled) {
			return;
		} else {
			// Without an accelerometer the listener stays disabled and IsEnabled keeps returning
			// false.
			if (inputSensor == null) {
				TDFutureLog.i(LOG_TAG, "Sensor is not supported on this device");
				return;
			}

			// Get the current startup orientation
			if (displayObj.getOrientation() == 1) {
				orientation = SCR_ORIENTATION.LANDSCAPE;
				TDFutureLog.i(LOG_TAG, "Start Orientation is landscape");
			} else {
				orientation = SCR_ORIENTATION.PORTRAIT;
				TDFutureLog.i(LOG_TAG, "Start Orientation is portrait");
			}

			// Register the listener
			sensorManager.registerListener(evtListener, inputSensor, SensorManager.SENSOR_DELAY_NORMAL);
			isEnabled = true;
			if (debugMode) {
				TDFutureLog.i(hostContext.toString(), "Register Receiver, Width=" + displayObj.getWidth() + ",Height="
						+ displayObj.getHeight() + ", Orientation=" + orientation);
			}
		}

	}

	/**
	 * sensorManager is null afterwards, so Enable must not be called after Dispose.
	 */
	public void Dispose() {
		Disable();
		sensorManager = null;
		if (debugMode) {
			TDFutureLog.i("ScreenOrientationChangeListener", "Object has been free");
		}
	}

	public SCR_ORIENTATION GetScreenOrientation() {
		return orientation;
	}

	public void SetDebugMode(boolean iEnable) {
		debugMode = iEnable;
	}

}
