/*
 * Wraps an achartengine view so screen code can drive a real-time high/low/open/close chart
 * without casting the chart itself. Most methods forward to the chart only when it is an
 * RTHiLoOpenCloseLastChart and otherwise return 0, null or {0, 0}, or do nothing. The focused and
 * lostFocused methods turn a touch position into a snapped time and OHLC text and publish them
 * through static fields on TDFutureApplication. The isPanedOrZoomed flag links repaint to
 * repaintIfNotPanedOrZoomed.
 */
package cc.mango.android.chart;

import android.content.Context;
import android.util.AttributeSet;

import cc.mango.android.chartutil.ExtraChartFactory;
import cc.mango.android.chartutil.RangeTimeSeries;
import cc.quarovo.tdfutures.TDFutureApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class RTChartView extends GraphicalView {
	/**
	 * Cleared on every repaint; repaintIfNotPanedOrZoomed repaints only while it is false.
	 */
	private boolean isPanedOrZoomed = false;

	public RTChartView(Context context) {
		super(context);
	}

	public RTChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RTChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RTChartView(Context context, AbstractChart chart) {
		super(context, chart);
	}

	/**
	 * Gives access to the Y-Axis range properties
	 * 
	 * @return Y-Axis lower bound range value
	 */
	public double getYAxisMin() {
		// Returns 0 for any other chart type, so a caller cannot tell an absent range from a real
		// zero minimum.
		if (mChart != null && mChart instanceof RTHiLoOpenCloseLastChart) {
			return ((RTHiLoOpenCloseLastChart) mChart).getYAxisMin();
		}
		return 0;
	}

	/**
	 * Gives access to the Y-Axis range properties
	 * 
	 * @return Y-Axis upper bound range value
	 */
	public double getYAxisMax() {
		if (mChart != null && mChart instanceof RTHiLoOpenCloseLastChart) {
			return ((RTHiLoOpenCloseLastChart) mChart).getYAxisMax();
		}
		return 0;
	}

	/**
	 * Passes state through unchanged; its meaning is defined by the chart.
	 */
	public void setBoundLineFocusOn(int state) {
		if (mChart != null && mChart instanceof RTHiLoOpenCloseLastChart) {
			((RTHiLoOpenCloseLastChart) mChart).setBoundLineFocusOn(state);
		}
		
	}
	
	public void setUpperBoundDisplayName(String str) {
		if (mChart != null && mChart instanceof RTHiLoOpenCloseLastChart) {
			((RTHiLoOpenCloseLastChart) mChart).setUpperBoundDisplayString(str);
		}
	}
	
	public void setLowerBoundDisplayName(String str) {
		if (mChart != null && mChart instanceof RTHiLoOpenCloseLastChart) {
			((RTHiLoOpenCloseLastChart) mChart).setLowerBoundDisplayString(str);
		}
	}

	/**
	 * Converts screen pixels to data coordinates for the given scale; non-XY or absent charts give
	 * {0, 0}.
	 */
	public double[] toRealPoint(float x, float y, int scale) {
		if (mChart != null) {
			if (mChart instanceof XYChart)
				return ((XYChart) mChart).toRealPoint(x, y, scale);
			else
				return new double[] {0, 0};
		} else {
			return new double[] {0, 0};
		}
	}

	public double[] toRealPoint(float x, float y) {
		if (mChart != null) {
			if (mChart instanceof XYChart)
				return ((XYChart) mChart).toRealPoint(x, y);
			else
				return new double[] {0, 0};
		} else {
			return new double[] {0, 0};
		}
	}
	
    public void setUpperBoundValueLineVisible(boolean bVisible) {
        // No null check is needed because instanceof is false for null, so this and the setters
        // below do nothing when no chart is attached.
        if (mChart instanceof RTHiLoOpenCloseLastChart) {
            ((RTHiLoOpenCloseLastChart) mChart).setUpperBoundValueLineVisible(bVisible);
        }
    }

    public void setLowerBoundValueLineVisible(boolean bVisible) {
        if (mChart instanceof RTHiLoOpenCloseLastChart) {
            ((RTHiLoOpenCloseLastChart) mChart).setLowerBoundValueLineVisible(bVisible);
        }
    }

    public void setTargetValueLineVisible(boolean bVisible) {
        if (mChart instanceof RTHiLoOpenCloseLastChart) {
            ((RTHiLoOpenCloseLastChart) mChart).setTargetValueLineVisible(bVisible);
        }
    }
    
    /**
     * The meaning of xy is left to the chart; this method only forwards the array reference.
     */
    public void setUpperBoundValueinXY(double[] xy) { 
        if (mChart instanceof RTHiLoOpenCloseLastChart) {
        	((RTHiLoOpenCloseLastChart) mChart).setUpperBoundValueinXY(xy); 
        }
    }
    public void setLowerBoundValueinXY(double[] xy) { 
        if (mChart instanceof RTHiLoOpenCloseLastChart) {
        	((RTHiLoOpenCloseLastChart) mChart).setLowerBoundValueinXY(xy); 
        }
    }
    public void setTargetValueinXY(double[] xy) { 
        if (mChart instanceof RTHiLoOpenCloseLastChart) {
        	((RTHiLoOpenCloseLastChart) mChart).setTargetValueinXY(xy); 
        }
    }    
    
    public void clearUpperBoundValueinXY() {
        if (mChart instanceof RTHiLoOpenCloseLastChart) {
            ((RTHiLoOpenCloseLastChart) mChart).clearUpperBoundValueinXY();
        }
    }
    
    public void clearLowerBoundValueinXY() {
        if (mChart instanceof RTHiLoOpenCloseLastChart) {
            ((RTHiLoOpenCloseLastChart) mChart).clearLowerBoundValueinXY();
        }
    }
    
    public void clearTargetValueinXY() {
        if (mChart instanceof RTHiLoOpenCloseLastChart) {
            ((RTHiLoOpenCloseLastChart) mChart).clearTargetValueinXY();
        }
    }
    
	@Override
	public void repaint() {
		// The flag is cleared before the inherited repaint, so any later repaintIfNotPanedOrZoomed
		// call will repaint again.
		isPanedOrZoomed = false;
		super.repaint();
	}
	public void repaintIfNotPanedOrZoomed() {
		if (!isPanedOrZoomed)
			this.repaint();
	}
	public void clearRect() {
		// Drops the view's inherited mRect reference.
		mRect = null;
	}

	/**
	 * Return current chart DataSet
	 * ClassType: XYMultiSeriesDataset
	 */
	public XYMultipleSeriesDataset GetChartDataSet() {
		if (mChart != null && mChart instanceof RTHiLoOpenCloseLastChart) 
			return ((RTHiLoOpenCloseLastChart) mChart).getDataset();
		else
		return null;
	}
	/**
	 * Return current chart Renderer
	 * 	Class Type: XYMultiSeriesRenderer
	 */
	
	public XYMultipleSeriesRenderer GetChartRenderer() {
		if (mChart != null && mChart instanceof RTHiLoOpenCloseLastChart) 
			return ((RTHiLoOpenCloseLastChart) mChart).getRenderer();
		else
			return null;
	}

	/**
	 * Returns the item count for the given dataset index.
	 * 
	 * @param seriesIndex
	 * @return the item count
	 */
	public int GetChartDataCount(int seriesIndex) {
		// Stays 0 when the chart has the wrong type, has no dataset, or the dataset returns a null
		// series.
		int dataCount = 0;
		if (mChart != null && mChart instanceof RTHiLoOpenCloseLastChart) {
			XYMultipleSeriesDataset mDataSet = ((RTHiLoOpenCloseLastChart) mChart).getDataset();
			if (mDataSet != null) {
				XYSeries dataItem = mDataSet.getSeriesAt(seriesIndex);
				if (dataItem != null) {
					dataCount = dataItem.getItemCount();
				}
			}
		}
		
		return dataCount;
	}
	
	/**
	 *  Default SeriesIndex =0	
	 * @return the item count of the first series
	 */
	public int GetChartDataCount(){
		// Shorthand for series index 0.
		return GetChartDataCount(0);
	}
	
	
 public void SetChartDataList(List downloadedData){
    	
    	// Stores the caller's list reference in the chart's downloadedList field.
    	if(mChart!=null && mChart instanceof RTHiLoOpenCloseLastChart){
    		((RTHiLoOpenCloseLastChart) mChart).downloadedList = downloadedData;
    	}
    }
    	
    //Get Download data  
    public List GetChartDataList(){
    	
    	if(mChart!=null && mChart instanceof RTHiLoOpenCloseLastChart)
    	{
    		
    		// Returns the list last set through SetChartDataList or directly on the chart, or null
    		// for another chart type.
    		return ((RTHiLoOpenCloseLastChart) mChart).downloadedList;
    	}
    
    	else 		    	
    		return null;
		
    }
	
	/**
	 * Return current chart series
	 * 	Class Type: XYSeries
	 */
	
	public XYSeries GetChartDataSeries(RTHiLoOpenCloseLastChart.SeriesID seriesID) {
		// SeriesID.getValue supplies the dataset index, so the enum order must match the order in
		// which series were added.
		XYMultipleSeriesDataset mDataSet = GetChartDataSet();
		if (mDataSet != null) {
			return mDataSet.getSeriesAt(seriesID.getValue());
		}
		return null;
	}
	
	public void PanZoomEnabled(boolean fPanEnabled) {
		
		// A null renderer, meaning the chart is not the RT type, leaves the settings unchanged.
		XYMultipleSeriesRenderer mRD = GetChartRenderer(); 
		if (mRD != null) {
			if(fPanEnabled)
			{
			mRD.setPanEnabled(true);
			// The two-argument call runs after the one-argument call, so X follows the flag while
			// Y panning is always turned off; zoom below is set the same way.
			mRD.setPanEnabled(true, false);
			mRD.setZoomEnabled(true);
			mRD.setZoomEnabled(true,false);
			mRD.setExternalZoomEnabled(true);
			}
			else
			{
			mRD.setPanEnabled(false);
			mRD.setPanEnabled(false, false);
			mRD.setZoomEnabled(false);
			mRD.setZoomEnabled(false,false);
			mRD.setExternalZoomEnabled(false);			
			}
			
		}
	}
	
	public void lostFocused(){
		// Only the flag and X value are reset; the Y value and detail string keep their last
		// contents.
		TDFutureApplication.isChartModeShowDetails = false;
		TDFutureApplication.ChartModeShowDetailsXValue = 0;
	}

	/*
	 * The formatted OHLC data at the touched point is published via TDFutureApplication:
     * 	public static double ChartModeShowDetailsXValue;
    	public static double ChartModeShowDetailsYValue;
        public static String ChartModeShowDetailsString;
	 */
	
	public void focused(float newX, float newY) {
		// Formats in the device's default time zone, and the pattern shows only hours and minutes.
		final SimpleDateFormat sdfHHmmss = new SimpleDateFormat("HH:mm");
		String str = "";
		double y = 0;
		if (mChart != null && mChart instanceof RTHiLoOpenCloseLastChart)
		{
			double xy[] = ((XYChart) mChart).toRealPoint(newX, newY);
			
			// Snap to the nearest minute
			double xc = Math.round((double)xy[0] / (double)60000) * (double)60000;
			
			XYMultipleSeriesDataset mDataSet = GetChartDataSet();
					
			RangeTimeSeries seriest = (RangeTimeSeries) RTHiLoOpenCloseLastChart.GetSeriesAt(mDataSet, RTHiLoOpenCloseLastChart.SeriesID.HighLow);
			if (seriest != null) {

				// xcLong is only used to format the label; the series lookup and the published X
				// value use the unshifted xc.
				long xcLong = Math.round((double)xc);
				if (TDFutureApplication.isTimeFollowLocale)
					xcLong += TimeZone.getDefault().getOffset(xcLong) - 28800000; // Add Local Offset Time
				if (TDFutureApplication.testSelfAdjustChartDataNonLinear)
					xcLong += ExtraChartFactory.FindMinuteSkippedByChartTime(new Date(xcLong));
				
				str = sdfHHmmss.format(new Date(xcLong));
				// The lookup needs the exact snapped key, so a touch between data minutes yields a
				// negative index and only the time text is published, with Y left at 0.
				int i = seriest.getIndexForKey(xc);
				if (i >= 0) {
					// This series keeps each range as two Y entries: index i holds the low and i+1
					// the high.
					double yl = ((RangeTimeSeries)seriest).getY(i);
					double yh = ((RangeTimeSeries)seriest).getY(i+1);
					seriest = (RangeTimeSeries) RTHiLoOpenCloseLastChart.GetSeriesAt(mDataSet, RTHiLoOpenCloseLastChart.SeriesID.OpenClose);
					// In OpenClose the open is at i+1 and the close at i.
					double yo = seriest.getY(i+1);
					double yc = seriest.getY(i);
					// A close of -99999.0 marks the bar as absent from OpenClose, so the CloseOpen
					// series is read with the order reversed.
					if (yc == -99999.0) {
						seriest = (RangeTimeSeries) RTHiLoOpenCloseLastChart.GetSeriesAt(mDataSet, RTHiLoOpenCloseLastChart.SeriesID.CloseOpen);
						yo = seriest.getY(i);
						yc = seriest.getY(i+1);
					}
					// Prices are cast to int, which truncates any fraction, for example 21034.8
					// shows as 21034.
					str = "Time:" + str + ",   O:" + (int)yo + ", H:" + (int)yh + ", L:" + (int)yl + ", C:" + (int)yc;
					if (yc == -99999.0) {
						// If the close is still -99999.0, every "-99999" in the text is blanked so
						// the sentinel is not shown.
						str = str.replaceAll(String.valueOf(-99999), "     ");
					}
					y = yc;
				}
			}
			
			// The static fields are written only when the chart is the RT type; for other charts
			// the previous values stay in place.
			TDFutureApplication.ChartModeShowDetailsXValue = xc; 
			TDFutureApplication.ChartModeShowDetailsYValue = y;
			TDFutureApplication.ChartModeShowDetailsString = str;
		 }
		 
	}


	@Override
	public boolean performClick() {
		return super.performClick();
	}

}
