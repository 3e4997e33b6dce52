/*
 * Supplies y labels and margins for a lower chart panel, shortening large values with K, M, B or T
 * suffixes and making at most three labels. getYLabels stores its list in the yLabels field and
 * returns that list on later calls.
 */
package cc.mango.android.chart;

import cc.quarovo.tdfutures.Activity.chart.NvChart;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class DownXYChart extends BaseXYChart {

	public DownXYChart(XYMultipleSeriesDataset dataset,XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	public DownXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, NvChart nvChart) {
		super(dataset, renderer,nvChart);
	}

	/**
	 * Each branch divides and rounds half up: 1,500,000 gives "2M", 999 gives "999", and 2.5e12
	 * becomes 2.5 after both divisions and so gives "3T".
	 */
	protected String getStringYLabel(double vol){
		int thousend = 1000 ;
		int million = thousend * thousend ; // 1,000,000
		int billion = thousend * million ; // 1,000,000,000
		long rounded ;

		if(vol/thousend >= billion){
			vol = vol / billion;
			rounded = Math.round(vol/thousend);
			return rounded + "T";
		}else if(vol >= billion){
			vol = vol / billion;
			rounded = Math.round(vol);
			return rounded + "B";
		}else if(vol >= million){
			vol = vol /million ;
			rounded = Math.round(vol);
			return rounded + "M";
		}else if (vol >= thousend){
			vol = vol / thousend;
			rounded = Math.round(vol);
			return rounded + "K"	;
		}else {
			rounded = Math.round(vol);
			return rounded+"" ;
		}
	}

	/**
	 * Calculate the Y label list
	 */
	@Override
	public List<String> getYLabels(double start,double end,int numLabels) {
		// Once a list is stored it is returned whatever the arguments are; the single-value case
		// below is returned without being stored.
		if (this.yLabels != null)
			return this.yLabels;

		List yLables = new ArrayList();

		if (isEqual(start, end)){			
			yLables.add("0") ;
			if(!isEqual(start, 0)){
				yLables.add(getStringYLabel(start));	
			}
			return yLables ;
		}
		// Reversed bounds are swapped, so 3,000,000 and 0 give "0", "2M" and "3M".
		if (start > end){
			double tmp = start ;
			start = end ;
			end = tmp  ;
		}

		// first y label is the minimum value
		// second y label is the average of min and max
		// third y label is the maximum value
		Double avg = (start + end)/2 ;
		// get the min, avg, max Ylabels
		yLables.add(getStringYLabel(start));			
		yLables.add(getStringYLabel(avg));
		yLables.add(getStringYLabel(end));

		this.yLabels = yLables;
		return this.yLabels;
	}

	@Override
	public void initSize(int width,int height){		
		// Margins are fractions of the view size: 500 by 260 gives left 50, right 20, top 37 and
		// bottom 20.
		leftWidth = width/10;
		rightWidth = (width/25);
		topHeight = (height/7);
		bottomHeight = (height/13);
	}

}
