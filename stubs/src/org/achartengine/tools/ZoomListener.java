// Stands in for org.achartengine.tools.ZoomListener (achartengine, not served here): told by
// GraphicalView after a pinch has changed the chart's X range, written from its implementers in
// BuySellIndexDetailActivity and BuySellAlertSetActivity.
package org.achartengine.tools;

public interface ZoomListener {
    void zoomApplied(ZoomEvent e);

    /** For a return to the unzoomed range; nothing in this replacement resets a zoom. */
    void zoomReset();
}
