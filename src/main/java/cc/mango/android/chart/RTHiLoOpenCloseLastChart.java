/*
 * Draws a real-time price chart on top of the achartengine combined XY chart. It replaces the base
 * axis labelling with minute-rounded time labels on X and three value labels on Y. It also adds a
 * detail crosshair and horizontal upper-bound, lower-bound and target lines. The label overrides
 * run during the base draw pass and record pixel positions in fields: the crosshair endpoints, the
 * visible X range and the horizontal line extent. draw then calls drawFocused and the three
 * bound-line methods, which read those fields, so the overlays are only placed correctly after
 * super.draw has run in the same pass. Static flags and values on TDFutureApplication control
 * time-zone shifting, skipped-minute adjustment and detail mode.
 */
package cc.mango.android.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import cc.mango.android.chartutil.ExtraChartFactory;
import cc.quarovo.tdfutures.Common.TDFutureAppConstant;
import cc.quarovo.tdfutures.TDFutureApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.achartengine.chart.CombinedXYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class RTHiLoOpenCloseLastChart extends CombinedXYChart {
	
	List downloadedList = null;
	/**
	 * Pixel endpoints of the vertical detail line, written by drawXLabels and read by drawFocused;
	 * xLableLineLeft is the plot's left edge and anchors the detail box.
	 */
	private int xLableLineLeft;
	private float xLableLineYStart;
	private float xLableLineXStart;
	private float xLableLineYStop;
	private float xLableLineXStop;
	
	/**
	 * X range seen by the latest drawXLabels call, kept so drawFocused can test whether the detail
	 * X value is visible without recomputing the axis.
	 */
	private double xLableLineXMin,xLableLinexMax;
	
	/**
	 * Pixel endpoints of the horizontal detail line, written by drawYLabels from the detail Y
	 * value on scale 0.
	 */
	private float yLableLineYStart;
	private float yLableLineXStart;
	private float yLableLineYStop;
	private float yLableLineXStop;
	
	/**
	 * Horizontal span used by every bound line; drawYLabels sets start to the right edge and stop
	 * to the left edge on each pass, so both stay 0 until the first label pass.
	 */
	private float horizontalLineXStop;
	private float horizontalLineXStart;
	
	/**
	 * A bound line is drawn only when its flag is true and its matching point array is non-null.
	 */
	private boolean  isDisplayUpperBoundValueLine = false;
	private boolean  isDisplayLowerBoundValueLine = false;
	private boolean  isDisplayTargetValueLine = false;
  /**
   * Compared with the TDFutureApplication focus constants; only the bound whose constant matches
   * gets a coloured label box, and the others get a white one.
   */
  private int boundLineFocusOn = 0;
	
  private String upperBoundDisplayString;
  private String lowerBoundDisplayString;

	/**
	 * Points in data space (x, y) that are passed to toScreenPoint; only the resulting y pixel is
	 * used, and null hides the line.
	 */
	private double[] upperBoundValueinXY;
	private double[] lowerBoundValueinXY;
	private double[] targetValueinXY;
	
  public int getBoundLineFocusOn() {
    return boundLineFocusOn;
  }

  public void setBoundLineFocusOn(int boundLineFocusOn) {
    this.boundLineFocusOn = boundLineFocusOn;
  }

  public String getUpperBoundDisplayString() {
    return upperBoundDisplayString;
  }

  public void setUpperBoundDisplayString(String upperBoundDisplayString) {
    this.upperBoundDisplayString = upperBoundDisplayString;
  }

  public String getLowerBoundDisplayString() {
    return lowerBoundDisplayString;
  }

  public void setLowerBoundDisplayString(String lowerBoundDisplayString) {
    this.lowerBoundDisplayString = lowerBoundDisplayString;
  }

  /**
     * Builds a new combined XY chart instance.
     * 
     * @param dataset the multiple series dataset
     * @param renderer the multiple series renderer
     * @param types the types for each chart
     */
    public RTHiLoOpenCloseLastChart(XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String[] types,List list) {
       
        // Keeps the caller's list reference as given; the base constructor receives the dataset,
        // renderer and one chart type per sub-chart.
        super(dataset,renderer,types);
        downloadedList = list;
        
    }
    public void setUpperBoundValueLineVisible(boolean b) {
      isDisplayUpperBoundValueLine = b;
    }
    public void setLowerBoundValueLineVisible(boolean b) {
      isDisplayLowerBoundValueLine = b;
    }
    public void setTargetValueLineVisible(boolean b) {
      isDisplayTargetValueLine = b;
    }
    
    public void setUpperBoundValueinXY(double[] xy) {
      upperBoundValueinXY = xy;
    }
    public void setLowerBoundValueinXY(double[] xy) {
      lowerBoundValueinXY = xy;
    }
    public void setTargetValueinXY(double[] xy) {
      targetValueinXY = xy;
    }
    public void clearUpperBoundValueinXY() {
      upperBoundValueinXY = null;
    }
    public void clearLowerBoundValueinXY() {
      lowerBoundValueinXY = null;
    }
    public void clearTargetValueinXY() {
      targetValueinXY = null;
    }
    
    public double[] getUpperBoundValueinXY() {
      return upperBoundValueinXY; 
    }
    public double[] getLowerBoundValueinXY() {
      return lowerBoundValueinXY; 
    }
    public double[] getTargetValueinXY() {
      return targetValueinXY; 
    }
    public double  getYAxisMin() {
      return (double)mRenderer.getYAxisMin();
    }
    public double  getYAxisMax() {
      return (double)mRenderer.getYAxisMax();
    }
    
    /**
     * GetSeriesAt uses each value directly as the dataset index, so each value has to equal that
     * series' position in the dataset; isShow false makes the lookup return null.
     */
    public enum SeriesID {
      HighLow ( 0,true),
      OpenClose ( 1,true ),
      CloseOpen ( 2,true ),
      LastPrice ( 3,true ),
      BolingerLB ( 4,true),
      BolingerMB ( 5,true),
      BolingerUB ( 6,true),
      MovingAverageL1 ( 7,true),
      MovingAverageL2 ( 8,true),
      MovingAverageL3 ( 9,true),
      Unknown (-1,false),
      ;
       
      private int value;
      private boolean isShow;
      private SeriesID ( int value,boolean isShow ) {
          this.value = value;
          this.isShow = isShow;
      }
      
      public int  getValue() {
        return value;
      }
      
      public boolean  getIsShow() {
        return isShow;
      }
    }
        
    /**
     * Returns null in three cases: an id whose isShow is false (only Unknown here), a negative
     * index, or any exception from getSeriesAt such as an index past the last series. For example,
     * LastPrice reads series 3.
     */
    public static  XYSeries  GetSeriesAt( XYMultipleSeriesDataset dataset, SeriesID seriesID )
    {
        if ( !seriesID.getIsShow() ) {
          return null;
        }
        
        try {
          int nIndex = seriesID.getValue();
          
          if ( nIndex >= 0 )
              return dataset.getSeriesAt( nIndex );
        }
        catch( Exception excpt ) {
          return null;
          
        } 
         
        return null;
    }
    
    /**
     * mCharts holds the base chart's sub-charts in the order of the types array; an index at or
     * beyond its length is ignored silently.
     */
    public void  setBarSpacing ( int nchartIndex, double spacing ) {
        if ( mCharts == null || mCharts.length <= nchartIndex ) {
            return;
        }
       
        mCharts[nchartIndex].getRenderer().setBarSpacing( spacing );
    }
    
    
    /**
     * Draws custom text labels, and with the custom text grid enabled, a full-height vertical line
     * per label coloured from ColorChartBreakArray.
     */
    protected void drawXTextLabels(Double[] xTextLabelLocations, Canvas canvas, Paint paint,
            boolean showLabels, int left, int top, int bottom, double xPixelsPerUnit, double minX,
            double maxX) {
        
        boolean showCustomTextGrid = mRenderer.isShowCustomTextGrid();

        if (showLabels) {
            if (xTextLabelLocations != null && xTextLabelLocations.length > 0) {

                paint.setColor(mRenderer.getXLabelsColor());

                // The colour index advances for every location, including ones outside minX..maxX,
                // and stops at the last colour; with 3 colours and 5 locations the indices are 0,
                // 1, 2, 2, 2.
                int breakPointColorIndex = 0; 
                // Sorts the caller's array in place so break colours are handed out in ascending x
                // order.
                Arrays.sort(xTextLabelLocations);
                
                for (int i = 0; i < xTextLabelLocations.length; i++) {
                    Double location = xTextLabelLocations[i];
                    
                    if (minX <= location && location <= maxX) {
                        if (showLabels) {
                            float xLabel = (float)(left + xPixelsPerUnit * (location - minX));
                           
                            paint.setColor(mRenderer.getXLabelsColor());
                            // The tick runs one third of the label text size below the plot
                            // bottom, and the text baseline sits at four thirds of that size.
                            canvas.drawLine(xLabel, bottom, xLabel, bottom + mRenderer.getLabelsTextSize() / 3, paint);
                            drawText(canvas, mRenderer.getXTextLabel(location), xLabel,
                                    bottom + mRenderer.getLabelsTextSize() * 4 / 3, paint,
                                    mRenderer.getXLabelsAngle());
                            if ( showCustomTextGrid )  {
                              
                                paint.setColor(TDFutureAppConstant.ColorChartBreakArray[breakPointColorIndex]);
                              
                              float oldTextSize = paint.getTextSize();
                              paint.setTextSize( 20 );
                              canvas.drawLine(xLabel,  (float)bottom,  xLabel,  (float)top, paint );
                              paint.setTextSize( oldTextSize );
                            }
                           
                        }
                    }
                    
                    if ( breakPointColorIndex < TDFutureAppConstant.ColorChartBreakArray.length -1 ) {
                         breakPointColorIndex++;
                    }
                }
            }
        } 
       
    }
    
    /**
     * Draws a chart's background.
     * 
     * @param renderer the renderer providing the background color
     * @param canvas the canvas to paint to
     * @param x the left side of the background
     * @param y the top side of the background
     * @param width the width of the background
     * @param height the height of the background
     * @param paint the paint to be used for drawing
     * @param newColor whether to use the given color instead of the renderer's
     * @param color the color used when newColor is set
     */
    protected void drawBackground(DefaultRenderer renderer, Canvas canvas, int x,
            int y, int width, int height, Paint paint, boolean newColor, int color) {
        // Passing newColor forces a fill even when the renderer has background colouring turned
        // off.
        if ( !(renderer.isApplyBackgroundColor() || newColor ) ) {
            return;
        }
        
        if ( newColor ) {
          paint.setColor(color);
        }
        else {
          paint.setColor(renderer.getBackgroundColor());
        }
        
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }
    
    /**
     * Each X label is a millisecond timestamp; its pixel position comes from the unshifted value,
     * and only the printed time is shifted afterwards.
     */
    protected void drawXLabels(List<Double> xLabels, Double[] xTextLabelLocations, Canvas canvas,
            Paint paint, int left, int top, int bottom, double xPixelsPerUnit, double minX,
            double maxX) {
        int length = xLabels.size();
        boolean showLabels = mRenderer.isShowLabels();
        boolean showGridY = mRenderer.isShowGridY();
        long maxSkippedByChartTime = 0;
        // SimpleDateFormat formats in the device's default time zone.
        SimpleDateFormat dateformatHHmm = new SimpleDateFormat("HH:mm");

        if (length > 0) {
            
            for (int i = 0; i < length; i++) {

                // The label value is rounded to whole milliseconds before both the pixel mapping
                // and the time shift.
                long xLabel = Math.round(xLabels.get(i));
                
                float xLabelLocation = (float)(left + xPixelsPerUnit * (xLabel - minX));
                
               
                // With the device at UTC+9 the shift is +1 hour; with the device at UTC+8 it is
                // zero.
                if ( TDFutureApplication.isTimeFollowLocale ) {
                    // shift the label by the local offset relative to UTC+8
                    xLabel += TimeZone.getDefault().getOffset(xLabel) - 8 * 3600 * 1000L;
                } 
                
                if (showLabels) {
                    paint.setColor(mRenderer.getXLabelsColor());
                    canvas.drawLine(xLabelLocation, bottom, xLabelLocation, bottom + mRenderer.getLabelsTextSize()/3,
                            paint);
                    
                    // The skipped-minute amount is tracked as a running maximum, so the added
                    // offset never decreases from one label to the next; it only applies while
                    // labels are shown.
                    if ( TDFutureApplication.testSelfAdjustChartDataNonLinear ) {
                       long  extraMiliSecSkippedByChartTime = ExtraChartFactory.FindMinuteSkippedByChartTime(new Date(xLabel));
                       
                       if ( extraMiliSecSkippedByChartTime > maxSkippedByChartTime ) {
                         maxSkippedByChartTime = extraMiliSecSkippedByChartTime;
                       }
                       xLabel += maxSkippedByChartTime;
                    }
                    
                    String formattedTimeText = dateformatHHmm.format(new Date(xLabel));
                    
                    drawText(canvas, formattedTimeText, xLabelLocation,
                            bottom + mRenderer.getLabelsTextSize() * 4 / 3, paint, mRenderer
                                    .getXLabelsAngle());
                }
                // Grid lines use the unshifted pixel position, so they stay aligned with the data
                // whatever text is printed.
                if (showGridY) {
                    paint.setColor(mRenderer.getGridColor());
                    canvas.drawLine(xLabelLocation, bottom, xLabelLocation, top, paint);
                }
                
            }//-- for--
                  
        }
        // Text labels are always requested with showLabels true, so they ignore the renderer's
        // label setting.
        drawXTextLabels(xTextLabelLocations, canvas, paint, true, left, top, bottom, xPixelsPerUnit,
                minX, maxX);
        
        // In detail mode the X range is stored on every pass, and the vertical line from bottom to
        // top is recorded only when the detail X lies strictly inside that range.
        if ( TDFutureApplication.isChartModeShowDetails )
        {
          xLableLineXMin = minX;
          xLableLinexMax = maxX;
          
          if ( TDFutureApplication.ChartModeShowDetailsXValue > minX &&  TDFutureApplication.ChartModeShowDetailsXValue < maxX)
          {
              long xLabel = Math.round( TDFutureApplication.ChartModeShowDetailsXValue );
                       
             float xLabelLocation = (float)(left + xPixelsPerUnit * (xLabel - minX));
                  
             if ( TDFutureApplication.isTimeFollowLocale) {
                    xLabel += (TimeZone.getDefault().getOffset(xLabel) - 8 * 3600 * 1000L);
             }
                    
             if ( TDFutureApplication.testSelfAdjustChartDataNonLinear ) {
                       xLabel += ExtraChartFactory.FindMinuteSkippedByChartTime(new Date(xLabel));
             }
              
             xLableLineLeft = left;
             xLableLineXStart = xLabelLocation;
             xLableLineXStop = xLabelLocation;
             xLableLineYStart = bottom;
             xLableLineYStop = top;
          }
        }
    }

    /**
     * Returns the Y labels that will be drawn on the chart.
     * 
     * @param minY the minimum Y
     * @param maxY the maximum Y
     * @param scaleNumber the scale number
     * @return the Y labels
     */
    protected Map<Integer, List<Double>> getYLabels(double[] minY, double[] maxY,
            int scaleNumber) {
        // Builds three labels per scale: min + 5, the rounded midpoint and max - 5. For min 100
        // and max 201 these are 105, 151 (150.5 rounded) and 196. A scale whose max is not above
        // its min gets an empty list.
        Map<Integer, List<Double>> allLabels = new HashMap<Integer, List<Double>>();
        
        for (int index = 0; index < scaleNumber; index++) {
            List<Double> labels = new ArrayList<Double>( );
            
            if ( maxY[index] > minY[index] )
            {
                labels.add( (double)( minY [index]+5 ));
                labels.add((double)Math.round(  (maxY[index] + minY[index])/2 ));
                labels.add( (double)( maxY [index]-5 ));
            }
            
            allLabels.put(index, labels);
        }
        
        return allLabels;
    }
    
    /**
     * Returns the X labels that will be drawn on the chart.
     * 
     * @param minX the minimum X
     * @param maxX the maximum X
     * @param count the approximate number of labels to be created
     * @return the X labels
     */
    protected List<Double> getXLabels(double minX, double maxX, int count) {
        
        // Spreads count - 1 steps over the range minus two minutes, leaving one minute of margin
        // at each end. For minX 0, maxX 3,720,000 (62 minutes) and count 5, the step is 3,600,000
        // / 4 = 900,000 (15 minutes).
        double labelsStep = (maxX - minX - 120 * 1000.0) / (count - 1 );
        
        List<Double> xLabels = new ArrayList<Double>( );
        
        final double ONEMINUTE_MILLISEC = 60.0 * 1000.0;
        
        // The first label sits one minute after minX, rounded to a whole minute; with minX 0 it is
        // 60,000.
        if ( count > 0     //add first label
               && maxX >= minX) 
        {
            double firstxLabel =  minX + ONEMINUTE_MILLISEC;  
            double firstRoundedxLabel = Math.round( firstxLabel / (60 * 1000.0) ) * (60 * 1000L);
            
            double lastxLabel = firstxLabel;
            xLabels.add(firstRoundedxLabel);
            
            // Further labels are added only when the range extends more than one minute past the
            // first label.
            if (  maxX - ONEMINUTE_MILLISEC  >  firstxLabel )  
            { 
                double skipxLabel = firstxLabel;

                // Interior candidates are rounded to whole minutes and kept only if they are at
                // least a minute after the last kept label, which removes duplicates when the step
                // is under a minute. In the 62-minute example the candidates fall at 16, 31 and 46
                // minutes.
                for( int i = 1; i < count -1 ; i++) {
                    
                    skipxLabel +=  labelsStep;
                    
                    double   xLabel = Math.round( skipxLabel  /  (60*1000.0)  ) * (60*1000L);
                    
                    if (  xLabel >= lastxLabel +  ONEMINUTE_MILLISEC ) {
                        xLabels.add(xLabel);
                        lastxLabel = xLabel;
                    }
                }
                
                if (count > 1) 
                {
                    // The last label sits one minute before maxX, rounded, and is kept under the
                    // same one-minute spacing rule; in the example it is 61 minutes, so the labels
                    // are 1, 16, 31, 46 and 61.
                    double   lastLabel = Math.round(  (maxX - ONEMINUTE_MILLISEC ) / (60.0 * 1000.0)   ) * (60 * 1000L);
                    
                    if (  lastLabel >= lastxLabel + ONEMINUTE_MILLISEC )   {
                          xLabels.add(lastLabel);  
                    }
                }
                
            }
        }
    
        return xLabels;
    }
    
    /**
     * Returns the tick length in pixels, 4, negated for a left-aligned axis so the tick extends
     * left of the axis line instead of right.
     */
    private int  getLabelLinePos( Paint.Align labelPosition )
    {
        int nLablePos = 4;  
        
        if ( labelPosition == Paint.Align.LEFT )
            nLablePos = -nLablePos;
        
        return nLablePos;
    }
    
    
    /**
     * Draws the Y labels.
     * 
     * @param allYLabels the Y labels for each scale
     * @param canvas the canvas to paint to
     * @param paint the paint to be used for drawing
     * @param scaleNumber the number of scales
     * @param left the left side of the drawing area for labels
     * @param right the right side of the drawing area for labels
     * @param bottom the y value of the labels
     * @param yPixelsPerUnit the amount of pixels per one unit in the chart
     * @param minY the minimum value on the Y axis for each scale
     */
    protected void drawYLabels(Map<Integer, List<Double>> allYLabels, Canvas canvas, Paint paint, int scaleNumber,
            int left, int right, int bottom, double[] yPixelsPerUnit, double[] minY) {
    
        // Draws each scale's labels with a short tick and an optional grid line, then records the
        // detail line and the bound-line span for the later overlays.
        boolean showGridX = mRenderer.isShowGridX();
        boolean showLabels = mRenderer.isShowLabels();
        XYMultipleSeriesRenderer.Orientation orientation = mRenderer.getOrientation();
        
        for (int index = 0; index < scaleNumber; index++) {
            paint.setTextAlign(mRenderer.getYLabelsAlign(index));
            List<Double> yLabels = allYLabels.get(index);
            int length = yLabels.size();
            
            for (int i = 0; i < length; i++) {
                
                double yLabel = yLabels.get(i);
                Paint.Align axisAlign = mRenderer.getYAxisAlign(index);
                boolean textLabel = mRenderer.getYTextLabel(yLabel, index) != null;
                float  yLabelLocationY;
                // Maps a value to pixels upward from the plot bottom, with yPixelsPerUnit and minY
                // taken per scale.
                yLabelLocationY = (float)(bottom - yPixelsPerUnit[index] * (yLabel - minY[index]));
                // The int cast drops the fraction before formatting, so 150.5 is passed as 150.
                String label = getLabel( (int)yLabel );
                
                if (orientation == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) { 
                   
                    if (showLabels && !textLabel) {
                        paint.setColor(mRenderer.getYLabelsColor(index));
                        if ( axisAlign == Paint.Align.LEFT ) {
                                
                            canvas.drawLine( getLabelLinePos(axisAlign) + left, yLabelLocationY, left, yLabelLocationY, paint );
                            
                            // The last label, which is the highest (max - 5), is pinned at y = 18
                            // when it would sit less than 20 pixels from the top, which keeps its
                            // text on the canvas.
                            if(i==length-1 && yLabelLocationY<20){
                            	drawText(canvas, label, left, 18, paint, mRenderer.getYLabelsAngle());
                            }else{
                            	// Text is drawn 2 pixels above its tick so it does not sit on the
                            	// grid line.
                            	drawText(canvas, label, left, yLabelLocationY-2, paint, mRenderer.getYLabelsAngle()); 
                            }
                             
                        }
                        else {  
                            canvas.drawLine( right, yLabelLocationY, getLabelLinePos(axisAlign) + right, yLabelLocationY, paint );
                            
                            if(i==length-1 && yLabelLocationY<20){
                            	drawText(canvas, label, right, 18, paint, mRenderer.getYLabelsAngle());
                            }else{
                            	drawText(canvas, label, right, yLabelLocationY - 2, paint, mRenderer.getYLabelsAngle());
                            }
                        }
                    }
                    if ( showGridX )
                    {
                      paint.setColor(mRenderer.getGridColor());
                      canvas.drawLine(left, yLabelLocationY, right, yLabelLocationY, paint );
                    }
                } else if (orientation == XYMultipleSeriesRenderer.Orientation.VERTICAL) {
                   if (showLabels && !textLabel)
                   {
                       paint.setColor(mRenderer.getYLabelsColor(index));
                       
                       // In vertical orientation the tick and text are placed at the right edge,
                       // with the text 10 pixels further right.
                       canvas.drawLine( right - getLabelLinePos(axisAlign), yLabelLocationY, right, yLabelLocationY, paint  );
                       drawText(canvas, label, right + 10, yLabelLocationY - 2, paint,
                                mRenderer.getYLabelsAngle());
                   }
                   
                   if ( showGridX ) {
                     paint.setColor(mRenderer.getGridColor());
                     canvas.drawLine(right, yLabelLocationY, left, yLabelLocationY, paint );
                   }
                }

            }
            
        }
        
        // The horizontal detail line uses scale 0 only; orientation decides which edge is stored
        // as its start.
        if ( TDFutureApplication.isChartModeShowDetails )
        {
            float   yLabelLocation;
            yLabelLocation = (float)(bottom - yPixelsPerUnit[0] * (TDFutureApplication.ChartModeShowDetailsYValue - minY[0]));
            Paint.Align axisAlign = mRenderer.getYAxisAlign(0);
            
            if (orientation == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) { 
                yLableLineXStart = left;
                yLableLineYStart = yLabelLocation;
                yLableLineXStop = right;
                yLableLineYStop = yLabelLocation;  
            }
            else {
              yLableLineXStart = right;
              yLableLineYStart = yLabelLocation;
              yLableLineXStop = left;
              yLableLineYStop = yLabelLocation;  
            }
           
        }
        
        // These are recorded unconditionally because every bound line takes its x span from them.
        horizontalLineXStart = (float)right;
        horizontalLineXStop = (float)left;
       
    }
    /**
     * Draws the detail overlay when detail mode is on and the detail X fell inside the range of
     * the last drawXLabels call. It draws a blue box (310 by 50 pixels, offset 30 from the left
     * edge, at the plot top), then white vertical and horizontal lines, then the detail string in
     * two lines.
     */
    private void drawFocused( Canvas canvas, int x, int y, int width,
        int height, Paint paint) {
      if (TDFutureApplication.isChartModeShowDetails ) {
        if ( TDFutureApplication.ChartModeShowDetailsXValue > xLableLineXMin &&  TDFutureApplication.ChartModeShowDetailsXValue < xLableLinexMax ) {
          paint.setColor(Color.BLUE);
          canvas.drawRect(new RectF(xLableLineLeft +30,xLableLineYStop,xLableLineLeft +340,xLableLineYStop+50), paint);
          
          paint.setColor(Color.WHITE); 
          canvas.drawLine(xLableLineXStart, xLableLineYStart, xLableLineXStop, xLableLineYStop, paint);
          
          
          SimpleDateFormat dateformatHHmm = new SimpleDateFormat("HH:mm");

          // Splitting on "H" removes that letter, so it is put back at the start of the second
          // line; a string with no "H" or more than one produces no text.
          String [] TimeString = TDFutureApplication.ChartModeShowDetailsString.split("H");
          
          if(TimeString!=null&&TimeString.length==2){
        	  paint.setTextSize(22);
			  drawText(canvas, TimeString[0], xLableLineLeft+170, xLableLineYStop+22, paint, mRenderer.getXLabelsAngle());
			  drawText(canvas, "H"+TimeString[1], xLableLineLeft+170, xLableLineYStop+46, paint, mRenderer.getXLabelsAngle());
			  
          }
          
          canvas.drawLine(yLableLineXStart, yLableLineYStart, yLableLineXStop, yLableLineYStop, paint);
        } 
      
      }
     
    }  
    
    /**
     * Converts the stored data point to screen coordinates and draws a green horizontal line
     * across the recorded span at its y. It then draws a rounded label box near the left edge,
     * sized from the text measured at size 50, with black text on it.
     */
    public void drawUpperBoundLine( Canvas canvas, int x, int y, int width,
        int height, Paint paint) {
        
      if ( ( upperBoundValueinXY != null ) && isDisplayUpperBoundValueLine ) {
        
        double[] linePointer = toScreenPoint( upperBoundValueinXY );
      
       
        float line_coordiate_start_x = horizontalLineXStart;  
        float line_coordiate_start_y = (float)linePointer[1];
        float line_coordiate_stop_x = horizontalLineXStop;  
        float line_coordiate_stop_y = (float)linePointer[1]; 
        paint.setColor(Color.rgb(0x2E, 0xAE, 0x33));
        canvas.drawLine( line_coordiate_start_x, line_coordiate_start_y, line_coordiate_stop_x, line_coordiate_stop_y, paint);
        
        paint.setTextSize(50);
        Rect bound = new Rect();
        String strLog =  upperBoundDisplayString;
        paint.getTextBounds(strLog, 0, strLog.length(), bound);
        int text_width = bound.width();
        int text_height = bound.height();
        if ( boundLineFocusOn == TDFutureApplication.BUY_SELL_ALERT_SELL_FOCUS_ON_UPPER_BOUND )
          paint.setColor(Color.rgb(0x2E, 0xAE, 0x33));
        else
         paint.setColor(Color.WHITE);
        // The box is text width + 29 wide and text height + 10 tall, centred on the line. With
        // left edge 50, text 100 by 36 and line y 400, it spans (51, 377) to (180, 423).
        RectF oval1=new RectF( line_coordiate_stop_x +1
            ,line_coordiate_start_y - text_height / 2 - 5
            ,line_coordiate_stop_x +30 + text_width
            ,line_coordiate_start_y + text_height / 2 +5);// 设置个新的长方形
        canvas.drawRoundRect(oval1, 20, 20, paint);//第二个参数是x半径，第三个参数是y半径
        
        
        paint.setTextSize(50);
        paint.setColor(Color.BLACK);
        canvas.drawText(strLog, line_coordiate_stop_x +15 + text_width / 2 ,line_coordiate_start_y + 20, paint);

      }
      
    }
    /**
     * Same layout as the upper-bound line, in red and with the lower-bound focus constant choosing
     * the box colour.
     */
    public void drawLowerBoundLine( Canvas canvas, int x, int y, int width,
        int height, Paint paint) {
        
      if ( ( lowerBoundValueinXY != null ) && isDisplayLowerBoundValueLine ) {
        
        double[] linePointer = toScreenPoint( lowerBoundValueinXY );
      
        float line_coordiate_start_x = horizontalLineXStart;  
        float line_coordiate_start_y = (float)linePointer[1];
        float line_coordiate_stop_x = horizontalLineXStop;  
        float line_coordiate_stop_y = (float)linePointer[1];
        paint.setColor(Color.rgb(0xD4, 0x26, 0x27));
        canvas.drawLine( line_coordiate_start_x, line_coordiate_start_y, line_coordiate_stop_x, line_coordiate_stop_y, paint);
        
        paint.setTextSize(50);
        Rect bound = new Rect();
        String strLog =  lowerBoundDisplayString;
        paint.getTextBounds(strLog, 0, strLog.length(), bound);
        int text_width = bound.width();
        int text_height = bound.height();
        if ( boundLineFocusOn == TDFutureApplication.BUY_SELL_ALERT_SELL_FOCUS_ON_LOWER_BOUND )
          paint.setColor(Color.rgb(0xD4, 0x26, 0x27));
        else
         paint.setColor(Color.WHITE);
        RectF oval1=new RectF( line_coordiate_stop_x +1
            ,line_coordiate_start_y - text_height / 2 - 5
            ,line_coordiate_stop_x +30 + text_width
            ,line_coordiate_start_y + text_height / 2 +5);// 设置个新的长方形
        canvas.drawRoundRect(oval1, 20, 20, paint);//第二个参数是x半径，第三个参数是y半径
       
        paint.setColor(Color.BLACK);
        canvas.drawText(strLog, line_coordiate_stop_x +15 + text_width / 2 ,line_coordiate_stop_y + 20, paint);

      }
      
    }
     
  /**
   * Only the line is drawn, in red across the recorded span; unlike the bounds, it has no label
   * box.
   */
  public void drawTargetValueLine( Canvas canvas, int x, int y, int width,
      int height, Paint paint) {
      
    if ( ( targetValueinXY != null ) && isDisplayTargetValueLine ) {
      
      double[] linePointer = toScreenPoint( targetValueinXY );
    
      float line_coordiate_start_x = horizontalLineXStart;  
      float line_coordiate_start_y = (float)linePointer[1];
      float line_coordiate_stop_x = horizontalLineXStop;  
      float line_coordiate_stop_y = (float)linePointer[1];
      paint.setColor(Color.RED);
      
      canvas.drawLine( line_coordiate_start_x, line_coordiate_start_y, line_coordiate_stop_x, line_coordiate_stop_y, paint);

    }
    
  } 

  /**
   * Runs the base draw first, because the label overrides called during it set the pixel fields
   * that drawFocused and the bound lines read.
   */
  public void draw(
      Canvas canvas, 
      int x, 
      int y,
      int width, 
      int height, 
      Paint paint) 
  {
      super.draw( canvas,  x, y, width, height, paint );
      
      drawFocused( canvas,  x, y, width, height, paint );
      
      // The detail overlay uses the caller's stroke width; only the bound and target lines use 10
      // pixels, and the old width is restored afterwards.
      float old_stroke_width =  paint.getStrokeWidth();   
      paint.setStrokeWidth(10f);   
      
      // The lines are drawn in this order, so a later line covers an earlier one where they
      // overlap.
      drawUpperBoundLine( canvas,  x,  y,  width,  height, paint);  
      drawLowerBoundLine( canvas,  x,  y,  width,  height, paint);  
      drawTargetValueLine( canvas,  x,  y,  width,  height, paint);
      
      paint.setStrokeWidth(old_stroke_width);   
     
  }
  
}
