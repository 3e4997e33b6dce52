/*
 * Runs the login screen. It builds the layout and restores saved preferences. The user can pick a
 * login type from a spinner and switch language. Tapping login starts a two-step login: a
 * pre-login request whose comma-separated reply sets application-wide options and session times,
 * and then a Login call with the credentials kept from the first step. Every server reply reaches
 * IServer_Response and is posted to the main thread through the handler. A Login data-store change
 * then runs AfterLogonSuccess, which opens the main menu, saves preferences and starts the
 * websocket and push services. The data-store listener is registered only between onResume and
 * onPause.
 */
package cc.quarovo.tdfutures.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cc.quarovo.tdfutures.Common.Base64;
import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.DeviceInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.Model.FutureDataStore.StoreDataChangeType;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.AccountMangement;
import cc.quarovo.tdfutures.Services.AccountMangement.LoginType;
import cc.quarovo.tdfutures.Services.CommunicTools;
import cc.quarovo.tdfutures.Services.NonSPRequest;
import cc.quarovo.tdfutures.Services.SPServerCommon;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.SharedPrefsManager;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.Tools.StringTools;
import cc.quarovo.tdfutures.c2dm.NotificationConfigInfo;
import cc.quarovo.tdfutures.tdpush.TDPushManager;
import cc.quarovo.tdfutures.websocket.NotifyWebSocketManager;
import cc.quarovo.tdfutures.widget.AppDialogOKCancel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Login activity that handles its own clicks, listens for Login changes in the global data store
 * and receives server replies through IServer_Response.
 */
public class LogonActivity extends Tempate_Activity 
	implements OnClickListener,FutureDataStore.TDDataStoreChangeListener,SPServerReply.IServer_Report {
	private EditText userName, userPassword;
	private TextView loginTypeTV;
	private TextView loginType2TV;
	private Spinner loginSpinner;
	private ArrayAdapter<String> loginSpinnerAdapter;
	ProgressDialog myDialog;
	private CheckBox saveCheckBox;
	/**
	 * Set by the TextWatcher on any edit of the user name. When the name field then loses focus,
	 * the password is cleared so an old password never stays paired with a new name.
	 */
	private boolean userNameTextChanged = false;
	Handler handler = new Handler();
	/**
	 * Mirrors the save-name checkbox and is persisted under "needSaveUserName"; savedUserName is
	 * only kept while this is true.
	 */
	private boolean needSaveUserName = false;
	private String savedUserName = "";
	/**
	 * Restored with a default of true, but storeUserPreference writes false unless the login that
	 * just succeeded was a non-real one.
	 */
	private boolean isAllowDemo = false;
	/**
	 * Recomputed by showLoginOrDemo as "current login type is not real", so game logins count as
	 * demo here too.
	 */
	private boolean isLoginDemo = false;
	/**
	 * Reset at the start of each posted reply; only the pre-login branch sets it, which keeps that
	 * reply away from GeneralServerResponse.
	 */
	private boolean isSeverReplyHandled;
	/**
	 * Credentials and demo flag saved when the pre-login request is sent, so the pre-login reply
	 * can call Login with exactly what was submitted.
	 */
	private String preLoginStoredUserName,preLoginStoredPassword;
	private boolean preloginStoredIsDemo;
	/**
	 * Static flag: when true, onCreate fills both fields with fixed values instead of the saved
	 * name. AfterLogonSuccess resets it to false.
	 */
	private static boolean presetAccount = false;
	/**
	 * Starts as real but is overwritten by restoreUserPreference before the spinner is set up.
	 */
	private AccountMangement.LoginType lastLoginType = LoginType.loginReal;
	/**
	 * Index of the spinner item last acted on. onItemSelected ignores any selection equal to it.
	 */
	private int lastSpinnerPos = -1;

	/**
	 * General advert link from the "link" tag. It stays null until the advert reply arrives, which
	 * also lets ReqAdvLink skip repeat requests and makes goAdvURL do nothing before then.
	 */
	private String advUrl = null;

	/**
	 * Downloaded banner image. While it is non-null, ReqAdvImage does not fetch again, and
	 * setAdvOption may show the button.
	 */
	private Drawable advImage = null;
	private ImageButton advButton;

	/**
	 * Largest height onMeasure has been offered. That height is treated as the layout with no soft
	 * keyboard.
	 */
	private int layoutMaxProposedHeight = 0;

	/**
	 * Server-supplied notices shown when switching login type, per type and language. Null means
	 * the server sent none, so a built-in fallback may apply; an empty string suppresses any
	 * notice.
	 */
	private String changeTypeMsgRealChi = null;
	private String changeTypeMsgRealEng = null;
	private String changeTypeMsgDemoChi = null;
	private String changeTypeMsgDemoEng = null;
	private String changeTypeMsgGameChi = null;
	private String changeTypeMsgGameEng = null;
	/**
	 * Per-type, per-language advert links. When non-null, they override advUrl in goAdvURL.
	 */
	private String advUrlRealChi = null;
	private String advUrlRealEng = null;
	private String advUrlDemoChi = null;
	private String advUrlDemoEng = null;
	private String advUrlGameChi = null;
	private String advUrlGameEng = null;

	/**
	 * Per-type, per-language image URLs read from the same advert reply as the links.
	 */
	private String advImageRealChi = null;
	private String advImageRealEng = null;
	private String advImageDemoChi = null;
	private String advImageDemoEng = null;
	private String advImageGameChi = null;
	private String advImageGameEng = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// LogonLayout inflates the logon layout into itself and watches its own height to tell
		// whether the keyboard is showing.
		setContentView(new LogonLayout(this, null));

		// Must run before any view setup, because the code below reads savedUserName,
		// needSaveUserName and lastLoginType.
		restoreUserPreference();

		int imagewidth = 0;
		ImageView imageView = (ImageView) findViewById(R.id.logon_softLogo);

		// The logo gets four fifths of the screen width, e.g. 1080 px gives a max width of 864.
		imagewidth = (fScrWidthPixel * 4 / 5);
		imageView.setAdjustViewBounds(true);
		imageView.setMaxWidth(imagewidth);

		int langlmagewidth = 0;
		// The width left over is halved and used as side padding for the language row: (1080 -
		// 864) >> 1 = 108 px on each side.
		langlmagewidth = fScrWidthPixel - imagewidth;
		langlmagewidth >>= 1;
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.logon_langLayout);

		linearLayout.setPadding(langlmagewidth, 0, langlmagewidth, 0);

		Resources resources = getResources();
		Drawable imageDrawable = resources
				.getDrawable(R.drawable.ic_menu_delete);
		// Width of the delete icon, used below to shrink the text fields so the clear buttons fit
		// next to them.
		int deleteButtonWidth = imageDrawable.getIntrinsicWidth();
		userName = (EditText) findViewById(R.id.login_userNameEditText);
		userPassword = (EditText) findViewById(R.id.login_userpasswordEditText);
		saveCheckBox = (CheckBox) findViewById(R.id.saveAccNameCheckbox);

		loginSpinner = (Spinner) findViewById(R.id.loginSpinner);
		advButton = (ImageButton) findViewById(R.id.login_advrBut);
		// Uses the advert flag just restored from preferences; setAdvOption can show the button
		// again later.
		if (!TDFutureApplication.isAdvOptionEnabled) {
			advButton.setVisibility(View.GONE);
		}

		loginTypeTV = (TextView) findViewById(R.id.login_loginTypeText);
		loginType2TV = (TextView) findViewById(R.id.login_loginType2Text);

		// The login list is initialised before its labels are copied into the spinner adapter.
		AccountMangement.loginListInit(actContext);
		ArrayList<String> loginList = new ArrayList<String>();
		loginList.addAll(Arrays.asList(AccountMangement.getStringArray(actContext)));

		loginSpinnerAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, loginList);
		loginSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		loginSpinner.setAdapter(loginSpinnerAdapter);
		// Acts only when the position differs from lastSpinnerPos. Re-selecting the same item, or
		// a programmatic setSelection to the remembered index, therefore leaves the fields and
		// dialogs alone.
		loginSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(lastSpinnerPos != position){
					// Switching login type wipes both credentials so a name meant for one type is
					// not sent under another.
					userName.setText("");
					userPassword.setText("");
					lastSpinnerPos = position;
					String tempMsg = null;
					TDFutureLog.w("DevDebug", "onItemSelected position="+ position);
					// setLoginType maps the index to a type. showLoginOrDemo then refreshes
					// isLoginDemo, the button image and both type labels.
					lastLoginType = AccountMangement.setLoginType(position);
					showLoginOrDemo();

					// Game type: a non-empty server notice is shown. A null notice falls back to a
					// built-in OK/Cancel dialog. An empty notice shows nothing.
					if (lastLoginType == LoginType.loginGame) {
						if (TDFutureAppInfo.IsChinese()) {
							tempMsg = changeTypeMsgGameChi;
						} else {
							tempMsg = changeTypeMsgGameEng;
						}
						if (tempMsg != null) {
							if (tempMsg.length() > 0) {
								DialogShow(tempMsg);
							}

						} else {
							// Built-in game dialog: OK opens the registration page in a browser,
							// and cancel does nothing.
							AppDialogOKCancel dialog2 = new AppDialogOKCancel(
									actContext, R.style.TradeDialog_Style,
									R.layout.app_dialog_okcancel2);
							dialog2.SetTextContent(getResources().getString(R.string.gameInfoText));
							dialog2.SetTextVisibility(false);
							dialog2.SetButtonText(R.string.gameInfoConfirmText,	R.string.gameInfoCancelText);
							dialog2.show(new AppDialogOKCancel.IAppDialogOKCancel() {

								@Override
								public void OnOK_Click(DialogInterface iDialog) {
									goRegGame();
								}

								@Override
								public void OnDialogCancel(DialogInterface iDialog) {

								}

								@Override
								public void OnCancel_Click(DialogInterface iDialog) {

								}

							}, true);
						}

					} else if (lastLoginType == LoginType.loginDemo) {
						// Demo type: a null server notice falls back to the built-in demo text,
						// while an empty one shows nothing.
						if (TDFutureAppInfo.IsChinese()) {
							tempMsg = changeTypeMsgDemoChi;
						} else {
							tempMsg = changeTypeMsgDemoEng;
						}
						if (tempMsg != null) {
							if (tempMsg.length() > 0) {
								DialogShow(tempMsg);
							}
						} else {
							DialogShow(getResources().getString(R.string.demoInfoText));
						}
					} else if (lastLoginType == LoginType.loginReal) {

						// Real type has no built-in fallback: only a non-empty server notice is
						// shown.
						if (TDFutureAppInfo.IsChinese()) {
							tempMsg = changeTypeMsgRealChi;
						} else {
							tempMsg = changeTypeMsgRealEng;
						}
						if (tempMsg != null && tempMsg.length() > 0) {
							DialogShow(tempMsg);
						}
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Preset fixed credentials take priority over the saved user name.
		if (presetAccount) {
			userName.setText("2006");
			userPassword.setText("12345678");
		} else {
			userName.setText(savedUserName);
		}

		// The fields shrink only when the logo width leaves more than 60 px beyond the icon. For
		// example, 864 and a 48 px icon give fields 816 px wide.
		if (imagewidth > deleteButtonWidth + 60) {
			imagewidth = imagewidth - deleteButtonWidth;
			userName.setWidth(imagewidth);
			userPassword.setWidth(imagewidth);
		}
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(16); // limit the password length
		userPassword.setFilters(filters);

		// All buttons, including the advert button below, go through onClick, which switches on
		// the view id.
		findViewById(R.id.logon_chnBut).setOnClickListener(this);
		findViewById(R.id.logon_engBut).setOnClickListener(this);
		findViewById(R.id.login_userNameClearBut).setOnClickListener(this);
		findViewById(R.id.login_userpasswordClearBut).setOnClickListener(this);
		findViewById(R.id.login_LoginButton).setOnClickListener(this);
		findViewById(R.id.login_Disclaimers).setOnClickListener(this);
		findViewById(R.id.login_ContactUs).setOnClickListener(this);
		advButton.setOnClickListener(this);

		// The language radio buttons start out matching the language currently in use.
		if (TDFutureAppInfo.IsChinese()) {
			RadioButtonStateChange(R.id.logon_chnBut, true);
		} else {
			RadioButtonStateChange(R.id.logon_engBut, true);
		}
		LanguageTextModify(TDFutureAppInfo.IsChinese());

		// Pairs with the TextWatcher below: the password is cleared only when focus leaves after
		// an actual edit.
		userName.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && userNameTextChanged) {
					userNameTextChanged = false;
					userPassword.setText("");
				}
			}
		});

		userName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				userNameTextChanged = true;

			}
		});

		saveCheckBox.setChecked(needSaveUserName);
		// lastSpinnerPos is set to the target index before setSpinner selects it. onItemSelected
		// then sees an unchanged position and does not clear the fields or pop a notice at
		// startup.
		lastSpinnerPos = AccountMangement.LoginTypeToIndex(lastLoginType);
		setSpinner(lastSpinnerPos);
		((EditText) findViewById(R.id.login_userpasswordEditText))
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						TDFutureLog.i("DevDebug",
								"userPassword onEditorAction actionId="
										+ actionId);
						// The keyboard's Done action clicks the login button, so the same
						// validation in onClick runs; other actions are left to the system.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							findViewById(R.id.login_LoginButton).performClick();
							return true;
						} else {
							return false;
						}
					}
				});

		SetActivityToTop();   // always on top 

		// The preferences manager is initialised before checkHasPermission, which reads the stored
		// device ID through it.
		SharedPrefsManager.GetInstance().Init(getApplicationContext());

		// Notifications and the push service are switched on every time this screen is created.
		NotificationConfigInfo.Init(getApplicationContext());
		NotificationConfigInfo.SetOnOffNotification(true);
		TDPushManager.GetInstance().SetIsEnableService(true);

		// The advert image and link are fetched on a worker thread, only when the restored option
		// allows it.
		if (TDFutureApplication.isAdvOptionEnabled) {
			ReqAdv();
		}
		// Asks for the phone-state permission early. mLoginProgressing is still false, so a grant
		// here only records the device ID.
		checkHasPermission();
	}

	/**
	 * Sets the login type for the position, then, if the adapter exists, reloads its labels,
	 * selects the position and refreshes the login-type visuals. Without an adapter, only the type
	 * is set.
	 */
	private void setSpinner(int position){
		lastLoginType = AccountMangement.setLoginType(position);

		if (loginSpinnerAdapter != null) {

			// The adapter is cleared and refilled because the list may have changed after
			// loginListInit or a language switch.
			loginSpinnerAdapter.clear();

			String[] tempLoginStrings = AccountMangement.getStringArray(actContext);
			for (int i = 0; i < tempLoginStrings.length; i++) {
				loginSpinnerAdapter.add(tempLoginStrings[i]);
			}
			loginSpinner.setSelection(position);
			showLoginOrDemo();
		}
	}

	private void RadioButtonStateChange(int radioButtonID, boolean newRadioButtonState) {

		((RadioButton) findViewById(radioButtonID)).setChecked(newRadioButtonState);
	}

	/**
	 * Calls setLanguage before resolving any resource. It then reapplies hints, labels, the
	 * version line and the spinner labels, keeping the current selection.
	 */
	private void LanguageTextModify(boolean blOn) {

		setLanguage();
		TextView disclaimersTV = (TextView) findViewById(R.id.login_Disclaimers);

		TextView crTV = (TextView) findViewById(R.id.login_CompanyName);
		TextView crpyTV = (TextView) findViewById(R.id.login_CopyrightLabel);
		TextView verTV = (TextView) findViewById(R.id.login_VersionLabel);
		// The displayed version is appended after the version label, followed by a trailing space.
		String verStr = TDFutureAppInfo.GetDisplayProgramVersion()+" ";

		TextView contactUsTV = (TextView) findViewById(R.id.login_ContactUs);

		userName.setHint(R.string.userNameText);
		userPassword.setHint(R.string.passwordText);

		crTV.setText(R.string.company_nameText);
		crpyTV.setText(R.string.companyCopyrightText);

		String versionText = getString(R.string.splashVersionText);

		versionText = versionText + verStr;
		saveCheckBox.setText(R.string.LogonSaveUserNameText);
		disclaimersTV.setText(R.string.disclaimersText);
		contactUsTV.setText(R.string.contactUsText);
		((TextView) findViewById(R.id.login_LoginButtonText)).setText(R.string.loginButtonText);
		verTV.setText(versionText);
		// The labels are refilled in place; the spinner position is not changed here.
		if (loginSpinnerAdapter != null) {

			loginSpinnerAdapter.clear();

			String[] tempLoginStrings = AccountMangement
					.getStringArray(actContext);

			for (int i = 0; i < tempLoginStrings.length; i++) {
				loginSpinnerAdapter.add(tempLoginStrings[i]);
			}
		}
		loginTypeTV.setText(AccountMangement.getResID());
		loginType2TV.setText(AccountMangement.getResID());
	}

	/**
	 * Returns quietly when nothing has focus or the input service is unavailable. Any exception is
	 * logged and not rethrown.
	 */
	protected void HideKeyBoard() {
		try {
			View focusView = getCurrentFocus();
			if (focusView == null)
				return;
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm == null)
				return;
			if (imm.isActive())
				imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		} catch (Exception e) {
			TDFutureLog.e(GetIdentity(), "HideKeyBoard: " + e.toString());
		}
	}

	// *****************************
	// user name cache
	protected void storeUserPreference() {

		// save user datas to preference

		SharedPreferences s = getSharedPreferences("userdata", 0);
		// Writes to the "userdata" preferences. The name is stored only while saving is enabled,
		// otherwise an empty string, so unchecking the box erases a previously saved name.
		SharedPreferences.Editor editor = s.edit();
		editor.putBoolean("needSaveUserName", needSaveUserName);
		editor.putString("savedUserName", needSaveUserName ? savedUserName : "");

		// The demo flag survives as true only after a non-real login; any real login stores false.
		if (!isLoginDemo) {
			isAllowDemo = false;
		}
		editor.putBoolean("isAllowDemo", isAllowDemo);

		editor.putBoolean("isShowAdv", TDFutureApplication.isAdvOptionEnabled);
		// The login type is read back from AccountMangement so the stored value is the one
		// actually used for this login.
		lastLoginType = AccountMangement.getLoginType();
		editor.putInt("loginTypeValue", lastLoginType.getValue());
		editor.commit();
	}

	/**
	 * Reads the same "userdata" keys. Except for isAllowDemo (default true), each default is the
	 * field's current value, so a first run keeps the field initialisers.
	 */
	protected void restoreUserPreference() {
		// restore data from preference
		SharedPreferences s = getSharedPreferences("userdata", 0);
		needSaveUserName = s.getBoolean("needSaveUserName", needSaveUserName);
		// The saved name is read only when saving was enabled, otherwise it starts empty.
		savedUserName = needSaveUserName ? s.getString("savedUserName", savedUserName):"";

		isAllowDemo = s.getBoolean("isAllowDemo", true);

		TDFutureApplication.isAdvOptionEnabled = s.getBoolean("isShowAdv",TDFutureApplication.isAdvOptionEnabled);
		// The stored int is turned back into a LoginType and pushed into AccountMangement, so the
		// list and labels start on that type.
		lastLoginType = AccountMangement.LoginType.getLoginType(s.getInt("loginTypeValue",lastLoginType.getValue()));
		AccountMangement.setLoginType(lastLoginType);
	}

	/**
	 * Login-change notifications are received only while the screen is in the foreground; onPause
	 * removes the listener.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.appHost.GetGlobalFutureDataStore().addDataChangeListener(StoreDataChangeType.Login, LogonActivity.this);

		// A forced-logout notice is shown once and then cleared so it does not reappear on the
		// next resume.
		if (TDFutureApplication.isPopForceLogoutFromNotify) {
			DialogShowAnywhere(this.getResources().getString(
					R.string.serverReplyErrorReloginText));
			TDFutureApplication.isPopForceLogoutFromNotify = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Hides the keyboard before the listener is removed so it does not stay up over the next
		// screen.
		HideKeyBoard();

		appHost.GetGlobalFutureDataStore().removeDataChangeListener(StoreDataChangeType.Login, this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.logon_chnBut:
			// Texts are refreshed only when SetAsChinese returns true.
			if (TDFutureAppInfo.SetAsChinese(true)) {
				LanguageTextModify(TDFutureAppInfo.IsChinese());
			}
			break;
		case R.id.logon_engBut:
			if (TDFutureAppInfo.SetAsChinese(false)) {
				LanguageTextModify(TDFutureAppInfo.IsChinese());
			}
			break;
		case R.id.login_Disclaimers:
			DialogShow(getResources().getString(R.string.disclaimersContentText));
			break;
		case R.id.login_ContactUs:
			DialogShow(getResources().getString(R.string.contactUsContentText));
			break;
		case R.id.login_userNameClearBut:
			userName.setText("");
			break;
		case R.id.login_userpasswordClearBut:
			userPassword.setText("");
			break;

		case R.id.login_LoginButton:
			// Both values are trimmed, so leading or trailing spaces are never sent.
			String strAccName = userName.getText().toString().trim();
			String strPasswd = userPassword.getText().toString().trim();
			// A non-ASCII user name shakes the field for 500 ms, focuses it and abandons the
			// login; the password gets the same check next.
			if (CommunicTools.isASCIIString(strAccName) == false) {
				Animation animShake = AnimationUtils.loadAnimation(
						LogonActivity.this, R.anim.shake);
				animShake.setDuration(500);
				findViewById(R.id.login_userNameEditText).startAnimation(
						animShake);
				findViewById(R.id.login_userNameEditText).requestFocus();
				break;
			}
			if (CommunicTools.isASCIIString(strPasswd) == false) {
				Animation animShake = AnimationUtils.loadAnimation(
						LogonActivity.this, R.anim.shake);
				animShake.setDuration(500);
				findViewById(R.id.login_userpasswordEditText).startAnimation(
						animShake);
				findViewById(R.id.login_userpasswordEditText).requestFocus();
				break;
			}
			HideKeyBoard();

			// Without permission, a request is now pending. mLoginProgressing makes
			// onRequestPermissionsResult resume the login after a grant.
			if(checkHasPermission()){
				LoginWithPreLogin(strAccName, strPasswd, isLoginDemo);
			} else{
				mLoginProgressing = true;
			}

			break;
		case R.id.login_advrBut:
			goAdv();
			break;
		default:
		}
	}

	/**
	 * Opens the fixed game registration page in an external browser.
	 */
	private void goRegGame(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://www.futures-broker.example/enroll/game.do"));
		startActivity(intent);
	}

	/**
	 * Does nothing until the advert reply has set advUrl. A non-null link for the current type and
	 * language overrides advUrl; an empty result opens nothing. For example, a real login in
	 * English with no English real link uses advUrl.
	 */
	private void goAdvURL(){
		if (advUrl != null) {
			String tempAdvUrl = null;
			String adv = advUrl;
			if (lastLoginType == LoginType.loginReal) {
				if (TDFutureAppInfo.IsChinese()) {
					tempAdvUrl = advUrlRealChi;
				} else {
					tempAdvUrl = advUrlRealEng;
				}
			} else if (lastLoginType == LoginType.loginDemo) {
				if (TDFutureAppInfo.IsChinese()) {
					tempAdvUrl = advUrlDemoChi;
				} else {
					tempAdvUrl = advUrlDemoEng;
				}
			} else if (lastLoginType == AccountMangement.LoginType.loginGame) {
				if (TDFutureAppInfo.IsChinese()) {
					tempAdvUrl = advUrlGameChi;
				} else {
					tempAdvUrl = advUrlGameEng;
				}
			}
			if (tempAdvUrl != null) {
				adv = tempAdvUrl;
			}

			if (adv != null && adv.length() > 0) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(adv));
				startActivity(intent);
			}
		}
	}
	/**
	 * The advert button simply delegates to goAdvURL.
	 */
	private void goAdv() {
		goAdvURL();

	}

	/**
	 * Any type other than real sets isLoginDemo, which is passed to the pre-login request. The
	 * null checks guard views that may not be found.
	 */
	private void showLoginOrDemo(){
		isLoginDemo = !AccountMangement.isLoginReal();
		ImageButton loginButton = (ImageButton) findViewById(R.id.login_LoginButton);
		if (loginButton != null) {
			loginButton.setBackgroundResource(AccountMangement.getImgResID());
		}

		if (loginTypeTV != null) {
			loginTypeTV.setText(AccountMangement.getResID());
		}

		if (loginType2TV != null) {
			loginType2TV.setText(AccountMangement.getResID());
		}
	}

	// Login session initial (1st step of login procedure)
	private void LoginWithPreLogin(String strAccNum, String strPasswd, boolean isDemo) {
		// The credentials are kept before sending so the asynchronous pre-login reply can finish
		// the login with them.
		try {
			preLoginStoredUserName = strAccNum;
			preLoginStoredPassword = strPasswd;
			preloginStoredIsDemo = isDemo;

			NonSPRequest requester = new NonSPRequest(this.actContext);
			// The progress dialog is shown only when the request is accepted. IServer_Response
			// dismisses it for any reply, and exceptions are only logged.
			if (requester.PreLoginRequest(this, strAccNum, isDemo)) {
				MyDialogShow(this, "", getResources().getString(R.string.loginInProgress), true);
			}
		} catch (Exception e) {
			TDFutureLog.w("DevDebug","LoginWithPreLogin exception: " + e.toString());
		}
	}

	/**
	 * Opens the main menu first, then saves the checkbox state and name, clears the preset flag
	 * and stores both preference sets. It then starts the websocket and push services.
	 */
	private void AfterLogonSuccess() {
		// Go straight to the main menu
		SwitchForwardActivity(OptionMenuActivity.class, new Intent().putExtra("login", true));
		// Save user name if needed
		needSaveUserName = saveCheckBox.isChecked();
		// The name is copied only when saving is checked; otherwise the previous savedUserName is
		// left, and storeUserPreference writes an empty string for it.
		if (needSaveUserName) {
			savedUserName = userName.getText().toString();
		}
		presetAccount = false;
		storeUserPreference();

		storeLoginPreference();
		NotifyWebSocketManager.getInstance().StartWebSocket(getApplicationContext());

		TDFutureLog.i("DevDebug", "TDPushManager StartTDPushService");
		// The account name is written to preferences before the push service starts.
		SharedPrefsManager.GetInstance().SetAccountNameToPrefs(TDFutureApplication.SPManager.getAccountName());
		TDPushManager.GetInstance().StartTDPushService(this);
	}

	/**
	 * Base64-decodes the server text into a String using the platform default charset. On any
	 * decoding failure, the input is returned unchanged.
	 */
	private String getLoginMsg(String msgStr){
		String decoMsg = msgStr;
		try {
			decoMsg = new String(Base64.decode(msgStr));
		} catch (Exception e) {

		}
		return decoMsg;
	}

	/**
	 * Stores the disabled-items string. When reloading, it rebuilds the list and reselects the
	 * index of lastLoginType; updating lastSpinnerPos first stops onItemSelected from treating
	 * this as a user switch.
	 */
	private void setLoginItemDisabled(String itemStr, boolean isReload){
		AccountMangement.storeLoginTypePreference(actContext, itemStr);
		if(isReload){
			AccountMangement.loginListInit(actContext);
			lastSpinnerPos = AccountMangement.LoginTypeToIndex(lastLoginType);
			setSpinner(lastSpinnerPos);
		}
	}
	/**
	 * The single-argument form always reloads the list and spinner.
	 */
	private void setLoginItemDisabled(String itemStr){
		setLoginItemDisabled(itemStr, true);
	}

	/**
	 * Enabled unless the value is exactly "0". A missing (null) field therefore enables the
	 * option.
	 */
	private void setTDStockProOption(String item) {
		TDFutureApplication.isTDStockProOptionEnabled = (item == null || !item.equals("0"));
	}

	/**
	 * Same "0 disables" rule. The button becomes visible only when the option is on and the banner
	 * image has already loaded.
	 */
	private void setAdvOption(String item) {
		TDFutureApplication.isAdvOptionEnabled = (item == null || !item.equals("0")) ? true
				: false;
		advButton
				.setVisibility((TDFutureApplication.isAdvOptionEnabled && advImage != null) ? View.VISIBLE
						: View.GONE);
	}

	private void setTDLoginURL(String url_str) {
		TDFutureApplication.TDLoginURL = url_str;
		TDFutureLog.i("DevDebug", "TDLoginURL: " + url_str);
	}

	/**
	 * The flag is true only for exactly "1"; null or any other value clears it.
	 */
	private void setServer(String serverStr) {
		TDFutureApplication.isGOSServer = false;
		if (serverStr != null && serverStr.equals("1")) {
			TDFutureApplication.isGOSServer = true;
		}
		TDFutureLog.i("DevDebug", "Server string: " + serverStr);
	}

	private void setSession(String sessionStr){
		// six HHMM fields, each followed by a one-character separator
		if(sessionStr != null && sessionStr.length() >= 29){
			// Fields at offsets 0, 5, 10, 15, 20 and 25 are each HHMM; the second and third are
			// the session start and end. All twelve numbers are parsed before any shared array is
			// written, so a non-numeric field leaves the arrays as they were.
			try{
				int hOS1 = Integer.parseInt(sessionStr.substring(0, 2));
				int mOS1 = Integer.parseInt(sessionStr.substring(2, 4));
				//--------------------------------------------------------------
				int sHour = Integer.parseInt(sessionStr.substring(5, 7));
				int smin = Integer.parseInt(sessionStr.substring(7, 9));
				//--------------------------------------
				int eHour = Integer.parseInt(sessionStr.substring(10, 12));
				int emin = Integer.parseInt(sessionStr.substring(12, 14));

				//--------------------------------------------------------------------
				int hOS2 = Integer.parseInt(sessionStr.substring(15, 17));
				int mOS2 = Integer.parseInt(sessionStr.substring(17, 19));

				//------------------------------------------------------------------
				int hOS3 = Integer.parseInt(sessionStr.substring(20, 22));
				int mOS3 = Integer.parseInt(sessionStr.substring(22, 24));

				//------------------------------------------------------------------
				int hOS4 = Integer.parseInt(sessionStr.substring(25, 27));
				int mOS4 = Integer.parseInt(sessionStr.substring(27, 29));

				TDFutureLog.i("DevDebug", "tempSessionTimes before: "
						+ TDFutureApplication.tempSessionTimes[0][0] + ","
						+ TDFutureApplication.tempSessionTimes[0][1] + ","
						+ TDFutureApplication.tempSessionTimes[1][0] + ","
						+ TDFutureApplication.tempSessionTimes[1][1] + ","
						+ TDFutureApplication.tempSessionTimes[2][0] + ","
						+ TDFutureApplication.tempSessionTimes[2][1] + ","
						+ TDFutureApplication.tempSessionTimes[3][0] + ","
						+ TDFutureApplication.tempSessionTimes[3][1] + ","
						+ TDFutureApplication.tempSessionTimes[4][0] + ","
						+ TDFutureApplication.tempSessionTimes[4][1] + ","
						+ TDFutureApplication.tempSessionTimes[5][0] + ","
						+ TDFutureApplication.tempSessionTimes[5][1]);
				//-------------------------data from server----------------
				TDFutureApplication.tempSessionTimes[0][0] = hOS1;
				// The parsed hours and minutes are copied in field order into six (hour, minute)
				// rows.
				TDFutureApplication.tempSessionTimes[0][1] = mOS1;
				TDFutureApplication.tempSessionTimes[1][0] = sHour;
				TDFutureApplication.tempSessionTimes[1][1] = smin;
				TDFutureApplication.tempSessionTimes[2][0] = eHour;
				TDFutureApplication.tempSessionTimes[2][1] = emin;
				TDFutureApplication.tempSessionTimes[3][0] = hOS2;
				TDFutureApplication.tempSessionTimes[3][1] = mOS2;
				TDFutureApplication.tempSessionTimes[4][0] = hOS3;
				TDFutureApplication.tempSessionTimes[4][1] = mOS3;
				TDFutureApplication.tempSessionTimes[5][0] = hOS4;
				TDFutureApplication.tempSessionTimes[5][1] = mOS4;

				TDFutureLog.i("DevDebug", "tempSessionTimes after: "
						+ TDFutureApplication.tempSessionTimes[0][0] + ","
						+ TDFutureApplication.tempSessionTimes[0][1] + ","
						+ TDFutureApplication.tempSessionTimes[1][0] + ","
						+ TDFutureApplication.tempSessionTimes[1][1] + ","
						+ TDFutureApplication.tempSessionTimes[2][0] + ","
						+ TDFutureApplication.tempSessionTimes[2][1] + ","
						+ TDFutureApplication.tempSessionTimes[3][0] + ","
						+ TDFutureApplication.tempSessionTimes[3][1] + ","
						+ TDFutureApplication.tempSessionTimes[4][0] + ","
						+ TDFutureApplication.tempSessionTimes[4][1] + ","
						+ TDFutureApplication.tempSessionTimes[5][0] + ","
						+ TDFutureApplication.tempSessionTimes[5][1]);

				TDFutureLog.i("DevDebug", "tempNightMarket before: "
						+ TDFutureApplication.tempNightMarket[0] + " , "
						+ TDFutureApplication.tempNightMarket[1]);

				// The night-market bounds come from the fourth and fifth fields with "00" seconds
				// appended; each call also gets the array's current value.
				TDFutureApplication.tempNightMarket[0] = StringTools.GetDoubleTime(sessionStr.substring(20, 24) + "00",TDFutureApplication.tempNightMarket[0]);
				TDFutureApplication.tempNightMarket[1] = StringTools.GetDoubleTime(sessionStr.substring(25, 29) + "00",TDFutureApplication.tempNightMarket[1]);

				TDFutureLog.i("DevDebug", "tempNightMarket after: "
						+ TDFutureApplication.tempNightMarket[0] + " , "
						+ TDFutureApplication.tempNightMarket[1]);

				TDFutureLog.i("DevDebug", "tempChartBreakLine before: "
						+ TDFutureApplication.tempChartBreakLine[0][0] + " , "
						+ TDFutureApplication.tempChartBreakLine[0][1] + " , "
						+ TDFutureApplication.tempChartBreakLine[1][0] + " , "
						+ TDFutureApplication.tempChartBreakLine[1][1]);

				// The first break point is the session start plus one minute, with carry, e.g.
				// 08:59 becomes 09:00.
				int temph;
				int tempm = smin + 1;

				if (tempm >= 60) {
					temph = sHour + 1;
					tempm = tempm - 60;
					smin = smin - 60;
				} else {
					temph = sHour;
				}

				TDFutureApplication.tempChartBreakLine[0][0] = temph;
				TDFutureApplication.tempChartBreakLine[0][1] = tempm;

				// The second break point is the first one shifted by the gap between session end
				// and the fourth field, plus one minute. With start 08:45, end 11:30 and fourth
				// field 13:30: 08:46 becomes 10:47.
				int breakh = temph + (hOS2 - eHour);
				int breakm = tempm + (mOS2 - emin + 1);

				// A single carry or borrow brings the minute back into 0–59.
				if (breakm >= 60) {
					breakh++;
					breakm = breakm - 60;

				} else if (breakm < 0) {
					breakh--;
					breakm = breakm + 60;

				}

				TDFutureApplication.tempChartBreakLine[1][0] = breakh;
				TDFutureApplication.tempChartBreakLine[1][1] = breakm;

				TDFutureLog.i("DevDebug", "tempChartBreakLine after: "
						+ TDFutureApplication.tempChartBreakLine[0][0] + " , "
						+ TDFutureApplication.tempChartBreakLine[0][1] + " , "
						+ TDFutureApplication.tempChartBreakLine[1][0] + " , "
						+ TDFutureApplication.tempChartBreakLine[1][1]);

				TDFutureLog.i("DevDebug", "tempChartTimeDiscard before: "
						+ TDFutureApplication.tempChartTimeDiscard[0][0] + " , "
						+ TDFutureApplication.tempChartTimeDiscard[0][1] + " , "
						+ TDFutureApplication.tempChartTimeDiscard[1][0] + " , "
						+ TDFutureApplication.tempChartTimeDiscard[1][1]);

				// Discard windows run from the session start to its end and from the fourth field
				// to the fifth. The first bound of each pair uses delta arguments 0,1,0 and the
				// second uses 0,-1,0.
				TDFutureApplication.tempChartTimeDiscard[0][0] = StringTools.GetDoubleTimeaAdd(sessionStr.substring(5, 9) + "00", 0,1,0, TDFutureApplication.tempChartTimeDiscard[0][0]);
				TDFutureApplication.tempChartTimeDiscard[0][1] = StringTools.GetDoubleTimeaAdd(sessionStr.substring(10, 14) + "00", 0,-1,0,TDFutureApplication.tempChartTimeDiscard[0][1]);
				TDFutureApplication.tempChartTimeDiscard[1][0] = StringTools.GetDoubleTimeaAdd(sessionStr.substring(15, 19) + "00", 0,1,0, TDFutureApplication.tempChartTimeDiscard[1][0]);
				TDFutureApplication.tempChartTimeDiscard[1][1] = StringTools.GetDoubleTimeaAdd(sessionStr.substring(20, 24) + "00", 0,-1,0, TDFutureApplication.tempChartTimeDiscard[1][1]);

				TDFutureLog.i("DevDebug", "tempChartTimeDiscard after: "
						+ TDFutureApplication.tempChartTimeDiscard[0][0] + " , "
						+ TDFutureApplication.tempChartTimeDiscard[0][1] + " , "
						+ TDFutureApplication.tempChartTimeDiscard[1][0] + " , "
						+ TDFutureApplication.tempChartTimeDiscard[1][1]);

				TDFutureLog.i("DevDebug",
						"tempChartRemapChartToReal before: "
								+ TDFutureApplication.tempChartRemapChartToReal[0][0]
								+ " , "
								+ TDFutureApplication.tempChartRemapChartToReal[0][1]
								+ " , "
								+ TDFutureApplication.tempChartRemapChartToReal[0][2]
								+ " , "
								+ TDFutureApplication.tempChartRemapChartToReal[1][0]
								+ " , "
								+ TDFutureApplication.tempChartRemapChartToReal[1][1]
								+ " , "
								+ TDFutureApplication.tempChartRemapChartToReal[1][2]);

				int hourDiv;
				int minuteDiv;
				int temp;

				// Worked example, start 08:45, end 11:30, fourth field 13:30, fifth 15:00: hourDiv
				// 3, minuteDiv -16, so temp is 164 minutes and then 810 - 164 = 646, giving row 1
				// as 10:46.
				hourDiv = (eHour - temph);
				minuteDiv = (emin - smin) - 1;
				temp = (hourDiv * 60) + minuteDiv;
				temp = (hOS2 * 60) + mOS2 - temp;

				TDFutureApplication.tempChartRemapChartToReal[0][0] = temph;
				TDFutureApplication.tempChartRemapChartToReal[0][1] = smin;
				// Same example: offset 164 × 60000 = 9,840,000 ms. Row 1 adds the 90-minute gap
				// between the fourth and fifth fields minus one: 253 × 60000 = 15,180,000 ms.
				TDFutureApplication.tempChartRemapChartToReal[0][2] = (hourDiv * 60 + minuteDiv) * 60000;

				TDFutureApplication.tempChartRemapChartToReal[1][0] = temp / 60;
				TDFutureApplication.tempChartRemapChartToReal[1][1] = temp % 60;
				TDFutureApplication.tempChartRemapChartToReal[1][2] = ((hourDiv * 60 + minuteDiv) + ((hOS3 - hOS2) * 60 + mOS3 - mOS2) - 1) * 60000;

				TDFutureLog.i("DevDebug","tempChartRemapChartToReal after: "
						+ TDFutureApplication.tempChartRemapChartToReal[0][0]
						+ " , "
						+ TDFutureApplication.tempChartRemapChartToReal[0][1]
						+ " , "
						+ TDFutureApplication.tempChartRemapChartToReal[0][2]
						+ " , "
						+ TDFutureApplication.tempChartRemapChartToReal[1][0]
						+ " , "
						+ TDFutureApplication.tempChartRemapChartToReal[1][1]
						+ " , "
						+ TDFutureApplication.tempChartRemapChartToReal[1][2]);

				TDFutureLog.i("DevDebug",
						"tempChartRemapRealToChart before: "
								+ TDFutureApplication.tempChartRemapRealToChart[0][0]
								+ " , "
								+ TDFutureApplication.tempChartRemapRealToChart[0][1]
								+ " , "
								+ TDFutureApplication.tempChartRemapRealToChart[0][2]
								+ " , "
								+ TDFutureApplication.tempChartRemapRealToChart[1][0]
								+ " , "
								+ TDFutureApplication.tempChartRemapRealToChart[1][1]
								+ " , "
								+ TDFutureApplication.tempChartRemapRealToChart[1][2]);

				// The first real-to-chart point is the session end minus one minute, with borrow,
				// e.g. 11:00 becomes 10:59.
				tempm = emin - 1;
				if (tempm < 0) {
					temph = eHour - 1;
					tempm = tempm + 60;
				} else {
					temph = eHour;
				}

				// Offsets here are the negatives of the chart-to-real offsets, so mapping one way
				// and then the other cancels out.
				TDFutureApplication.tempChartRemapRealToChart[0][0] = temph;
				TDFutureApplication.tempChartRemapRealToChart[0][1] = tempm;
				TDFutureApplication.tempChartRemapRealToChart[0][2] = -TDFutureApplication.tempChartRemapChartToReal[0][2]; // time offset

				// The second point is the fifth field minus one minute, borrowing an hour when the
				// minute would go negative.
				tempm = mOS3 - 1;
				if (tempm < 0) {
					temph = hOS3 - 1;
					tempm = tempm + 60;
				} else {
					temph = hOS3;
				}

				TDFutureApplication.tempChartRemapRealToChart[1][0] = temph;
				TDFutureApplication.tempChartRemapRealToChart[1][1] = tempm;
				TDFutureApplication.tempChartRemapRealToChart[1][2] = -TDFutureApplication.tempChartRemapChartToReal[1][2]; // time offset

				TDFutureLog.i("DevDebug","tempChartRemapRealToChart after: "
						+ TDFutureApplication.tempChartRemapRealToChart[0][0]
						+ " , "
						+ TDFutureApplication.tempChartRemapRealToChart[0][1]
						+ " , "
						+ TDFutureApplication.tempChartRemapRealToChart[0][2]
						+ " , "
						+ TDFutureApplication.tempChartRemapRealToChart[1][0]
						+ " , "
						+ TDFutureApplication.tempChartRemapRealToChart[1][1]
						+ " , "
						+ TDFutureApplication.tempChartRemapRealToChart[1][2]);

			}catch (Exception e) {
				// Only logged; whatever arrays were already written keep their new values.
				TDFutureLog.i("DevDebug", "Session string format unmatched: ");
			}
		}
		// The raw session string is logged whether or not it was applied, including null or
		// too-short values.
		TDFutureLog.i("DevDebug", "Session string: " + sessionStr);
	}

	/**
	 * The value is stored still encoded; decoding is only for the log. It is assigned before
	 * decoding, so a decode failure still keeps it.
	 */
	private void setUserSMSNum(String smsNum) {
		try {
			TDFutureApplication.user_sms_number = smsNum;
			TDFutureLog.i("DevDebug", "SMS : " + smsNum +(smsNum!=null? ("decoded: "+new String(Base64.decode(smsNum))) : ""));
		} catch (Exception e) {
			TDFutureLog.w("DevDebug", "SMS exception: " + e.toString());
		}
	}
	/**
	 * The email value follows the same rule: it is stored as received and decoded only for
	 * logging.
	 */
	private void setUserEmailAddr(String emailAddr) {
		try {
			TDFutureApplication.user_email_addr = emailAddr;
			TDFutureLog.i("DevDebug", "Email : " + emailAddr +(emailAddr!=null? ("decoded: "+new String(Base64.decode(emailAddr))) : ""));
		} catch (Exception e) {
			TDFutureLog.w("DevDebug", "Email exception: " + e.toString());
		}
	}
	private void setOTPValidTime(String otpValidTime) {
		try {
			TDFutureApplication.otp_valid_time = otpValidTime;
			TDFutureLog.i("DevDebug", "OTPValidTime : " + otpValidTime );
		} catch (Exception e) {
			TDFutureLog.w("DevDebug", "OTPValidTime exception: " + e.toString());
		}
	}
	/**
	 * Two-factor is on for any non-empty value other than "0"; null or empty turns it off. The raw
	 * string is kept as well.
	 */
	private void set2FAEnabled(String twoFAEnableStr) {
		try {
			if(twoFAEnableStr!=null && twoFAEnableStr.length()>0 && !twoFAEnableStr.equals("0")){
				TDFutureApplication.twoFAEnabled = true;
			} else {
				TDFutureApplication.twoFAEnabled = false;
			}
			TDFutureApplication.enable_2fa = twoFAEnableStr;
			
			TDFutureLog.i("DevDebug", "2FAEnabled : " + twoFAEnableStr );
		} catch (Exception e) {
			TDFutureLog.w("DevDebug", "2FAEnabled exception: " + e.toString());
		}
	}
	/****************************************************************/
	public static Drawable drawableFromUrl(String url) throws IOException {
		// This is a blocking network download, so it runs only on the ReqAdv worker thread. The
		// nested finally blocks close the stream and then disconnect, even when decoding throws.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.connect();
			InputStream is = conn.getInputStream();
			try {
				Bitmap x = BitmapFactory.decodeStream(is);
				return new BitmapDrawable(x);
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Fetches the banner only once. The download runs on the calling worker thread, and the view
	 * change is posted to the main thread through the handler. Any exception posts a hide instead.
	 */
	private void ReqAdvImage(){

		try{
			if(advImage == null){
				String imageUrl = AccountMangement.getBannerPng();
				advImage = drawableFromUrl(imageUrl);

				handler.post(new Runnable() {

					@Override
					public void run() {
						if(advImage != null){
							advButton.setImageDrawable(advImage);
							advButton.setVisibility(View.VISIBLE);
							Animation animatAction = AnimationUtils.loadAnimation(actContext, R.anim.zoom_enter);
							animatAction.setDuration(500);
							advButton.startAnimation(animatAction);
						} else {
							advButton.setVisibility(View.GONE);
						}
					}
				});
			}
		} catch (Exception e) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					advButton.setVisibility(View.GONE);
				}
			});
			TDFutureLog.w("DevDebug","ReqAdvImage exception: " + e.toString());
		}
	}
	/**
	 * Requests the advert link only while advUrl is null. The reply arrives in IServer_Response as
	 * an advert link result.
	 */
	private void ReqAdvLink(){
		try{
			if(advUrl == null){
				NonSPRequest tempNon = new NonSPRequest(actContext);

				tempNon.AdvLinkRequest(this);
			}
		} catch (Exception e) {
			TDFutureLog.w("DevDebug","ReqAdvLink exception: " + e.toString());
		}
	}
	/**
	 * The image and then the link are requested one after the other on a single new thread,
	 * keeping network work off the main thread.
	 */
	private void ReqAdv() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReqAdvImage();
				ReqAdvLink();
			}
        }).start();
    }

	/**
	 * Plain text search, not an XML parser. It takes the first "<tag>" and the first "</tag>" and
	 * returns the text between them. For example, "<link>abc</link>" gives "abc". It returns null
	 * when the opening tag is missing or the closing tag does not come after it.
	 */
	private String getXMLTagContent(String xmlData, String tag){
		if(xmlData == null || xmlData.length() <=0 || tag == null || tag.length() <=0){
			return null;
		}

		String contentStr = null;
		String tagStart = "<"+tag+">";
		String tagEnd = "</"+tag+">";

		int startIndex = -1;
		int endIndex = -1;

		startIndex = xmlData.indexOf(tagStart);

		if(startIndex >= 0){
			endIndex = xmlData.indexOf(tagEnd);

			if(endIndex > startIndex){
				try{
					contentStr = xmlData.substring(startIndex + tagStart.length(), endIndex);
				} catch (Exception e) {
					contentStr = "";
					TDFutureLog.w("DevDebug","getXMLTagContent contentStr empty.");
				}
			}
		}

		return contentStr;
	}

	@Override
	public void IServer_Response(boolean iSuccessfulSend,final SPServerReply iResult) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Cleared for each reply as it runs. Only the NonSP_Result branch sets it
						// back to true, so every other reply type also reaches GeneralServerResponse.
						isSeverReplyHandled = false;
						// The progress dialog is closed for every reply, whatever its type or
						// outcome.
						MyDialogDismiss();
				if (iSuccessfulSend) {
					// Pre-login reply: a comma-separated list whose first field is the status. On
					// "0" the fields after it are, in order: session id, login message, disabled
					// items, stock option, advert option, login URL, server, session times, SMS,
					// email, OTP time, 2FA, three user settings, AO disclaimer, AO trade and
					// history trade.
					if (iResult instanceof NonSPRequest.NonSP_Result) {
						String tempMsgStr = ((NonSPRequest.NonSP_Result) iResult).retMessage;

						if (tempMsgStr != null && tempMsgStr.length() > 0) {
							// String.split drops trailing empty fields, so empty values at the end
							// arrive as missing and stay null below.
							String[] sessionDataStr = tempMsgStr.split(",");
							if (sessionDataStr[0].equals("0")) {
								// The type before the settings are applied is kept.
								// setLoginItemDisabled can reassign lastLoginType through
								// setSpinner, and the real login then runs only when the type is
								// unchanged.
								LoginType tempLoginType = lastLoginType;
								String tempSessonID = "";
								String tempLoginAbilMsg = null;
								String tempLoginAbilItemDisable = null;
								String tempServerStr = null;
								String tempTD_SZ_STK_PRO_Enabled = null;
								String tempTDLoginURL = null;
								String tempSessionTime = null;
								String tempUserSMSNum = null;
								String tempUserEmailAddr = null;
								String tempOTPValidTime = null;
								String enable_2faStr = null;
								String userSettingIndexStr = null;
								String userSettingOptStr = null;
								String userSettingDisclaimerStr = null;
								String aoDisclaimer = null;
								String aoTradeData = null;
								String histTradeData = null;
								String tempAdvOption = null;
								if (sessionDataStr.length > 1) {
									tempSessonID = sessionDataStr[1];
									if (sessionDataStr.length > 2) {
										tempLoginAbilMsg = sessionDataStr[2];
										if (sessionDataStr.length > 3) {
											tempLoginAbilItemDisable = sessionDataStr[3];
											if (sessionDataStr.length > 4) {
												tempTD_SZ_STK_PRO_Enabled = sessionDataStr[4];
												if (sessionDataStr.length > 5) {
													tempAdvOption = sessionDataStr[5];
													if (sessionDataStr.length > 6) {
														tempTDLoginURL = sessionDataStr[6];
														if (sessionDataStr.length > 7) {
															tempServerStr = sessionDataStr[7];
															if (sessionDataStr.length > 8) {
																tempSessionTime = sessionDataStr[8];
																if (sessionDataStr.length > 9) {
																	tempUserSMSNum = sessionDataStr[9];
																	if (sessionDataStr.length > 10) {
																		tempUserEmailAddr = sessionDataStr[10];
																		if (sessionDataStr.length > 11) {
																			tempOTPValidTime = sessionDataStr[11];
																			if (sessionDataStr.length > 12) {
																				enable_2faStr = sessionDataStr[12];
																				if (sessionDataStr.length > 13) {
																					userSettingIndexStr = sessionDataStr[13];
																					if (sessionDataStr.length > 14) {
																						userSettingOptStr = sessionDataStr[14];
																						if (sessionDataStr.length > 15) {
																							userSettingDisclaimerStr = sessionDataStr[15];
																							if (sessionDataStr.length > 16) {
																								aoDisclaimer = sessionDataStr[16];
																								if (sessionDataStr.length > 17) {
																									aoTradeData = sessionDataStr[17];
																									if (sessionDataStr.length > 18) {
																										histTradeData = sessionDataStr[18];
																									}
																								}

																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}

									// once the login message is present, every setting is applied, missing ones as null
									if (tempLoginAbilMsg != null) {
										// The login message is Base64-decoded (or kept as is if
										// decoding fails) and stored as the disclaimer text.
										tempLoginAbilMsg = getLoginMsg(tempLoginAbilMsg);
										TDFutureApplication.disClaimerString = tempLoginAbilMsg;

										setLoginItemDisabled(tempLoginAbilItemDisable);
										setTDStockProOption(tempTD_SZ_STK_PRO_Enabled);
										setAdvOption(tempAdvOption);
										setTDLoginURL(tempTDLoginURL);
										setServer(tempServerStr);
										setSession(tempSessionTime);
										setUserSMSNum(tempUserSMSNum);
										setUserEmailAddr(tempUserEmailAddr);
										setOTPValidTime(tempOTPValidTime);
										set2FAEnabled(enable_2faStr);
										setUserSetting(userSettingIndexStr,
												userSettingOptStr,
												userSettingDisclaimerStr);
										setAoTradeData(aoDisclaimer,
												aoTradeData);
										setHistTradeData(histTradeData);
									}
								}
								// The session id is set even when the reply holds only the status,
								// in which case it is the empty string.
								TDFutureApplication.SPManager.setSessionID(tempSessonID);
								if (tempLoginType == lastLoginType) {
									Login(preLoginStoredUserName,
											preLoginStoredPassword,
											preloginStoredIsDemo, true);
								}
							} else if (sessionDataStr[0].equals("1")) { // error
								String tempAbilMsg = null;
								if (sessionDataStr.length > 2) {

									tempAbilMsg = getLoginMsg(sessionDataStr[2]);
									if (sessionDataStr.length > 3) {
										setLoginItemDisabled(sessionDataStr[3]);
										if (sessionDataStr.length > 5) {
											setAdvOption(sessionDataStr[5]);
										}
									}
								} else {
									tempAbilMsg = getResources().getString(
											R.string.loginGeneralError);
								}
								DialogShow(tempAbilMsg);
							}
						}
						// Reached for every successful pre-login reply, including unknown
						// statuses, so none of them falls through to GeneralServerResponse.
						isSeverReplyHandled = true;
					} else if (iResult instanceof NonSPRequest.NonSPAdvLink_Result) {
						String tempMsgStr = ((NonSPRequest.NonSPAdvLink_Result) iResult).retMessage;
						if (tempMsgStr != null && tempMsgStr.length() > 0) {
							// Each tag is read independently. A missing tag leaves that field
							// null, which the type-switch notices and goAdvURL treat as "no server
							// value".
							advUrl = getXMLTagContent(tempMsgStr, "link");

							changeTypeMsgRealChi = getXMLTagContent(tempMsgStr, "LiveMsgChi");

							changeTypeMsgRealEng = getXMLTagContent(tempMsgStr, "LiveMsgEng");
							changeTypeMsgDemoChi = getXMLTagContent(tempMsgStr, "DemoMsgChi");
							changeTypeMsgDemoEng = getXMLTagContent(tempMsgStr, "DemoMsgEng");
							changeTypeMsgGameChi = getXMLTagContent(tempMsgStr, "GameMsgChi");
							changeTypeMsgGameEng = getXMLTagContent(tempMsgStr, "GameMsgEng");

							advUrlRealChi = getXMLTagContent(tempMsgStr, "LiveLinkChi");
							advUrlRealEng = getXMLTagContent(tempMsgStr, "LiveLinkEng");
							advUrlDemoChi = getXMLTagContent(tempMsgStr, "DemoLinkChi");
							advUrlDemoEng = getXMLTagContent(tempMsgStr, "DemoLinkEng");
							advUrlGameChi = getXMLTagContent(tempMsgStr, "GameLinkChi");
							advUrlGameEng = getXMLTagContent(tempMsgStr, "GameLinkEng");

							advImageRealChi = getXMLTagContent(tempMsgStr, "LiveImgChi");
							advImageRealEng = getXMLTagContent(tempMsgStr, "LiveImgEng");
							advImageDemoChi = getXMLTagContent(tempMsgStr, "DemoImgChi");
							advImageDemoEng = getXMLTagContent(tempMsgStr, "DemoImgEng");
							advImageGameChi = getXMLTagContent(tempMsgStr, "GameImgChi");
							advImageGameEng = getXMLTagContent(tempMsgStr, "GameImgEng");
						}
					} else if (iResult instanceof NonSPRequest.NonSPSendDeviceAuth_Result) {
						// Device-auth reply: status "0" fires the Login data-store change, which
						// leads to AfterLogonSuccess. Otherwise field 1 holds a Base64 message, or
						// the generic error is used. "-1" shows a dialog, "1" or "2" shows a toast
						// plus the TOTP prompt, and other codes do nothing.
						if (iResult.msgType == SPServerCommon.ServerReplyMsgType.NormalMessage
								&& iResult.retCode == SPServerCommon.ServerReplyReturnCode.Success) {

							String tempMsgStr = iResult.retMessage;

							if (tempMsgStr != null && tempMsgStr.length() > 0) {
								String[] sessionDataStr = tempMsgStr.split(",");
								if (sessionDataStr[0].equals("0")) {

									appHost.GetGlobalFutureDataStore().notifyDataSetChange(StoreDataChangeType.Login);

								} else {
									try {
										String ret_str = (sessionDataStr.length > 1) ? new String(Base64.decode(sessionDataStr[1])) : getResources().getString(R.string.loginGeneralError);
										switch(sessionDataStr[0]){
											case "-1":
												DialogShowAnywhere(ret_str);
												break;
											case "1":
											case "2":
												Toast.makeText(actContext, ret_str, Toast.LENGTH_LONG).show();
												PromptDeviceAuthTOTP(ret_str);
												break;
											default:

										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

							} else {
								// other error in response message details
								DialogShowAnywhere(getResources().getString( R.string.loginGeneralError));
							}
						} else {
							// other error
							DialogShowAnywhere(getResources().getString( R.string.loginGeneralError));
						}
					} else if (iResult instanceof NonSPRequest.NonSPSendSMS_Result){
						try {
							// SMS reply: "0" opens the TOTP prompt and toasts the decoded field 1
							// if present. Any other status shows the decoded field 1 in a dialog.
							String tempMsgStr = ((NonSPRequest.NonSPSendSMS_Result) iResult).retMessage;

							if (tempMsgStr != null && tempMsgStr.length() > 0) {
								String[] sessionDataStr = tempMsgStr.split(",");
								if (sessionDataStr[0].equals("0")) {
								PromptTOTP();

									if(sessionDataStr.length > 1){
										Toast.makeText(actContext, new String(Base64.decode(sessionDataStr[1])), Toast.LENGTH_SHORT).show();
									}
								} else if (sessionDataStr.length > 1){
									DialogShowAnywhere(new String(Base64.decode(sessionDataStr[1])));
								}
							}
						} catch (Exception e) {
							TDFutureLog.w("DevDebug","NonSPSendSMS_Result exception: " + e.toString());
						}
					}
					else if (iResult instanceof NonSPRequest.NonSPSendTOTP_Result) {
							// TOTP reply: "0" completes the login through the Login data-store
							// change. Otherwise the password is cleared and the decoded message
							// shown.
							String tempMsgStr = ((NonSPRequest.NonSPSendTOTP_Result) iResult).retMessage;
							if (tempMsgStr != null && tempMsgStr.length() > 0) {
								String[] sessionDataStr = tempMsgStr.split(",");
								if (sessionDataStr[0].equals("0")) {
									// success
									appHost.GetGlobalFutureDataStore().notifyDataSetChange(StoreDataChangeType.Login);
								} else {
									userPassword.setText("");
									try {
										if (sessionDataStr.length > 1) {
											DialogShowAnywhere(new String(Base64.decode(sessionDataStr[1])));
										}
									} catch (Exception e){
										TDFutureLog.w("DevDebug", "NonSPSendTOTP_Result exception: " + e.toString());
									}
								}
							}
						}
				} // end of iSuccessfulSend
				// Failed sends and every reply type other than pre-login also go through the
				// shared handling in GeneralServerResponse.
				if(!isSeverReplyHandled){
					    GeneralServerResponse(iSuccessfulSend, iResult);
				}
			} // end of run
		});

	}

	/**
	 * These three setters store the raw reply fields; each is null when the reply was too short to
	 * contain it.
	 */
	private void setHistTradeData(String histTradeStr) {
		TDFutureApplication.HISTORY_TRADE_ENABLE = histTradeStr;
	}

	private void setAoTradeData(String aoDisclaimerStr, String aoTradeStr) {
		TDFutureApplication.AO_DISCLAIMER = aoDisclaimerStr;
		TDFutureApplication.AO_TRADE = aoTradeStr;
	}

	private void setUserSetting(String userSettingIndexStr,
			String userSettingOptStr, String userSettingDisclaimerStr) {
		TDFutureApplication.USER_SETTING_INDEX = userSettingIndexStr;
		TDFutureApplication.USER_SETTING_OPT = userSettingOptStr;
		TDFutureApplication.USER_SETTING_DISCLAIMER = userSettingDisclaimerStr;
	}

	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing this screen.
		moveTaskToBack(true);
	}

	@Override
	public void OnStoreDataChange(final StoreDataChangeType changeType) {

		// The data-store callback is posted to the main thread because AfterLogonSuccess touches
		// views and starts another activity; only the Login type is acted on.
		handler.post(new Runnable() {
			@Override
			public void run() {
				switch (changeType) {
					case Login:
						AfterLogonSuccess();
						break;
					default:
				}
			}
		});

	}

	/**
	 * Root view of the screen. Its height changes are used as a signal for whether the soft
	 * keyboard is showing.
	 */
	public class LogonLayout extends LinearLayout {

		public LogonLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.logon, this);
		}

		/**
		 * Remembers the tallest height it has been offered. A proposed height below the current
		 * one counts as keyboard shown and reveals loginTypeTV. Growing back to the remembered
		 * maximum counts as hidden, e.g. 1800 → 1000 is shown and 1000 → 1800 is hidden.
		 */
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
			int actualHeight = getHeight();
			TDFutureLog.w("DevDebug", "Keyboard onMeasure: proposedheight="
					+ proposedheight + " actualHeight=" + actualHeight);
			if (proposedheight > layoutMaxProposedHeight) {
				layoutMaxProposedHeight = proposedheight;
			}
			if (actualHeight > proposedheight) {
				TDFutureLog.w("DevDebug", "Keyboard is shown");
				loginTypeTV.setVisibility(View.VISIBLE);
			} else if (actualHeight < proposedheight) {
				if (proposedheight == layoutMaxProposedHeight) {
					TDFutureLog.w("DevDebug", "Keyboard is hidden");
					loginTypeTV.setVisibility(View.INVISIBLE);
				}
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}


	// Post permission and prelogin
	private boolean mLoginProgressing = false;

	/**
	 * A stored device ID means no permission is needed. On API 23 and later without
	 * READ_PHONE_STATE, it requests the permission with code 0 and returns false. Earlier versions
	 * grant it at install, so it returns true.
	 */
	private boolean checkHasPermission() {
		// Check authorisation
		if (!SharedPrefsManager.GetInstance().getDeviceId().isEmpty()) { // Has stored Device-ID, don't need to get IMEI
			// Have authorised
			return true;
		}
		// Android 6.0 and above need runtime authorisation
		if(Build.VERSION.SDK_INT >= 23
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			// the reqCode is for identify an app has multiple requests
			requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
			return false;
		}
		return true;
	}

	/**
	 * Callback for app for authorisation
	 *
	 * @param requestCode request code
	 * @param permissions 权限字符串
	 * @param grantResults 授权结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// On a grant for request 0, the device ID is read. A login that was waiting is resumed
		// with the text currently in the fields, not the text from the original tap.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 0:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					DeviceInfo.GetDeviceID(this);
					if(mLoginProgressing){
						LoginWithPreLogin(userName.getText().toString().trim(), userPassword.getText().toString().trim(), isLoginDemo);
					}
				}
				break;
		}
		// Cleared on every result, including denial, so a later tap starts a new permission
		// request rather than relying on an old one.
		mLoginProgressing = false;
	}

	/**
	 * Loads each requested URL in the same WebView and returns true, so no other app is asked to
	 * open the link.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
