/*
 * Forwards to a chart screen that each subclass supplies when the orientation response reports
 * landscape; other orientations do nothing.
 */
package cc.quarovo.tdfutures.Activity;

import cc.quarovo.tdfutures.Framework.UniqueItem.ScreenOrientationChangeListener;

public abstract class ChangePortraitAndLandscapeActivity extends Tempate_Activity
        implements ScreenOrientationChangeListener.IScreenOrientationChangeListener {
    @Override
    public void ScreenOrientation_Response(
            ScreenOrientationChangeListener.SCR_ORIENTATION val) {
        if (val==ScreenOrientationChangeListener.SCR_ORIENTATION.LANDSCAPE)
        {
            forwardToChartActivity();
        }
    }

    /**
     * ScreenOrientation_Response does not read the boolean result.
     */
    protected abstract boolean forwardToChartActivity();
}
