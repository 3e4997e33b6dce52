/*
 * Displays the app's trading, chart and session preferences, lets the user change them through
 * popup dialogs, and asks the server to change the automatic logout time. onCreate binds each
 * settings row to onClick and fills every value label once through setValues, reading the static
 * fields of TDFutureApplication. Each dialog's OK callback calls a setter such as
 * setFastTradeHitTicks or setMovingAveragePeriod, then redraws only the matching label from the
 * stored value rather than from the typed text. The logout-time path runs from onClick through
 * RequestChangeAutoLogoutTime to IServer_Response, which receives the reply and finishes the work
 * on the handler's thread.
 */
package cc.quarovo.tdfutures.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.quarovo.tdfutures.Base64Util;
import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.NonSPRequest;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.widget.AppDialogNum;
import cc.quarovo.tdfutures.widget.AppDialogOK;
import cc.quarovo.tdfutures.widget.AppDialogOKCancel;
import cc.quarovo.tdfutures.widget.AppDialogRadio;

/**
 * Registered as the click listener for every settings row and as the reply target for
 * NonSPRequest, so both user input and server replies come back to this one object.
 */
public class SettingsActivity extends Tempate_Activity implements
		View.OnClickListener, SPServerReply.IServer_Report {

	/**
	 * Created when the activity object is built, so it is bound to that thread's Looper;
	 * IServer_Response posts through it so that dialogs and labels are touched on that thread.
	 */
	Handler handler = new Handler();

	TextView periodTV, hitticksTV, lotsTV;

	TextView normalTradeStyleTV;

	TextView timezoneTV;

	TextView versionTV;

	TextView productChangeRemindTV;
	TextView showTimeTV;
	TextView displayDNFuture;
	TextView chartCurvesTV;

	LinearLayout bolingerLayout;

	TextView bolingerPeriodTV;

	TextView bolingerTimesTV;

	LinearLayout movingAverageLayout;

	TextView mv1TV;
	TextView mv2TV;
	TextView mv3TV;

	/**
	 * Starts with a space so that a number joins it as "5" plus the localized minutes text; it
	 * must be set before setValues, which uses it.
	 */
	String minuteString;

	/**
	 * Resolved once in onCreate; the hit-ticks label uses positiveColor when the value is zero or
	 * more and negativeColor otherwise.
	 */
	private int positiveColor;

	private int negativeColor;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be inflated before any findViewById call below, or those lookups find
		// no views.
		setContentView(R.layout.settings);

		positiveColor = actContext.getResources().getColor(R.color.Blue);
		negativeColor = actContext.getResources().getColor(R.color.Red);

		// setup listener
		findViewById(R.id.settings_backBut).setOnClickListener(this);
		// button
		findViewById(R.id.settings_period).setOnClickListener(this);
		findViewById(R.id.settings_hitticks).setOnClickListener(this);
		findViewById(R.id.settings_lots).setOnClickListener(this);
		findViewById(R.id.settings_timezone).setOnClickListener(this);

		findViewById(R.id.settings_normaltrade_style).setOnClickListener(this);

		findViewById(R.id.settings_passwordChange).setOnClickListener(this);
		findViewById(R.id.settings_prodChangeRemind)
				.setOnClickListener(this);
		findViewById(R.id.settings_showTime).setOnClickListener(this);
		findViewById(R.id.settings_discalimer).setOnClickListener(this);
		
		findViewById(R.id.settings_curves).setOnClickListener(this);
		findViewById(R.id.settings_bolinger_period).setOnClickListener(this);
		findViewById(R.id.settings_bolinger_times).setOnClickListener(this);

		findViewById(R.id.settings_mv1_period).setOnClickListener(this);
		findViewById(R.id.settings_mv2_period).setOnClickListener(this);
		findViewById(R.id.settings_mv3_period).setOnClickListener(this);
		findViewById(R.id.settings_displayDayNightFuture).setOnClickListener(this);
		findViewById(R.id.settings_logout_time).setOnClickListener(this);
		// Value TextView
		periodTV = (TextView) findViewById(R.id.settings_periodValue);
		hitticksTV = (TextView) findViewById(R.id.settings_hitticksValue);
		lotsTV = (TextView) findViewById(R.id.settings_lotsValue);
		timezoneTV = (TextView) findViewById(R.id.settings_timezoneValue);

		normalTradeStyleTV = (TextView) findViewById(R.id.settings_normaltrade_styleValue);

		productChangeRemindTV = (TextView) findViewById(R.id.settings_prodChangeRemindValue);

		chartCurvesTV = (TextView) findViewById(R.id.settings_curvesValue);
		bolingerLayout = (LinearLayout) findViewById(R.id.settings_chart_bolinger_layout);
		movingAverageLayout = (LinearLayout) findViewById(R.id.settings_chart_movingaverage_layout);
		bolingerPeriodTV = (TextView) findViewById(R.id.settings_bolinger_periodValue);
		bolingerTimesTV = (TextView) findViewById(R.id.settings_bolinger_timesValue);
		mv1TV = (TextView) findViewById(R.id.settings_mv1_periodValue);
		mv2TV = (TextView) findViewById(R.id.settings_mv2_periodValue);
		mv3TV = (TextView) findViewById(R.id.settings_mv3_periodValue);

		versionTV = (TextView) findViewById(R.id.settings_versionValue);

		showTimeTV = (TextView) findViewById(R.id.settings_showTimeValue);
		displayDNFuture = (TextView) findViewById(R.id.settings_displayDNFutureValue);

		minuteString = " "
				+ this.getString(R.string.settingsChartPeriodMinutesText);
		
		// Runs last, after all the value views and minuteString are assigned, because it writes to
		// every one of them.
		setValues();
	}

	/**
	 * Reset at the start of each server reply and set true only when the reply is an auto-logout
	 * result; if it is still false at the end, the reply goes to GeneralServerResponse.
	 */
	private boolean isSeverReplyHandled;

	/**
	 * Remembers the index sent to the server so that a success reply can store it as
	 * USER_SETTING_INDEX; the reply itself does not carry the index.
	 */
	private int logoutTimeSelectedIndex;

	/**
	 * A period above zero is shown as a number of minutes, so 15 becomes "15" plus minuteString;
	 * zero or a negative value shows the "none" text, which marks that line as turned off.
	 */
	private void movingAverageSetText(TextView mvTV, int mvPeriod) {
		if (mvPeriod > 0)
			mvTV.setText(mvPeriod + minuteString);
		else
			mvTV.setText(R.string.settingsChartCurvesNoneText);
	}

	/**
	 * The index picks only the label text; which parameter block is visible comes from
	 * TDFutureApplication.ChartCurveSetting, so that stored value must already match the index
	 * when this is called.
	 */
	private void setChartCurves(int index) {
		chartCurvesTV.setText(getChartCurvesStr(index));

		// Setting 1 shows the Bollinger period and multiplier; every other setting hides that
		// block.
		if (TDFutureApplication.ChartCurveSetting == 1) {
			// bolinger setting
			bolingerPeriodTV
					.setText(TDFutureApplication.BolingerPeriod_N
							+ minuteString);
			bolingerTimesTV.setText("" + TDFutureApplication.BolingerTimes_K);
			bolingerLayout.setVisibility(View.VISIBLE);
		} else {
			bolingerLayout.setVisibility(View.GONE);
		}
		// Setting 2 shows the three moving-average periods; for any value other than 1 or 2 both
		// blocks stay hidden.
		if (TDFutureApplication.ChartCurveSetting == 2) {
			// moving average setting
			movingAverageSetText(mv1TV,
					TDFutureApplication.movingAveragePeriod[0]);
			movingAverageSetText(mv2TV,
					TDFutureApplication.movingAveragePeriod[1]);
			movingAverageSetText(mv3TV,
					TDFutureApplication.movingAveragePeriod[2]);
			movingAverageLayout.setVisibility(View.VISIBLE);
		} else {
			movingAverageLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills every label from the values stored in TDFutureApplication; it runs only from onCreate,
	 * so a row changed afterwards is refreshed by its own click handler.
	 */
	private void setValues() {

		periodTV.setText(TDFutureApplication.rtChartPeriod.getValue()
				+ minuteString);

		hitticksTV.setText(TDFutureApplication.FastTradeHitTicks + "");
		lotsTV.setText(TDFutureApplication.FastTradeLotSizePerOrder + "");
		
		// Zero counts as positive here, so a value of 0 is drawn in positiveColor.
		if ( TDFutureApplication.FastTradeHitTicks >= 0)
			hitticksTV.setTextColor(positiveColor);
		else
			hitticksTV.setTextColor(negativeColor);

		timezoneTV.setText(getTimezoneStr(getTimezoneIndex()));

		normalTradeStyleTV
				.setText(getNormalTradeStyleStr(getNormalTradeStyleIndex()));

		productChangeRemindTV.setText(getProductChangeRemindStr());
		
		displayDNFuture.setText(getDisplayDayNightFutureStr());

		setChartCurves(getChartCurvesIndex());
		
		versionTV.setText(TDFutureAppInfo.GetDisplayProgramVersion());

		showTimeTV.setText(getShowTimeStr());
	}

	/**
	 * The colour follows the sign of the value entered, while the text is read back from
	 * FastTradeHitTicks after the setter has stored it.
	 */
	private void inputConfirmHitTicks(int dValue) {
		setFastTradeHitTicks(dValue);
		hitticksTV.setText(TDFutureApplication.FastTradeHitTicks + "");
		if ( dValue >= 0)
			hitticksTV.setTextColor(positiveColor);
		else
			hitticksTV.setTextColor(negativeColor);
	}

	/**
	 * Called only after the user confirms in the OK/Cancel dialog; the label is read back from the
	 * stored lot size.
	 */
	private void inputConfirmLotSize(int dValue) {
		setFastTradeLotSizePerOrder(dValue);
		lotsTV.setText(TDFutureApplication.FastTradeLotSizePerOrder + "");
	}

	private void inputConfirmBolingerPeriod(int period) {
		setBolingerPeriod(period);
				bolingerPeriodTV
				.setText(TDFutureApplication.BolingerPeriod_N + minuteString);
	}

	private void inputConfirmBolingerTimes(int times) {
		setBolingerPeriod(times);
		bolingerTimesTV.setText(TDFutureApplication.BolingerTimes_K+ "");
	}

	/**
	 * Dispatches on the id of the clicked row: number rows open AppDialogNum, choice rows open
	 * AppDialogRadio, and on/off rows flip their setting at once and refresh the label.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_backBut:
			SwitchBackActivity();
			break;
		case R.id.settings_period: {
			final AppDialogRadio dlg = new AppDialogRadio(this);
			dlg.SetTitleText(R.string.settingsChartPeriodText);
			// The radio dialog opens with the current period preselected; the chosen index goes to
			// setFastTradeChartPeriodByIndex, and the label then shows rtChartPeriod's value in
			// minutes.
			dlg.SetInputText(getChartPeriodStr(), getChartPeriodIndex());
			dlg.show(new AppDialogRadio.IAppDialogRadio() {

				public void OnDialogCancel(DialogInterface iDialog) {
				}

				public void OnOK_Click(DialogInterface iDialog, int selectedIndex) {
					setFastTradeChartPeriodByIndex(selectedIndex);

					periodTV.setText(TDFutureApplication.rtChartPeriod
							.getValue() + minuteString);
				}

				public void OnCancel_Click(DialogInterface iDialog) {

				}
			}, false);
		}
			break;
		case R.id.settings_bolinger_period: {
			final AppDialogNum dlg = new AppDialogNum(this);
			dlg.SetTitleText(R.string.settingsBolingerPeriodText);
			dlg.SetInputText("" + TDFutureApplication.BolingerPeriod_N);
			// Bounds for the Bollinger period are 2 to 60; the OK callback parses the text, and
			// text that is not a whole number throws inside the try and is dropped, so the stored
			// value stays as it was.
			dlg.SetBound(2, 60);
			dlg.SetTitleBackground(R.xml.yellow_gradient270);
			dlg.show(new AppDialogNum.IAppDialogNum() {
				public void OnCancel_Click(DialogInterface iDialog) {

				}

				public void OnDialogCancel(DialogInterface iDialog) {

				}

				// Any parse exception is swallowed, so the label is updated only after a
				// successful parse and setter call.
				public void OnOK_Click(DialogInterface iDialog, String dValue) {
					try {
						int iBoLingerPeriod = Integer.parseInt(dValue);
						inputConfirmBolingerPeriod(iBoLingerPeriod);
					} catch (Exception ex) {
					}
				}
			}, true);
		}
			break;
		case R.id.settings_bolinger_times: {
			final AppDialogNum dlg = new AppDialogNum(this);
			dlg.SetTitleText(R.string.settingsBolingerTimesText);
			dlg.SetInputText("" + TDFutureApplication.BolingerTimes_K);
			// The Bollinger multiplier is bounded to 1 to 4; this callback stores it through
			// setBolingerTimes and then reads it back for the label.
			dlg.SetBound(1, 4);
			dlg.SetTitleBackground(R.xml.green_gradient270);
			dlg.show(new AppDialogNum.IAppDialogNum() {
				public void OnCancel_Click(DialogInterface iDialog) {
				}

				public void OnDialogCancel(DialogInterface iDialog) {
				}

				public void OnOK_Click(DialogInterface iDialog, String dValue) {
					try {
						int iBoLingerTimes = Integer.parseInt(dValue);
						setBolingerTimes(iBoLingerTimes);
						bolingerTimesTV.setText("" + TDFutureApplication.BolingerTimes_K);
					} catch (Exception ex) {
					}
				}
			}, true);
		}
			break;
		case R.id.settings_curves: {
			final AppDialogRadio dlg = new AppDialogRadio(this);
			dlg.SetTitleText(R.string.settingsChartCurvesText);
			dlg.SetInputText(getChartCurvesStr(), getChartCurvesIndex());
			dlg.show(new AppDialogRadio.IAppDialogRadio() {

				public void OnDialogCancel(DialogInterface iDialog) {
				}

				public void OnOK_Click(DialogInterface iDialog, int selectedIndex) {
					// The store call must come first, because setChartCurves reads
					// ChartCurveSetting to decide which parameter block to show.
					setChartCurvesByIndex(selectedIndex);
					setChartCurves(selectedIndex);
				}

				public void OnCancel_Click(DialogInterface iDialog) {

				}
			}, false);
		}
			break;

		case R.id.settings_hitticks:
			{
				final AppDialogNum dlg = new AppDialogNum(this);
				
				dlg.SetTitleText(R.string.settingsChartHitTicksText);

				dlg.SetInputText("" + TDFutureApplication.FastTradeHitTicks);
				// The bounds passed here start at 0, yet setValues and inputConfirmHitTicks still
				// colour negative values in negativeColor.
				dlg.SetBound(0, 99999);
				dlg.SetTitleBackground(R.xml.yellow_gradient270);
				dlg.show(new AppDialogNum.IAppDialogNum() {
					public void OnCancel_Click(DialogInterface iDialog) {
					}

					public void OnDialogCancel(DialogInterface iDialog) {
					}

					public void OnOK_Click(DialogInterface iDialog, final String dValue) {
						try {
							final int iHitTicks = Integer.parseInt(dValue);
							// A second OK/Cancel dialog is shown only when the entered value
							// differs from the current one; entering the same number closes the
							// dialog with no change.
							if (iHitTicks != TDFutureApplication.FastTradeHitTicks)
							{
								final AppDialogOKCancel dlg = new AppDialogOKCancel(
										actContext);
								String tmpString = getResources().getString(
										R.string.dialogSettingChangeHitTicksPre)
										+ " " + iHitTicks + " ?";
								dlg.SetTextContent(tmpString);
								dlg.show(new AppDialogOKCancel.IAppDialogOKCancel() {
									public void OnCancel_Click(
											DialogInterface iDialog) {
									}

									public void OnDialogCancel(
											DialogInterface iDialog) {
									}

									public void OnOK_Click(
											DialogInterface iDialog) {
										// Runs only if the user confirms; iHitTicks is final so
										// that this nested callback can capture it.
										inputConfirmHitTicks(iHitTicks);
									}

								}, true);
							}
						} catch (Exception ex) {
						}
					}

				}, false);
				
			}
			break;

		case R.id.settings_lots: {
			final AppDialogNum dlg = new AppDialogNum(this);
			dlg.SetTitleText(R.string.settingsChartLotsText);

			dlg.SetInputText("" + TDFutureApplication.FastTradeLotSizePerOrder);
			// Lot size per order is bounded to 1 to 99 and needs the same change-only confirmation
			// as hit ticks, using a message built from a prefix, the number and a suffix.
			dlg.SetBound(1, 99);
			dlg.SetTitleBackground(R.xml.green_gradient270);
			dlg.show(new AppDialogNum.IAppDialogNum() {
				public void OnCancel_Click(DialogInterface iDialog) {
				}

				public void OnDialogCancel(DialogInterface iDialog) {
				}

				public void OnOK_Click(DialogInterface iDialog, final String dValue) {
					try {
						final int iLotSize = Integer.parseInt(dValue);
						if (iLotSize != TDFutureApplication.FastTradeLotSizePerOrder) {
							final AppDialogOKCancel dlg = new AppDialogOKCancel(
									actContext);

							String tmpString = getResources()
									.getString(
											R.string.dialogSettingChangeLotSizePre)
									+ " "
									+ iLotSize
									+ " "
									+ getResources()
											.getString(
													R.string.dialogSettingChangeLotSizePost);

							dlg.SetTextContent(tmpString);
							dlg.show(new AppDialogOKCancel.IAppDialogOKCancel() {
								public void OnCancel_Click(DialogInterface iDialog) {
								}

								public void OnDialogCancel(
										DialogInterface iDialog) {
								}

								public void OnOK_Click(DialogInterface iDialog) {
									inputConfirmLotSize(iLotSize);
								}

							}, true);
						}
					} catch (Exception ex) {
					}
				}
			}, false);
		}
			break;

		case R.id.settings_mv1_period: {
			final AppDialogNum dlg = new AppDialogNum(this);
			dlg.SetTitleText(R.string.settingsMV1PeriodText);
			dlg.SetInputText(""
					+ TDFutureApplication.movingAveragePeriod[0]);
			// Each moving-average period accepts 0 to 60, and 0 is shown as "none" by
			// movingAverageSetText; slots 0, 1 and 2 feed mv1TV, mv2TV and mv3TV.
			dlg.SetBound(0, 60);
			dlg.SetTitleBackground(R.xml.yellow_gradient270);
			dlg.show(new AppDialogNum.IAppDialogNum() {
				public void OnCancel_Click(DialogInterface iDialog) {

				}

				public void OnDialogCancel(DialogInterface iDialog) {

				}

				public void OnOK_Click(DialogInterface iDialog, String dValue) {
					try {
						// The value goes to setMovingAveragePeriod with its slot index, and the
						// label is then redrawn from movingAveragePeriod for that slot.
						int mvPeriod = Integer.parseInt(dValue);
						setMovingAveragePeriod(0,mvPeriod);
						movingAverageSetText(mv1TV, TDFutureApplication.movingAveragePeriod[0]);
					} catch (Exception ex) {
					}
				}
			}, true);
		}
			break;

		case R.id.settings_mv2_period: {
			final AppDialogNum dlg = new AppDialogNum(this);
			dlg.SetTitleText(R.string.settingsMV2PeriodText);
			dlg.SetInputText(""
					+ TDFutureApplication.movingAveragePeriod[1]);
			dlg.SetBound(0, 60);
			dlg.SetTitleBackground(R.xml.green_gradient270);
			dlg.show(new AppDialogNum.IAppDialogNum() {
				public void OnCancel_Click(DialogInterface iDialog) {

				}

				public void OnDialogCancel(DialogInterface iDialog) {

				}

				public void OnOK_Click(DialogInterface iDialog, String dValue) {
					try {
						int mvPeriod = Integer.parseInt(dValue);
						setMovingAveragePeriod(1,mvPeriod);
						movingAverageSetText(mv2TV, TDFutureApplication.movingAveragePeriod[1]);
					} catch (Exception ex) {
					}
				
				}
			}, true);
		}
			break;

		case R.id.settings_mv3_period: {
			final AppDialogNum dlg = new AppDialogNum(this);
			dlg.SetTitleText(R.string.settingsMV3PeriodText);
			dlg.SetInputText(""
					+ TDFutureApplication.movingAveragePeriod[2]);
			dlg.SetBound(0, 60);
			dlg.SetTitleBackground(R.xml.orange_gradient270);
			dlg.show(new AppDialogNum.IAppDialogNum() {
				public void OnCancel_Click(DialogInterface iDialog) {

				}

				public void OnDialogCancel(DialogInterface iDialog) {

				}

				public void OnOK_Click(DialogInterface iDialog, String dValue) {
					try {
						int mvPeriod = Integer.parseInt(dValue);
						setMovingAveragePeriod(2, mvPeriod);
						movingAverageSetText(mv3TV, TDFutureApplication.movingAveragePeriod[2]);
					} catch (Exception ex) {
					}
				}
			}, true);
		}
			break;

		case R.id.settings_timezone: {
			final AppDialogRadio dlg = new AppDialogRadio(this);
			dlg.SetTitleText(R.string.settingsSystemTimeZoneText);
			dlg.SetInputText(getTimezoneStr(),
					getTimezoneIndex());
			dlg.show(new AppDialogRadio.IAppDialogRadio() {

				public void OnDialogCancel(DialogInterface iDialog) {
				}

				public void OnOK_Click(DialogInterface iDialog, int selectedIndex) {
					// The label is rebuilt from the selected index rather than read back from
					// stored state.
					setTimezoneByIndex(selectedIndex);

					timezoneTV.setText(getTimezoneStr(selectedIndex));

				}

				public void OnCancel_Click(DialogInterface iDialog) {

				}
			}, true);
		}
			break;

		case R.id.settings_normaltrade_style: {
			// On/off rows like this one open no dialog: the setting is flipped at once and its
			// label is refreshed from the new value.
			toggleNormalTradeStyle();
			normalTradeStyleTV.setText(getSelectedNormalTradeStyleStr());
		}
			break;
		case R.id.settings_passwordChange:
			PromptChangePassword(false, true);
			break;

		case R.id.settings_prodChangeRemind: {
			toggleProductChangeRemind();
			productChangeRemindTV
					.setText(getProductChangeRemindStr());
		}
			break;
		case R.id.settings_showTime: {
			toggleShowTime();
			showTimeTV.setText(getShowTimeStr());
		}
			break;
		case R.id.settings_displayDayNightFuture: {
			toggleDisplayDayNightFuture();
			displayDNFuture.setText(getDisplayDayNightFutureStr());
		}
			break;
		case R.id.settings_discalimer:
			// Shows the disclaimer text held in TDFutureApplication in the inherited message
			// dialog.
			this.DialogShow(TDFutureApplication.disClaimerStringInSetting);
			break;
		case R.id.settings_logout_time:
			// get index
			if (!TextUtils.isEmpty(TDFutureApplication.USER_SETTING_INDEX)&&!TextUtils.isEmpty(TDFutureApplication.USER_SETTING_OPT )) {
				// The logout row opens a dialog only when both USER_SETTING_INDEX and
				// USER_SETTING_OPT are non-empty; an index that does not parse as an integer falls
				// back to 0.
				int userSettingIndex =0;
				try{
					userSettingIndex = Integer.parseInt(TDFutureApplication.USER_SETTING_INDEX);
				}catch(Exception ex){}
				// The option list comes from USER_SETTING_OPT as semicolon-separated entries after
				// decoding with Base64Util, and the decoded USER_SETTING_DISCLAIMER is shown
				// before any change is sent.
				String result = Base64Util.decoder(TDFutureApplication.USER_SETTING_OPT );
				final String userSettingDisclaimer = Base64Util.decoder(TDFutureApplication.USER_SETTING_DISCLAIMER);
				final int finalUserSettingIndex = userSettingIndex;
				// String.split drops trailing empty strings, so a list made only of separators
				// yields zero items and no dialog opens.
				final String[] items = result.split(";");;
				if (items.length > 0) {
					// show dialog to change
					final	AppDialogRadio dlg = new AppDialogRadio(
								this);
								dlg.SetTitleText(R.string.system_idle_time);
								dlg.SetInputText(items, userSettingIndex);

								dlg.show(new AppDialogRadio.IAppDialogRadio() {

									
									public void OnDialogCancel(
											DialogInterface iDialog) {
									}

									
									public void OnOK_Click(
											DialogInterface iDialog, final int selectedIndex) {
											// Choosing the option already in force does nothing;
											// any other choice first shows the disclaimer, and
											// only its OK button sends the request.
											if (selectedIndex != finalUserSettingIndex) {
												SettingsActivity.this.DialogShow(userSettingDisclaimer, new AppDialogOK.IAppDialogOK() {
													
													@Override
													public void OnDialogCancel(
															DialogInterface iDialog) {
														
													}
													
													@Override
													public void OnOK_Click(DialogInterface iDialog) {
														// send request
														RequestChangeAutoLogoutTime(selectedIndex);
													}
												});
												
											}
									}

									
									public void OnCancel_Click(
											DialogInterface iDialog) {

									}
								}, false);
					}
						}

			break;
		default:
			break;
		}
	}

	/**
	 * The index is saved before the request is sent so that IServer_Response can commit it on
	 * success; the processing dialog appears only when RequestChangeAutoLogoutTime returns true.
	 */
	private void RequestChangeAutoLogoutTime(int selectedIndex) {
		this.logoutTimeSelectedIndex = selectedIndex;
		try {
			NonSPRequest nonSpCmd = new NonSPRequest(actContext);
			if ( nonSpCmd.RequestChangeAutoLogoutTime(this, String.valueOf(selectedIndex)))
			{

				this.MyDialogShow(this, "", this.getResources().getString(
						R.string.processingText), true);
			}
		} catch (Exception ex) {
			// An exception while building or sending the request is only logged, so no processing
			// dialog is shown and nothing is stored.
			TDFutureLog.w("DevDebug", "RequestChangeAutoLogoutTime exception: " + ex.toString());
		}
	}

	/**
	 * Handles every reply from a request sent with this activity as target, with iSuccessfulSend
	 * telling whether the send went through.
	 */
	public void IServer_Response(final boolean iSuccessfulSend, final SPServerReply iResult) {
		// This flag is set here, outside the posted Runnable, but it is read and set again inside
		// that Runnable.
		isSeverReplyHandled = false;
		handler.post(new Runnable() {
			public void run() {
				// Closes the processing dialog opened by RequestChangeAutoLogoutTime before the
				// outcome is handled.
				SettingsActivity.this.MyDialogDismiss();
				if (iSuccessfulSend) {
						if ( iResult instanceof NonSPRequest.NonSPSendAutoLogout_Result)
						{
							NonSPRequest.NonSPSendAutoLogout_Result rst = (NonSPRequest.NonSPSendAutoLogout_Result)iResult;
							String retString = rst.retMessage;
							if ( retString!= null && retString.length()>0)
							{
								// retMessage is a comma-separated reply whose first field is a
								// status code and whose optional second field is a message passed
								// through Base64Util.decoder; for example, a reply of just "1" has
								// one field and falls back to the network-problem text.
								String[] array = retString.split(",");
								if ( array.length>0)
								{
									String respondCode = array[0];
									// Code "0" means success: the new index is stored, and if a
									// message field follows, it is shown and either closing path
									// of the dialog ends the session through
									// performLogoutHandle(false).
									if ( respondCode.equalsIgnoreCase("0"))
									{
										// This takes the value saved in logoutTimeSelectedIndex,
										// not anything parsed from the reply.
										TDFutureApplication.USER_SETTING_INDEX = String.valueOf(logoutTimeSelectedIndex);
										if ( array.length>1)
										{
											AppDialogOK appDialogOK = new AppDialogOK(SettingsActivity.this);
											appDialogOK.SetTextContent(Base64Util.decoder(array[1]));
											appDialogOK.show(new AppDialogOK.IAppDialogOK() {
												
												@Override
												public void OnOK_Click(DialogInterface iDialog) {
													iDialog.dismiss();
													performLogoutHandle(false);
												}
												
												@Override
												public void OnDialogCancel(
														DialogInterface iDialog) {
													iDialog.dismiss();
													performLogoutHandle(false);
												}
											}, false);
										}
									}
									else if ( respondCode.equalsIgnoreCase("1"))
									{
										// Code "1" means the change failed: the server's message
										// is shown if present, otherwise the generic
										// network-problem text.
										String faileString;
										if (array.length>1)
										{
											faileString = Base64Util.decoder(array[1]);
										}
										else
										{
											faileString = getResources().getString(R.string.NetworkProblemTryLaterText);
										}
										SettingsActivity.this.DialogShow(faileString);
									}
								}
							}
							// An auto-logout reply counts as handled whatever its code, even an
							// empty retMessage or an unknown code, so it never reaches
							// GeneralServerResponse.
							isSeverReplyHandled = true;
						}
				}
				// A failed send or any other reply type falls through to the inherited
				// GeneralServerResponse.
				if ( !isSeverReplyHandled)
				{
					SettingsActivity.this.GeneralServerResponse(iSuccessfulSend, iResult);
				}
			}
		});
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		// Login state is checked twice, once with false before the base onResume and once with no
		// argument after it, so the order of these three calls should be kept.
		isLoginStateValid(false);
		super.onResume();
		isLoginStateValid();
	}

}
