// Stands in for org.achartengine.chart.PointStyle (achartengine, not served here): the marker
// style of a series' points; ChartViewFactory names only POINT, a single-pixel dot.
package org.achartengine.chart;

public enum PointStyle {
    POINT
}
