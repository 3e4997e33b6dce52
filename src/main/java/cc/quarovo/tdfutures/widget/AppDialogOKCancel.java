/*
 * A modal OK/Cancel dialog whose layout resource picks its mode: a confirmation with a T+1
 * checkbox, an AO-only confirmation with a disclaimer, a combined T+1/AO choice, a password
 * change, or a TOTP entry with or without an HKID field. The constructor inflates the layout,
 * wires the buttons and the widgets for that mode, and resets the matching static temp fields in
 * TDFutureApplication. The user's choices and inputs are written to those static fields, not
 * returned, so callers read them inside the IAppDialogOKCancel callbacks. Callers set the texts
 * first, then call show(handler, cancelable), which applies a minimum size taken from the display
 * before showing.
 */
package cc.quarovo.tdfutures.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cc.quarovo.tdfutures.Base64Util;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.TDFutureApplication;

/**
 * One instance handles button clicks, checkbox clicks and back-key or outside-touch cancels, so
 * every event path goes through onClick or onCancel below.
 */
public class AppDialogOKCancel extends Dialog implements View.OnClickListener,
		DialogInterface.OnCancelListener {
	/**
	 * Both sizes are computed once in the constructor and applied only in showWithMinWidthHeight.
	 */
	private int fixedWidth;
	private int fixedHeight;

	private View topLevelView;
	/**
	 * Stays null until show(handler, ...) is called; with no handler, clicks only dismiss and no
	 * callback runs.
	 */
	protected IAppDialogOKCancel interfaceHandle;
	private String iContent; 
	/**
	 * AO message text, kept so it can be written into the content view when AO mode becomes
	 * active.
	 */
	private String iContentAo; 
	/**
	 * Selects which validation branch onClick runs for the OK button.
	 */
	private int thisLayoutResID;
	/**
	 * When true, a click on check_box_noly_tplus1 forces checkBoxObj back to checked.
	 */
	private boolean onlyTplus1CheckTrue = false;
	private LinearLayout llOnlyTplus1;
	private CheckBox checkBoxObj;
	private boolean isAoMode;
	private TextView tvInstructions;
	private LinearLayout llAoTrade;
	private CheckBox checkBoxOnlyTplus1;
	private CheckBox checkBoxObjAO;
	private EditText passwordOldEditText;
	private EditText passwordNewEditText;
	private EditText passwordVerEditText;
	private EditText totpEditText;
	private EditText hkidEditText;

	/**
	 * Shows or hides the T+1 row and sets the checkbox to the same value; the static flag changes
	 * only when the checkbox exists in the current layout.
	 */
	public void SetCancelDialog_Tplus1Enable(boolean isEnable){
		CheckBox checkBoxObj = (CheckBox)findViewById(R.id.check_box_noly_tplus1);
		if (isEnable) {
			findViewById(R.id.ll_only_tplus1).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_only_tplus1).setVisibility(View.GONE);
		}
		if (checkBoxObj != null) {
			checkBoxObj.setChecked(isEnable);
			TDFutureApplication.tempLastIsTPlus1 = isEnable;
		}
	}
	
	public void SetOnlyTplus1CheckTrue(boolean onlyTplus1CheckTrue){
		this.onlyTplus1CheckTrue = onlyTplus1CheckTrue;
	}

	public AppDialogOKCancel(Context context) {
		this(context, R.style.TradeDialog_Style);
	}

	// The theme argument is not used; the dialog style is always TradeDialog_Style
	public AppDialogOKCancel(Context context, int theme) {
		this(context, R.style.TradeDialog_Style, R.layout.app_dialog_okcancel);
	}

	public AppDialogOKCancel(Context context, int theme, int iLayoutResID) {
		super(context, theme);
		this.setContentView(iLayoutResID);
		// Needs the OK and Cancel buttons from the layout, so it must follow setContentView.
		this.SetClickableObject();
		thisLayoutResID = iLayoutResID;
		// An exception in the mode setup is caught here, so the size computation below still runs.
		try {
			// Reset so that values left by an earlier dialog are not read as this dialog's choice.
			TDFutureApplication.tempLastIsTPlus1 =  false;
			TDFutureApplication.tempLastIsAO = false;
			if (iLayoutResID == R.layout.app_dialog_okcancel) {
				checkBoxObj = (CheckBox)findViewById(R.id.check_box_noly_tplus1);
				llOnlyTplus1 = (LinearLayout)findViewById(R.id.ll_only_tplus1);
				checkBoxObj.setOnClickListener(this);
				// setChecked does not fire the OnClickListener, so the static T+1 flag keeps its
				// reset value until a click or SetTPlus1Enabled.
				checkBoxObj.setChecked(true);
			} else if (iLayoutResID == R.layout.app_dialog_okcancel_only_ao) {
				checkBoxObjAO = (CheckBox)findViewById(R.id.check_box_noly_ao);
				checkBoxObjAO.setOnClickListener(this);
				checkBoxObjAO.setChecked(true);
				tvInstructions = (TextView)findViewById(R.id.tv_instructions);
				try {
					// The disclaimer is kept Base64-encoded; if decoding throws, the trace is
					// printed and the layout's own text remains.
					if (!TextUtils.isEmpty(TDFutureApplication.AO_DISCLAIMER))
						tvInstructions.setText(Base64Util.decoder(TDFutureApplication.AO_DISCLAIMER));
				} catch (Exception e) {
					e.printStackTrace();
				}
				TDFutureApplication.tempLastIsAO = true;
				tvInstructions.setVisibility(View.VISIBLE);
				this.isAoMode = true;
				// iContentAo is still null at this point, so this sets the content view to an
				// empty string.
				SetTextContentAo(this.iContentAo,true);
			} else if (iLayoutResID == R.layout.app_dialog_okcancel_tplus1) {
				llOnlyTplus1 = (LinearLayout)findViewById(R.id.ll_only_tplus1);
				checkBoxOnlyTplus1 = (CheckBox)findViewById(R.id.check_box_noly_tplus1);
				llAoTrade = (LinearLayout)findViewById(R.id.ll_ao_trade);
				checkBoxObj = (CheckBox)findViewById(R.id.app_dialog_okcancel_TPlus1ChkBox);
				checkBoxObjAO = (CheckBox)findViewById(R.id.app_dialog_okcancel_TPlus1ChkBoxAO);
				tvInstructions = (TextView)findViewById(R.id.tv_instructions);
				try {
					if (!TextUtils.isEmpty(TDFutureApplication.AO_DISCLAIMER))
						tvInstructions.setText(Base64Util.decoder(TDFutureApplication.AO_DISCLAIMER));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// INVISIBLE keeps the disclaimer's space in the layout; setIsAoMode(true) shows
				// it.
				tvInstructions.setVisibility(View.INVISIBLE);
				checkBoxObj.setOnClickListener(this);
				// All three boxes start unchecked; setIsAoMode decides which row is visible.
				checkBoxObj.setChecked(false);
				checkBoxObjAO.setOnClickListener(this);
				checkBoxObjAO.setChecked(false);
				checkBoxOnlyTplus1.setOnClickListener(this);
				checkBoxOnlyTplus1.setChecked(false);
			} else if (iLayoutResID == R.layout.app_dialog_okcancel_chgpass) {
				passwordOldEditText = (EditText) findViewById(R.id.app_dialog_okcancel_oldPasswordEditText);
				passwordNewEditText = (EditText) findViewById(R.id.app_dialog_okcancel_newPasswordEditText);
				passwordVerEditText = (EditText) findViewById(R.id.app_dialog_okcancel_verPasswordEditText);
				
				// Clear earlier results; an error value of -1 means no error has been recorded.
				TDFutureApplication.tempChgPassNew = "";
				TDFutureApplication.tempChgPassOld = "";
				TDFutureApplication.tempChgPassErr = -1;
				
				// Pressing Done in the last field clicks the OK button, so the keyboard and the
				// button share the validation in onClick.
				passwordVerEditText.setOnEditorActionListener(new OnEditorActionListener(){
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId ==  EditorInfo.IME_ACTION_DONE){
							View layoutButton = (View)findViewById(R.id.app_dialog_okcancel_OKButton);
							layoutButton.performClick();
							return true;
						}
						return false;
					}});
			} else if (iLayoutResID == R.layout.app_dialog_okcancel_totp_new) {
				totpEditText = (EditText) findViewById(R.id.app_dialog_okcancel_totpEditText);
				hkidEditText = (EditText) findViewById(R.id.app_dialog_okcancel_hkidEditText);

				// Keeps the HKID field uppercase while the user types.
				TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
					public void afterTextChanged(Editable s) {

					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					private boolean hasLower(CharSequence s){
						boolean hasLower = false;
						for(int i=0;i<s.length();i++) {
							if(s.charAt(i)>='a' && s.charAt(i)<='z'){
								hasLower = true;
							}
						}
						return hasLower;
					}
					// When any a-z letter is present, the whole text is replaced by its uppercase
					// form and the cursor is put back; e.g. typing "a1b" becomes "A1B". The
					// setText call runs this watcher again, but that pass finds no lowercase
					// letter, so it stops there.
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						int index=0;
						if (hasLower(s)){
							if (hkidEditText.getSelectionStart() != 0){
								index = hkidEditText.getSelectionStart();
							}
							String temp = s.toString().toUpperCase();
							hkidEditText.setText(temp);
							hkidEditText.setSelection(index);
						}
					}
				};
				// 添加监听
				hkidEditText.addTextChangedListener(fieldValidatorTextWatcher);
				// Masks the HKID as a password field does.
				hkidEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				
				TDFutureApplication.tempTOTP = "";
				TDFutureApplication.tempHKID = "";
				TDFutureApplication.tempTOTPErr = -1;
				hkidEditText.setOnEditorActionListener(new OnEditorActionListener(){
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId ==  EditorInfo.IME_ACTION_DONE){
							View layoutButton = (View)findViewById(R.id.app_dialog_okcancel_OKButton);
							layoutButton.performClick();
							return true;
						}
						return false;
					}});
			} else if (iLayoutResID == R.layout.app_dialog_okcancel_totp) {
				totpEditText = (EditText) findViewById(R.id.app_dialog_okcancel_totpEditText);
				TDFutureApplication.tempTOTP = "";
				TDFutureApplication.tempTOTPErr = -1;
				totpEditText.setOnEditorActionListener(new OnEditorActionListener(){
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId ==  EditorInfo.IME_ACTION_DONE){
							View layoutButton = (View)findViewById(R.id.app_dialog_okcancel_OKButton);
							layoutButton.performClick();
							return true;
						}
						return false;
					}});
			}
		} catch (Exception e) {
		}

		Display d = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		topLevelView = (View)findViewById(R.id.app_dialog_ok_cancel_top_layout);
		// For example, a 1080 x 1920 display gives a minimum of 864 x 960 pixels.
		fixedWidth = (int)(d.getWidth()*0.8);
		fixedHeight = (int)(d.getHeight()*0.5);
		if(iLayoutResID == R.layout.app_dialog_okcancel_totp_new){
			// A minimum height of zero lets this dialog wrap its content.
			fixedHeight = 0;
		}
	}

	/**
	 * Changes the views only for the combined layout, where both rows were found; other layouts
	 * just store the flag, which SetTPlus1Enabled reads. Turning AO on checks the AO box, sets the
	 * static AO flag, shows the disclaimer only when one exists and writes iContentAo into the
	 * content view; turning it off only swaps the rows.
	 */
	public void setIsAoMode(boolean mode) {
		isAoMode = mode;
		if (llAoTrade != null && llOnlyTplus1 != null) {
			if (mode) {
				llAoTrade.setVisibility(View.VISIBLE);
				llOnlyTplus1.setVisibility(View.GONE);
				checkBoxObjAO.setChecked(true);
				checkBoxObjAO.setOnClickListener(this);
				TDFutureApplication.tempLastIsAO = true;
				tvInstructions.setVisibility(
						(TextUtils.isEmpty(TDFutureApplication.AO_DISCLAIMER)) ? View.INVISIBLE : View.VISIBLE);
				SetTextContentAo(iContentAo, true);
			} else {
				llAoTrade.setVisibility(View.GONE);
				llOnlyTplus1.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The cancel listener covers the back key and outside touches, which bypass the buttons.
	 */
	protected void SetClickableObject() {
		Button okButton = (Button) this
				.findViewById(R.id.app_dialog_okcancel_OKButton);
		Button cancelButton = (Button) this
				.findViewById(R.id.app_dialog_okcancel_CancelButton);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		this.setOnCancelListener(this);
	}

	public void SetButtonText(int iOKString, int iCancelString) {
		TextView textView = (TextView) this
				.findViewById(R.id.app_dialog_okcancel_OKButton);
		textView.setText(iOKString);

		textView = (TextView) this
				.findViewById(R.id.app_dialog_okcancel_CancelButton);
		textView.setText(iCancelString);
	}

	public void SetButtonText(String iOKString, String iCancelString) {
		TextView textView = (TextView) this
				.findViewById(R.id.app_dialog_okcancel_OKButton);
		textView.setText(iOKString);

		textView = (TextView) this
				.findViewById(R.id.app_dialog_okcancel_CancelButton);
		textView.setText(iCancelString);
	}

	public void SetTextVisibility(boolean iVisible) {
		TextView textView = (TextView) this
				.findViewById(R.id.app_dialog_okcancel_Content);
		textView.setVisibility(iVisible ? View.VISIBLE : View.INVISIBLE);
	}

	public void SetTextContent(String iContent) {
		this.iContent = iContent;
		TextView textView = (TextView) this
				.findViewById(R.id.app_dialog_okcancel_Content);
		// Literal backslash-n sequences become real newlines, so "A\\nB" is shown on two lines;
		// null shows an empty text.
		textView.setText(iContent == null ? "" : iContent.replace("\\n", "\n"));
	}

	public void SetTextContentAo(String iContent) {
		SetTextContentAo(iContent, false);
	}

	/**
	 * With isUpdate false the text is only stored, for setIsAoMode or the AO-only constructor path
	 * to display.
	 */
	private void SetTextContentAo(String iContent, boolean isUpdate) {
		this.iContentAo = iContent;
		if (isUpdate) {
			TextView textView = (TextView) this
					.findViewById(R.id.app_dialog_okcancel_Content);
			textView.setText(iContent == null ? "" : iContent.replace("\\n", "\n"));
		}
	}

	public void SetTextTitle(String iContent) {
		TextView textView = (TextView) this
				.findViewById(R.id.app_dialog_okcancel_smstotpText);
		textView.setText(iContent == null ? "" : iContent.replace("\\n", "\n"));
	}

	/**
	 * In AO mode the T+1 box inside the AO row is used, otherwise the T+1-only box; the static
	 * flag changes only when that view exists.
	 */
	public void SetTPlus1Enabled(boolean tplusEnable) {
		CheckBox checkBox = isAoMode?(CheckBox) this.findViewById(R.id.app_dialog_okcancel_TPlus1ChkBox):(CheckBox) this.findViewById(R.id.check_box_noly_tplus1);
		if (checkBox != null) {
			checkBox.setChecked(tplusEnable);
			TDFutureApplication.tempLastIsTPlus1 = tplusEnable;
		}
	}

	public void show(IAppDialogOKCancel iInterfaceHandle, boolean iCancelable) {
		// Stored before showing so that no click can come before the handler is set.
		interfaceHandle = iInterfaceHandle;
		this.setCancelable(iCancelable);

		showWithMinWidthHeight();
	}

	public void showWithMinWidthHeight() {
		topLevelView.setMinimumWidth(fixedWidth);
		topLevelView.setMinimumHeight(fixedHeight);
		
		show();
	}

	@Override
	public void onClick(View iViewObj) {
		switch (iViewObj.getId()) {
		case R.id.app_dialog_okcancel_OKButton:
			// TOTP dialogs stay open until their input has been validated
			if(thisLayoutResID!=R.layout.app_dialog_okcancel_totp && thisLayoutResID!=R.layout.app_dialog_okcancel_totp_new){
				this.dismiss();
			}
			// The dialog is already dismissed here. All three trimmed fields must be non-empty and
			// the new password must equal the verification; on failure an error string id goes to
			// tempChgPassErr and OnCancel_Click is called instead of OnOK_Click. E.g. new "b" with
			// verification "c" gives ChgPassVerPassFailText.
			if(thisLayoutResID==R.layout.app_dialog_okcancel_chgpass){
				boolean isValidEntry = true;
				String oldPass = passwordOldEditText.getText().toString().trim();
				String newPass = passwordNewEditText.getText().toString().trim();
				String verPass = passwordVerEditText.getText().toString().trim();
				if((oldPass.length()>0)&&(newPass.length()>0)&&(verPass.length()>0)){
					if(newPass.equals(verPass)){
						TDFutureApplication.tempChgPassOld = oldPass;
						TDFutureApplication.tempChgPassNew = newPass;
					}else{
						isValidEntry = false;
						TDFutureApplication.tempChgPassErr = R.string.ChgPassVerPassFailText;
					}
				}else{
					isValidEntry = false;
					TDFutureApplication.tempChgPassErr = R.string.ChgPassInputErrText;
				}
				if(!isValidEntry){
					if (this.interfaceHandle != null) {
						this.interfaceHandle.OnCancel_Click(this);
					}
					return;
				}
			} else if(thisLayoutResID==R.layout.app_dialog_okcancel_totp_new){
				String tempVerCode = totpEditText.getText().toString().trim();
				String hkid = hkidEditText.getText().toString().toUpperCase().trim();
				if(tempVerCode.length()>0){
					TDFutureApplication.tempTOTP = tempVerCode;
				}else{
					Toast.makeText(getContext(), R.string.totpLenErrText, Toast.LENGTH_SHORT).show();
					return;
				}
				if(hkidEditText != null){
					if(hkid.length()>0){
						TDFutureApplication.tempHKID = hkid;
						dismiss();
					}else{
						Toast.makeText(getContext(), R.string.totpHKIDLenErrText, Toast.LENGTH_SHORT).show();
						return;
					}
				}
			} else if(thisLayoutResID==R.layout.app_dialog_okcancel_totp){
				String tempVerCode = totpEditText.getText().toString().trim();
				if(tempVerCode.length()>0){
					dismiss();
					TDFutureApplication.tempTOTP = tempVerCode;
				}else{
					Toast.makeText(getContext(), R.string.totpLenErrText, Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// Reached only with valid input or in layouts that need no validation.
			if (this.interfaceHandle != null) {
				this.interfaceHandle.OnOK_Click(this);
			}
			break;
		case R.id.app_dialog_okcancel_CancelButton:
			this.dismiss();
			if (this.interfaceHandle != null) {
				this.interfaceHandle.OnCancel_Click(this);
			}
			break;
		case R.id.app_dialog_okcancel_TPlus1ChkBox:
			CheckBox checkBox = (CheckBox)iViewObj;
			// Records the T+1 choice from the box inside the AO row.
			TDFutureApplication.tempLastIsTPlus1 =  checkBox.isChecked();
			checkBoxObj.setChecked(checkBox.isChecked());
			break;
		// The AO boxes cannot be cleared: each click checks checkBoxObjAO again and keeps the AO
		// flag true.
		case R.id.check_box_noly_ao:
		case R.id.app_dialog_okcancel_TPlus1ChkBoxAO:
			checkBoxObjAO.setChecked(true);
			TDFutureApplication.tempLastIsAO = true;
			break;
		// Records the T+1-only choice and normally clears the AO flag; with onlyTplus1CheckTrue,
		// checkBoxObj is checked again and the flag is forced true.
		case R.id.check_box_noly_tplus1:
			TDFutureApplication.tempLastIsTPlus1 = ((CheckBox)iViewObj).isChecked();
			if (!onlyTplus1CheckTrue) {
				TDFutureApplication.tempLastIsAO = false;
			} else {
				checkBoxObj.setChecked(true);
				TDFutureApplication.tempLastIsTPlus1 = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * OnDialogCancel is for back-key or outside cancels; OnCancel_Click is also called when
	 * password input fails validation.
	 */
	public interface IAppDialogOKCancel {
		void OnDialogCancel(DialogInterface iDialog);

		void OnOK_Click(DialogInterface iDialog);

		void OnCancel_Click(DialogInterface iDialog);
	}

	@Override
	public void onCancel(DialogInterface iDialog) {
		// Dismissal runs before the handler is told, as in the Cancel button path.
		iDialog.dismiss();

		if (this.interfaceHandle != null) {
			this.interfaceHandle.OnDialogCancel(iDialog);
		}
	}

}
