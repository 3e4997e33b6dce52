// Stands in for org.achartengine.chart.ClickableArea (achartengine, not served here): the type
// XYChart.clickableAreasForPoints answers with. RTCandlestickChart only names it (it answers
// null), and nothing here looks areas up, so the type carries nothing.
package org.achartengine.chart;

public class ClickableArea {
}
