/*
 * Provides a numeric entry dialog with its own keypad, plus and minus buttons and OK/Cancel, and
 * returns the entered value as a string. Setters store the title, hint, starting text, bounds and
 * negative option, and show copies them into the views and sets the handle. The value being built
 * lives in inputString, which every key handler updates and mirrors into inputTV. When inputString
 * is empty, the field shows the hint, or else the title, as a placeholder. Negative values switch
 * the text and panel to the red scheme, and OK only closes the dialog when inputString parses
 * inside inputMin..inputMax.
 */
package cc.quarovo.tdfutures.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.quarovo.tdfutures.R;

public class AppDialogNum extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener{
	public interface IAppDialogNum {
		void OnOK_Click(DialogInterface di, String iStringValue);
		void OnCancel_Click(DialogInterface di);
		void OnDialogCancel(DialogInterface di);
	}
	private Context               mContext;
	private View                  topLevelView;
	private int                   fixedWidth; 
	private int                   fixedHeight;
	private TextView              titleTV;
	private EditText              inputTV;
	private LinearLayout          valueLayout;
	private Button                clearButton;
	private int                   positiveColor;
	private int                   negativeColor;
	private int                   textColor;
	private int                   positivebackground;
	private int                   negativebackground;
	private int                   background;
	private String                titleString = "";
	private String                hintString = "";
	private String                inputString = "";
	/**
	 * The default bounds accept 1 to 99999; SetBound replaces both.
	 */
	private int                   inputMin    = 1;
	private int                   inputMax    = 99999;
	/**
	 * When set, the clear key shows "-" and flips the sign instead of clearing.
	 */
	private boolean               isClearUsedAsNegative = false;
	private IAppDialogNum         interfaceHandle;
			
	public AppDialogNum(Context iContext, int style) {
		super(iContext, style);
		
		mContext = iContext;
		
		setContentView(R.layout.app_dialog_num);
		
		SetClickableObject();
		
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// Top level layout for the dialog
		topLevelView = findViewById(R.id.app_dialog_num_top_layout);

		titleTV      = (TextView        )findViewById(R.id.settings_dialog_numTitle);
		inputTV      = (EditText        )findViewById(R.id.settings_dialog_numValue);
		// TYPE_NULL keeps the soft keyboard from editing the field, so only the on-screen keypad
		// changes it.
		inputTV.setInputType(InputType.TYPE_NULL);
		valueLayout  = (LinearLayout    )findViewById(R.id.settings_dialog_value_layout);
		clearButton  = (Button          )findViewById(R.id.settings_dialog_num_keyboard_clear);

		fixedWidth  = (int)(0.90 * display.getWidth());
		fixedHeight = (int)(0.70 * display.getHeight());
		
		positiveColor = iContext.getResources().getColor(R.color.Black);
		negativeColor = iContext.getResources().getColor(R.color.Red);
		
		// These two backgrounds are used by setPositiveColor and setNegativeColor, each paired
		// with the colour above.
		positivebackground = R.xml.black_gradient270;
		negativebackground = R.drawable.trade_red_dialog_round_edge;
	}
	
	public AppDialogNum(Context iContext) {
		this(iContext, R.style.TradeDialog_Style);
	}
	
	protected void SetClickableObject() {
		View clickableObj;

		clickableObj = findViewById(R.id.settings_dialog_numBackBut); {
			clickableObj.setOnClickListener(this);
		}		
		clickableObj = findViewById(R.id.settings_dialog_numMinus); {
			clickableObj.setOnClickListener(this);
		}		
		clickableObj = findViewById(R.id.settings_dialog_numAdd); {
			clickableObj.setOnClickListener(this);
		}		

		clickableObj = findViewById(R.id.settings_dialog_num_keyboard_1); {
			clickableObj.setOnClickListener(this);
		}		
		clickableObj = findViewById(R.id.settings_dialog_num_keyboard_2); {
			clickableObj.setOnClickListener(this);
		}		
		clickableObj = findViewById(R.id.settings_dialog_num_keyboard_3); {
			clickableObj.setOnClickListener(this);
		}		
		clickableObj = findViewById(R.id.settings_dialog_num_keyboard_4); {
			clickableObj.setOnClickListener(this);
		}		
		clickableObj = findViewById(R.id.settings_dialog_num_keyboard_5); {
			clickableObj.setOnClickListener(this);
		}		
		clickableObj = findViewById(R.id.settings_dialog_num_keyboard_6); {
			clickableObj.setOnClickListener(this);
		}		
		clickableObj = findViewById(R.id.settings_dialog_num_keyboard_7); {
			clickableObj.setOnClickListener(this);
		}		
		clickableObj = findViewById(R.id.settings_dialog_num_keyboard_8); {
			clickableObj.setOnClickListener(this);
		}		
		clickableObj = findViewById(R.id.settings_dialog_num_keyboard_9); {
			clickableObj.setOnClickListener(this);
		}		
		clickableObj = findViewById(R.id.settings_dialog_num_keyboard_0); {
			clickableObj.setOnClickListener(this);
		}		
		clickableObj = findViewById(R.id.settings_dialog_num_keyboard_X); {
			clickableObj.setOnClickListener(this);
		}		
		clickableObj = findViewById(R.id.settings_dialog_num_keyboard_clear); {
			clickableObj.setOnClickListener(this);
		}		
		
		clickableObj = findViewById(R.id.app_dialog_okcancel_OKButton); {
			clickableObj.setOnClickListener(this);
		}		
		clickableObj = findViewById(R.id.app_dialog_okcancel_CancelButton); {
			clickableObj.setOnClickListener(this);
		}		
		this.setOnCancelListener(this);
	}
	public void SetTitleText(int iStringId) {
		TextView titleTV = (TextView)findViewById(R.id.settings_dialog_numTitle);
		titleTV.setText(iStringId);
		
		// Stores the resolved text so the plus and minus handlers can recognise the title when it
		// is shown as the placeholder.
		titleString = titleTV.getText().toString();
	}
	public void SetTitleText(String iTitleText) {
		titleString = iTitleText;
		TextView titleTV = (TextView)findViewById(R.id.settings_dialog_numTitle);
		titleTV.setText(iTitleText);
	}
	/**
	 * The value is only stored here; show copies it into the field, so call this before show.
	 */
	public void SetInputText(String iInputText) {
		if (iInputText != null) 
			inputString = iInputText;
		else
			inputString = "";
	}
	public void SetBound(int min, int max) {
		inputMin = min;
		inputMax = max;
	}
	public void SetNegativeEnabled(boolean isNegativeEnabled) {
		isClearUsedAsNegative = isNegativeEnabled;
	}
	public void SetTitleBackground(int resID) {
		LinearLayout rll = (LinearLayout)findViewById(R.id.settings_dialog_numTitleLayout);
		int panelResID = resID; 
		rll.setBackgroundResource(panelResID);
	}
	public void SetAddMinusEnabled(boolean isEnabled) {
		int visibility;
		
		if (isEnabled) 
			visibility = View.VISIBLE;
		else
			visibility = View.INVISIBLE;
		
		findViewById(R.id.settings_dialog_numMinus).setVisibility(visibility);
		findViewById(R.id.settings_dialog_numAdd).setVisibility(visibility);
	}
	/**
	 * Applies the stored settings to the views, so every setter should be called first.
	 */
	public void show(IAppDialogNum iInterfaceHandle, boolean iCancelable) {
		interfaceHandle = iInterfaceHandle;
		
		inputTV.setText(inputString);
		
		// The clear key is restyled as a sign key only when the negative option is on.
		if (isClearUsedAsNegative) {
			clearButton.setText("-");
			clearButton.setTextColor(mContext.getResources().getColor(R.color.White));
			clearButton.setBackgroundResource(R.drawable.at_buysellindex2_but);
		}
		
		if (inputString.length() == 0)
			inputTV.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		else
			inputTV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		
		// An empty or non-numeric start value throws and is ignored. A start of "-5" parses to -5
		// and turns on the red scheme.
		try {
			int intVal = Integer.valueOf(inputString);
			if (intVal < 0) {
				textColor = negativeColor;
				inputTV.setTextColor(textColor);
				
				background = negativebackground;
				valueLayout.setBackgroundResource(background);
			}
		} catch (NumberFormatException nfe) {
			
		} // try parsing
		
		setCancelable(iCancelable);
		showWithMinWidthHeight();
	}
	public void showWithMinWidthHeight() {
		topLevelView.setMinimumWidth (fixedWidth);
		topLevelView.setMinimumHeight(fixedHeight);
		
		show();
	}
	public void SetHintText(String hintStr) {
		hintString = hintStr;
	}
	/**
	 * Empties the value but writes hintStr into the field as a placeholder in normal weight, back
	 * in the positive scheme.
	 */
	public void ClearInputText(String hintStr) {
		inputString  = "";
		inputTV.setText(hintStr);
		inputTV.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		
		textColor = positiveColor;
		inputTV.setTextColor(textColor);
		
		background = positivebackground;
		valueLayout.setBackgroundResource(background);
	}
	/**
	 * The placeholder is the hint when one is set, otherwise the title.
	 */
	private void clearInputText() {
		if (hintString == null || hintString.length() <= 0) {
			ClearInputText(titleString);
		} else {
			ClearInputText(hintString);
		}
	}
	private void setNegativeColor() {
		textColor = negativeColor;
		inputTV.setTextColor(textColor);
		
		background = negativebackground;
		valueLayout.setBackgroundResource(background);
	}
	private void setPositiveColor() {
		textColor = positiveColor;
		inputTV.setTextColor(textColor);
		
		background = positivebackground;
		valueLayout.setBackgroundResource(background);
	}

	/**
	 * Only a value above inputMax is rejected, and it leaves the text as it was. Any other value
	 * is written, including one below inputMin, and OK refuses that value later. With bounds
	 * 1..99999, typing 0 first shows "0", which OK will not accept until more digits follow.
	 */
	private void setInputValue(int value, boolean isSignedChange) {
		boolean isTextSet = true;
		
		if (value >= inputMin &&
				value <= inputMax) {
			inputString  = String.valueOf(value);
			inputTV.setText(inputString);
		} else if (value >= inputMin) {
			// Above the upper bound, leave the text unchanged
			isTextSet = false;	
		}
		
		// Colours change only for sign changes; digit entry keeps the current scheme.
		if (isTextSet) {
			inputString  = String.valueOf(value);
			inputTV.setText(inputString);

			if (isSignedChange) {
				if (value >= 0) {
					setPositiveColor();
				} else {
					setNegativeColor();
				}
				
			}
		}
		
	}
	private void negativePressed() {
		try {
			// Parses and negates the current value: "12" becomes -12 and "-12" becomes 12. An
			// empty value throws, and the key does nothing.
			int value = -Integer.valueOf(inputString);
			setInputValue(value, true);
		} catch (NumberFormatException nfe) {
			
		} // try parsing
	}
	public void keyboardClick(View iViewObj, int objID) {
		if (objID == R.id.settings_dialog_num_keyboard_X) {
			// Remove the last character
			int len = inputString.length();
			// Backspace turns "123" into "12". "-5" would leave a bare "-", which is treated as
			// empty and replaced by the placeholder.
			if (len > 1) {
				inputString = inputString.substring(0, len-1);
				if (inputString.equals("-"))
					clearInputText();
				else
					inputTV.setText(inputString);
			} else if (len == 1) {
				clearInputText();
			}
		} else if (objID == R.id.settings_dialog_num_keyboard_clear) {
			if (isClearUsedAsNegative == true) {
				negativePressed();
			} else {
				clearInputText();
			}
		} else {
			// Each digit key supplies its digit through its button label, which is appended to the
			// current value.
			String butText = ((Button)iViewObj).getText().toString();
			
			// First character entered, show the value in bold
			if (inputString.length() == 0) 
				inputTV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			
			// Set the input value, backoff if the value is out of range
			int value = Integer.MIN_VALUE;
			try {
				// Parsing the joined string gives the new value: "-1" plus "2" gives -12, and "0"
				// plus "7" gives 7, dropping the leading zero. A result past the int range throws,
				// and the key is ignored.
				value = Integer.valueOf(inputString + butText);
			} catch (NumberFormatException nfe) {
				return;
				
			} // try parsing
			setInputValue(value, false);
		}
	}
	
	@Override
	public void onClick(View iViewObj) {
		int objID = iViewObj.getId();
		
		switch (objID) {
			case R.id.settings_dialog_numAdd: {
				// Increment the value
				String textString = inputTV.getEditableText().toString();
				if (textString == null)
					break;

				// When the value is empty, the field holds the title or hint as a placeholder, so
				// these texts count as 0; from there, plus gives 1.
				if (textString.length() == 0 || textString.equals(titleString) || textString.equals(hintString)) {
					textString = "0";
					inputTV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				}
				
				int value;
				try {
					value = Integer.valueOf(textString);
				} catch (NumberFormatException nfe) {
					// Ignore the number format exception, signified no input
					break;
				} // try parsing
				
				// Stops at inputMax, so with the default bounds 99999 stays 99999. Stepping up
				// from -1 reaches 0, which switches back to the positive scheme.
				if (value < inputMax) {
					++value;
					
					inputString = String.valueOf(value);
					inputTV.setText(inputString);
					
					if (value == 0) {
						setPositiveColor();
					}
				}
				
				break;
			} // add
			case R.id.settings_dialog_numMinus: {
				// Decrement the value
				String textString = inputTV.getEditableText().toString();
				if (textString == null)
					break;

				if (textString.length() == 0 || textString.equals(titleString) || textString.equals(hintString)) {
					// From an empty value, minus does nothing unless the lower bound is negative;
					// in that case it starts at 0 and steps to -1.
					if (inputMin >= 0){  // No decrement from empty input when min is not negative
						break;
					} else {
						textString = "0";
						inputTV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					}
				}
				
				int value;
				try {
					value = Integer.valueOf(textString);
				} catch (NumberFormatException nfe) {
					// Ignore the number format exception, signified no input
					break;
				} // try parsing
				
				if (value > inputMin) {
					// The colour changes before the step, on the 0 to -1 crossing.
					if (value == 0) 
						setNegativeColor();

					--value;
					
					inputString = String.valueOf(value);
					inputTV.setText(inputString);
				}
				
				break;
			}// minus
			case R.id.app_dialog_okcancel_OKButton: {
				// OK just return the input string afresh
				if (inputString.length() > 0) {
					int value;
					try {
						value = Integer.valueOf(inputString);
						if (value < inputMin ||
								value > inputMax) {
							break;
						}
					} catch (NumberFormatException nfe) {
						break;
						// Ignore the number format exception, signified no input
					} // try parsing
					
					// The dialog is dismissed before the caller gets inputString, which has
					// already been parsed and range-checked here.
					dismiss();
					if (interfaceHandle != null)
						// Return the value
						interfaceHandle.OnOK_Click(this, inputString);
				} // Text length is more than 0
				break;
			} // OK button				
			// The back button and Cancel both report OnCancel_Click, unlike a framework cancel,
			// which reaches onCancel.
			case R.id.settings_dialog_numBackBut:
			case R.id.app_dialog_okcancel_CancelButton: {
				dismiss();
				if (interfaceHandle != null)
					interfaceHandle.OnCancel_Click(this);
				break;
			}// Cancel Button
			default: {
				// Every other registered view is a keypad key.
				keyboardClick(iViewObj, objID);

				break;
			}
		} // Switch
	} // onClick
	
	// OnCancelListener
	public void onCancel(DialogInterface iDialog) {
		// Reached on a framework cancel when the dialog is cancelable.
		iDialog.dismiss();
		if (interfaceHandle != null)
			interfaceHandle.OnDialogCancel(iDialog);
	}
} // class AppDialogNum
