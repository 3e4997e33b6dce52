package cc.quarovo.tdfutures.Activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cc.mango.android.chart.RTChartView;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.Model.IndexDetailInfo;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.widget.SwipeInterface;
import java.util.ArrayList;

public class BuySellIndexDetailActivity extends ChangePortraitAndLandscapeActivity 
	implements View.OnClickListener, FutureDataStore.TDDataStoreChangeListener, SPServerReply.IServer_Report, SwipeInterface {


	protected boolean isEditMode;

	/**
	 * Being static, the page index is shared by all instances of this activity and outlives any
	 * one of them.
	 */
	static private int flipperPage = 0;

	protected boolean isFastTradeMode;
	protected boolean isAlertSetMode;

	// ==== resource variables
	protected EditText quantityEdit;
	protected EditText priceEdit;
	protected EditText triggerEdit;
	protected Spinner conditionSpinner;
	protected TextView productLastPriceTV;
	private RTChartView realTimeView;
	private ViewFlipper flipper;

	private LinearLayout mLLTrigger;
	private ViewGroup softKeyboard;

	private boolean isAoTriggerSelect;
	protected boolean isAoCondType;
	protected int conditionalTradeType;

	// ==== default texts of the edit fields; they are cleared when the user starts typing,
	// so that the new input replaces them.
	private String editTextDefaultValueString;
	private String editTextDefaultQtyString;
	protected String editTextDefaultTriggerString;

	// ==== resource variables for Hi/Lo Column
	private boolean isShowingHiLow;
	private TextView highLabel, lowLabel, openLabel, prevCloseLabel, volLabel;

	private int lastSpinnerPos;

	private ArrayList<String> triggerSpinnerList;
	
	// ==== store the last index detail info, to update on hi/lo column if sender already sent a data
	private IndexDetailInfo lastReceivedInfo;

	/**
	 * This holds View.GONE or View.VISIBLE, set per page in fast trade mode.
	 */
	private int displayMainTable3InFastTrade;

	protected String kbTextClearString, kbTextOKString, kbTextDelString;


	protected void setAoModeButtonEnable(boolean isSet) 
	{

		// In fast trade or alert mode the price buttons are left as they are, so this call has no
		// effect there.
		if (isFastTradeMode || isAlertSetMode)
			return;
		View button;
		
		button = findViewById(R.id.buysellindex2_priceAdd);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_priceMinus);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid1);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid2);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid3);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid4);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid5);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask1);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask2);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask3);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask4);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask5);
		button.setEnabled(isSet);
		
		
		
		// ==== ANCHOR ORDER
		if (isEditMode && isAoCondType) 
		{
			priceEdit.setEnabled(isSet);

			// The price field shows the AO text whether the buttons are being enabled or disabled.
			priceEdit.setText(getString(R.string.AO));
			
			// get the other buttons only when this is available.
			try {
				button = findViewById(R.id.buysellindex2_bid6);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_bid7);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_bid8);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_bid9);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_bid10);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_ask6);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_ask7);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_ask8);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_ask9);
				button.setEnabled(isSet);
				
				button = findViewById(R.id.buysellindex2_ask10);
				button.setEnabled(isSet);
			} catch (Exception e) { }
		}
		
		button = findViewById(R.id.buysellindex2_bid11);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid12);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid13);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid14);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_bid15);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask11);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask12);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask13);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask14);
		button.setEnabled(isSet);
		
		button = findViewById(R.id.buysellindex2_ask15);
		button.setEnabled(isSet);
	}


	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

	}

	protected void moveCursorToEnd(View v) 
	{
		// The view must be an EditText, or the cast throws.
		EditText x = (EditText) v;
		String s = x.getText().toString();
		if (s != null) 
			x.setSelection(s.length());
	}

	/**
	 * share the animation codes to hide Keyboard and show Keyboard
	 * 
	 * @param visibility
	 * @return false if no need to update, return true if need to update
	 */

	boolean setSoftKeyboardVisibility(boolean visibility) 
	{
		// nothing to do if the keyboard is already in the requested state
		if (((softKeyboard.getVisibility() == View.VISIBLE) == visibility) == true) 
		{
			return false;
		}
		if (visibility == true) 
		{
			setLayoutAnim_show(softKeyboard, this);
		} 
		else 
		{
			setLayoutAnim_dismiss(softKeyboard, this);
			softKeyboard.setVisibility(View.GONE);
		}

		return true;
	}

	public void setLayoutAnim_dismiss(ViewGroup panel, Context context) 
	{

		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() 
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The keyboard is also set GONE as soon as the dismiss starts. This repeats it
				// once the fade ends.
				softKeyboard.setVisibility(View.GONE);

			}
		});
		set.addAnimation(animation);

		// The 0.25 delay is a fraction of the 500 ms fade, so each child starts 125 ms after the
		// previous one.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.25f);
		panel.setLayoutAnimation(controller);

	}


	public void setLayoutAnim_show(ViewGroup panel, Context context) 
	{
		panel.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() 
		{

			@Override
			public void onAnimationStart(Animation animation) 
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
			}
		});
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.25f);
		panel.setLayoutAnimation(controller);

	}

	void setupKeyboardHandler() 
	{

		class keyboardClickHandler implements View.OnClickListener
		{

			@Override
			public void onClick(View v) 
			{

				if (v instanceof Button) 
				{
					Button myBt = (Button) v;
					EditText curEditting = null;
					String defString = null;	// to record the defaults,  that we need to CLEAR to display

					if (priceEdit.isFocused()) 
					{
						curEditting = priceEdit;
						defString = editTextDefaultValueString;
					}
					else if (quantityEdit.isFocused()) 
					{
						curEditting = quantityEdit;
						defString = editTextDefaultQtyString;
					}
					else if (isShowConditionTrade() &&
							triggerEdit.isFocused()) 
					{
						curEditting = triggerEdit;
						defString = editTextDefaultTriggerString;
					}

					if (curEditting == null) 
						return;
					
					// we always need to move the Cursor to end
					moveCursorToEnd(curEditting);

					int selIdx = 0;

					String inputText = myBt.getText().toString();

					if (inputText.equals(kbTextOKString)) 
					{
						// special handling for price Edit only: the entered price becomes the chart target
						if (curEditting.equals(priceEdit)) 
						{
							String entry = curEditting.getEditableText().toString();
							if (entry == null)
								return;	// don't care

							int newVal;

							try {							
								// The price must parse as an int. A decimal such as "20000.5"
								// returns here, leaving the keyboard open and the field focused,
								// and the chart target unchanged.
								newVal = Integer.valueOf(entry);
							}
							catch (NumberFormatException e) {
								return;
							}
							// store this as the new target. bypassing the
							// reference
							double xy[] = new double[2];
							xy[0] = 0.0d;
							xy[1] = (double) newVal;
							realTimeView.setTargetValueinXY(xy);
							realTimeView.repaint();
						}

						 setSoftKeyboardVisibility(false);
						 
						curEditting.clearFocus();
						return;
					}

					if (inputText.equals(kbTextClearString)) 
					{
						// clean the current text to default
						curEditting.setText(defString);
						curEditting.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
						return;
					}

					// finally, if del, we have to do something different.
					if (inputText.equals(kbTextDelString))
					{
						if (curEditting.getText().toString().equals(defString))
							return; // don't process DEL when we are at the default,
						// cos we don't allow empty string

						// del
						selIdx = curEditting.getSelectionStart();

						if (selIdx > 0) 
						{
							// we can safely delete one char behind

							curEditting.getText().delete(selIdx - 1, selIdx);
						}
						else
							return;	// nothing we can do, we are at the beginning.

						// now check if we need to reset the contents

						if (curEditting.getText().toString().length() == 0) {
							curEditting.setText(defString);
							curEditting.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
						}

						return;
					}

					// check the current, whether it is the Default values. if so, we clear it
					// basically, set Value to empty string ""

					String editVal = curEditting.getText().toString();
					if (editVal == null) {
						return;
					}


					// check if we CAN input based on the existing strings
					if (editVal.equals(defString)) 
					{
						// reset to na, then insert to active
						curEditting.setText("");
						curEditting.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

						selIdx = 0;	// always insert at the beginning.

					} else {
						// check if the dot
						if (editVal.indexOf(".") >= 0 && inputText.equals(".")) 
						{
							// a dot already present
							return;	// if we refuse to even accept more input
						}
						// locate the current position of insertion
						selIdx = curEditting.getSelectionStart();
					}


					// discard the entry when the insertion point is past the length limit
					if (selIdx < 5) {
						// we can insert
						curEditting.getText().insert(selIdx, inputText); 
					}

					return;

				} // end if 
			}
		}


		keyboardClickHandler handler = new keyboardClickHandler();
		View mybt;

		mybt = findViewById(R.id.buysellindex2_keyboard_1);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_2);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_3);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_4);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_5);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_6);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_7);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_8);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_9);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_0);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_ok);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_X);
		mybt.setOnClickListener(handler);
		mybt = findViewById(R.id.buysellindex2_keyboard_dot);
		mybt.setOnClickListener(handler);
	}



	/**
	 * True for any text Float.parseFloat accepts, including surrounding spaces. Empty text fails.
	 */
	protected boolean checkInputValid(EditText editTextToCheck) 
	{
		boolean result = false;
		// ensure NO empty string
		try {
			Float.parseFloat(editTextToCheck.getText()
					.toString());
			result = true;

		} catch (Exception e) 
		{
		}

		return result;
	}

	/**
	 * Integer.MIN_VALUE is returned for anything that does not parse, so callers must treat it as
	 * "no value". A typed "-2147483648" cannot be told apart from it.
	 */
	protected int getInputInteger(String entry) 
	{
		int val = Integer.MIN_VALUE;

		// do not handle other error conditions.
		try  {
			val = Integer.parseInt(entry);
		}
		catch (Exception e) {
			val = Integer.MIN_VALUE;
		}

		return val;
	}

	protected int getInputInteger(EditText editTextToCheck) 
	{
		return getInputInteger(editTextToCheck.getText().toString());
	}

	/**
	 * Each failed check shakes the offending field or shows a dialog, then returns false at the
	 * first failure. Price and trigger are checked only outside anchor-order mode.
	 */
	protected boolean checkInputValid(boolean isBuyOrder) 
	{


		float inputPrice = -2147483648f;
		// ensure NO empty string

		// ANCHOR ORDER CANNOT proceed
		// 1. checkValid price.
		if (
				(isEditMode && !isAoCondType) ||	// only check price in NON AO for EDIT Mode
				(!isEditMode && !isAoTriggerSelect) // only check price in NON AO for NON AO spinner selection
		) 
		{

			boolean pricePassOrNot = false;
			try 
			{
				inputPrice = Float.parseFloat(priceEdit.getText().toString());
				pricePassOrNot = true;

			} catch (NumberFormatException e) 
			{
				inputPrice = -2147483648f;
			}

			// back to the trade page...
			if (pricePassOrNot == false) 
			{
				priceEdit.startAnimation(AnimationUtils.loadAnimation(this,R.anim.shake));
				return false;
			}
		}

		// now is the quantity.
		float quantityEntered;
		// True here means the quantity is valid: a positive whole number. For example, "3" and
		// "3.0" pass, while "0", "-1" and "2.5" (2.5 - 2 = 0.5) fail.
		boolean quantityIsNaN = false;
		try 
		{
			quantityEntered = Float.parseFloat(quantityEdit.getText().toString());
			// 0 is NOT allowed.

			// only check whole number
			if (quantityEntered <= 0 || quantityEntered - (int) quantityEntered != 0)
				quantityIsNaN = false;
			else
				quantityIsNaN = true;


		} catch (NumberFormatException e) {
			quantityIsNaN = false;
			quantityEntered = 0.0f;
		}



		if (quantityIsNaN == false) {
			quantityEdit.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.shake));
			return false;
		}

		// The last spinner entry counts as "no condition chosen" and is rejected.
		// clearInputAfterOrder resets lastSpinnerPos to that entry, so after every order the user
		// must pick a condition again.
		if (isShowConditionTrade()) {
			if (lastSpinnerPos == (triggerSpinnerList.size() - 1)) {
				conditionSpinner.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.shake));
				return false;
			} 
			else 
			{
				// This guard matches the price guard above, so inputPrice always holds a parsed
				// price in the branches below. The -2147483648f start value is never compared
				// here.
				if (
						(isEditMode && !isAoCondType)	// only check trigger in NON AO for EDIT Mode
						|| (!isEditMode && !isAoTriggerSelect) // only check trigger in NON AO for NON AO spinner selection
				)	
				{
					boolean triggerIsNonStringValid = false;
					float triggerPriceValue = -2147483648f;						

					try 
					{
						triggerPriceValue = Float.parseFloat(triggerEdit
								.getText().toString());
						triggerIsNonStringValid = true;

					} catch (NumberFormatException e) 
					{
						triggerIsNonStringValid = false;
					}

					// back to the trade page...
					if (triggerIsNonStringValid == false) 
					{
						triggerEdit.startAnimation(AnimationUtils.loadAnimation(
								this, R.anim.shake));
						return false;
					}

					// 2. checkValid priceTrigger.
					double curMarketPrice;

					try 
					{
						// The last price comes from the displayed text. If it is blank or not a
						// number, every trigger-versus-market check is skipped and the order
						// passes.
						curMarketPrice = Double.parseDouble(productLastPriceTV
								.getText().toString());

					} catch (Exception e)
					{
						// market price unavailable: skip the trigger checks
						return true;
					}

					// Type 1 needs the trigger strictly above the market price and type 2 strictly
					// below. Any other type value, such as size-1, falls through and passes.
					if (conditionalTradeType == 1) 
					{

						if (triggerPriceValue <= curMarketPrice) 
						{
							DialogShow(getResources().getString(
									R.string.dialogConditionTradeHigherThanMarketText));
							return false;
						} 
						else 
						{
							return true;
						}
					}
					else if (conditionalTradeType == 2)
					{

						if (triggerPriceValue >= curMarketPrice) 
						{
							DialogShow(getResources().getString(
									R.string.dialogConditionTradeLowerThanMarketText));
							return false;
						} 
						else 
						{
							return true;
						}

					} 
					else if (conditionalTradeType == 0)
					{
						if (isBuyOrder) 
						{

							if (triggerPriceValue <= curMarketPrice) 
							{
								DialogShow(getResources().getString(
										R.string.dialogConditionTradeHigherThanMarketText));
								return false;
							} 
							else if (inputPrice < triggerPriceValue)
							{
								DialogShow(getResources().getString(
										R.string.dialogConditionTradeBuyPriceText));
								return false;
							}
						} 
						else 
						{

							if (triggerPriceValue >= curMarketPrice) 
							{
								DialogShow(getResources().getString(
										R.string.dialogConditionTradeLowerThanMarketText));
								return false;
							} 
							else if (inputPrice > triggerPriceValue)
							{
								DialogShow(getResources().getString(
										R.string.dialogConditionTradeSellPriceText));
								return false;
							}
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Page codes map to flipper children: 10001 to 1, 10002 to 2, 10003 to 0 and 10004 to 3. With
	 * isNoSaveLastPage true, the previously remembered page in TDFutureApplication is kept.
	 */
	private void setCurrentPage(int which, boolean isNoSaveLastPage) 
	{
		// which page is it?
		switch (which) 
		{

			case 10001:
			{

				// Page 10001 leaves isShowingHiLow unchanged and refreshes the hi/lo column only
				// in fast trade mode.
				if (isFastTradeMode) 
				{
					displayMainTable3InFastTrade = View.GONE;
					TDFutureApplication.tempRTChartPanAndZoomEnabled = true;
				}
				flipperPage = 1;

				if (!isNoSaveLastPage) 
				{
					TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
				}

				TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = 10001;

				setChartNormal();

				if (isFastTradeMode) 
				{
					FastTradeRealTimeChartToggle();

					toggleHiLowColumnUsage();
				}

				if (flipper != null)
					flipper.setDisplayedChild(flipperPage);

				break;
			}

			case 10002: {

				if (isFastTradeMode) {

					displayMainTable3InFastTrade = View.VISIBLE;
					TDFutureApplication.tempRTChartPanAndZoomEnabled = false;
				}
				flipperPage = 2;
				isShowingHiLow = false;

				if (!isNoSaveLastPage) 
				{
					TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
				}
				TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = 10002;

				if (isFastTradeMode) {
					FastTradeRealTimeChartToggle();
				}

				toggleHiLowColumnUsage();
				if (flipper != null)
					flipper.setDisplayedChild(flipperPage);

				break;
			}
			case 10003: 
			{
				if (isFastTradeMode) {
					displayMainTable3InFastTrade = View.GONE;
					TDFutureApplication.tempRTChartPanAndZoomEnabled = false;
				}
				flipperPage = 0;
				isShowingHiLow = true;
				if (!isNoSaveLastPage) {
					TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
				}
				TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = 10003;

				if (isFastTradeMode) 
				{
					FastTradeRealTimeChartToggle();
				}

				toggleHiLowColumnUsage();
				if (flipper != null)
					flipper.setDisplayedChild(flipperPage);

				break;
			}
			case 10004: 
			{
				flipperPage = 3;
				if (!isNoSaveLastPage) 
				{
					TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
				}
				TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = 10004;

				toggleHiLowColumnUsage();
				if (flipper != null)
					flipper.setDisplayedChild(flipperPage);

				break;
			}
		}

	}

	void toggleHiLowColumnUsage() 
	{
		if (isShowingHiLow) { // visible

			highLabel.setText(getString(R.string.BuySellDetailTableHighText));
			lowLabel.setText(getString(R.string.BuySellDetailTableLowText));
			openLabel.setText(getString(R.string.BuySellDetailTableOpenText));
			prevCloseLabel.setText(getString(R.string.BuySellDetailTablePrevCloseText));
			volLabel.setText(getString(R.string.BuySellDetailTableVolText));

		} else {
			// gone
			highLabel.setText("");
			lowLabel.setText("");
			openLabel.setText("");
			prevCloseLabel.setText("");
			volLabel.setText("");
		}
		// now assign

		updateHiLowColumnText(lastReceivedInfo);
	}

	/**
	 * When isAll is set and the spinner list exists, anchor-order and condition state are reset to
	 * the last spinner entry. The edit fields are always reset to their defaults.
	 */
	private void clearInputAfterOrder(boolean isAll) 
	{
		if (isAll && triggerSpinnerList != null) 
		{
			// enable the anchor order
			setAoModeButtonEnable(true);

			isAoTriggerSelect = false;
			// The condition type and spinner position both become size-1, the "no condition" entry
			// that checkInputValid rejects.
			conditionalTradeType = triggerSpinnerList.size() - 1;
			lastSpinnerPos = triggerSpinnerList.size() - 1;

			if (mLLTrigger != null) 
			{
				mLLTrigger.setVisibility(View.VISIBLE);
				conditionSpinner.setSelection(triggerSpinnerList.size() - 1, true); // mimic user selection
			}
		}

		priceEdit.setText(editTextDefaultValueString);
		priceEdit.clearFocus();
		priceEdit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		priceEdit.setTextColor(Color.BLACK);

		quantityEdit.setText(editTextDefaultQtyString);
		quantityEdit.clearFocus();
		quantityEdit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		quantityEdit.setTextColor(Color.BLACK);

		if (isShowConditionTrade()) 
		{
			triggerEdit.setText(editTextDefaultTriggerString);
			triggerEdit.clearFocus();
			triggerEdit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			triggerEdit.setTextColor(Color.BLACK);
		}

		// ensure to hide this softkeyboard
		setSoftKeyboardVisibility(false);
	}

	private void clearInputAfterOrder() 
	{
		clearInputAfterOrder(true);
	}

	/**
	 * Returns the last price as a whole-number string, used as the base value
	 * for key up/down stepping; "0" if the price cannot be parsed.
	 */

	protected String getCurPriceForKeyUpDn() 
	{
		String keyUpDownBaseVal = "0";
		try 
		{
			// The cast truncates toward zero. For example, "20015.7" gives "20015" and "-3.5"
			// gives "-3".
			keyUpDownBaseVal = String.valueOf((int) Double.parseDouble(productLastPriceTV.getText().toString()));
		} 
		catch (Exception e)
		{
			keyUpDownBaseVal = "0";
		}

		return keyUpDownBaseVal;
	}

}
