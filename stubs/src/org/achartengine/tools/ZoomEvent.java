// Stands in for org.achartengine.tools.ZoomEvent (achartengine, not served here): what
// GraphicalView hands ZoomListener.zoomApplied about one pinch step.
package org.achartengine.tools;

public class ZoomEvent {
    private final boolean mZoomIn;
    private final float mZoomRate;

    /** zoomRate: the old X span divided by the new one (above 1 when zooming in). */
    public ZoomEvent(boolean zoomIn, float zoomRate) {
        mZoomIn = zoomIn;
        mZoomRate = zoomRate;
    }

    public boolean isZoomIn() {
        return mZoomIn;
    }

    public float getZoomRate() {
        return mZoomRate;
    }
}
