/*
 * Lets the user pick the chart period from a radio group and stores each change through
 * setFastTradeChartPeriodByResID. onCreate checks the button whose resource id comes from
 * TDFutureApplication.rtChartPeriod, so the current period appears selected; the back button
 * leaves through SwitchBackActivity.
 */
package cc.quarovo.tdfutures.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.TDFutureApplication;

public class SettingsPeriodActivity extends Tempate_Activity implements 
	View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_period);
		findViewById(R.id.settings_periodBackBut).setOnClickListener(this);	
		
		RadioGroup aRG = (RadioGroup)findViewById(R.id.settings_period_group);
		aRG.setOnCheckedChangeListener(this);

		// The group listener is attached first, so checking this button fires onCheckedChanged,
		// which passes the same period back to setFastTradeChartPeriodByResID.
		int aChartPeriodRes = TDFutureApplication.rtChartPeriod.getResID();
		RadioButtonStateChange(aChartPeriodRes,true);
	}


	private void RadioButtonStateChange(int aRes, boolean aBoolean){
		RadioButton aRB = (RadioButton) findViewById(aRes);
		aRB.setChecked(aBoolean);
	}	
	
	public void onClick(View v){
		switch(v.getId()) {
			case R.id.settings_periodBackBut:
				SwitchBackActivity();															
				break;	
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup aRG, int aResID) {
		setFastTradeChartPeriodByResID(aResID);
	}
}
