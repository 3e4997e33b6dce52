// Stands in for org.achartengine.tools.PanListener (achartengine, not served here): told by
// GraphicalView after a drag has moved the chart's X range, written from its implementers in
// BuySellIndexDetailActivity and BuySellAlertSetActivity.
package org.achartengine.tools;

public interface PanListener {
    void panApplied();
}
