package cc.quarovo.tdfutures.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.mango.android.chart.RTChartView;
import cc.mango.android.chartutil.ExtraChartFactory;
import cc.mango.data.DataHelper;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.AccountMangement;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.widget.AppDialogNum;
import cc.quarovo.tdfutures.widget.AppDialogOKCancel;
import cc.quarovo.tdfutures.widget.SwipeInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BuySellIndexDetailActivity extends ChangePortraitAndLandscapeActivity
		implements
			View.OnClickListener,
			FutureDataStore.TDDataStoreChangeListener,
			SPServerReply.IServer_Report,
			SwipeInterface {

	protected int FastTradeLotSizePerOrder;
	protected int FastTradeHitTicks;
	protected Handler msgHandler;
	protected Button FastTradeBuyButton;
	protected Button FastTradeSellButton;
	private Timer deviceTimeTimer;
	private TextView deviceTime;
	private Timer pannedLockTimer;
	private RTChartView realTimeView;

	/**
	 * Rescales the Y axis to the current data and repaints; does nothing while no real-time chart
	 * exists.
	 */
	private void chartAutoYAxis() {
		if (realTimeView == null)
			return;

		ExtraChartFactory.AutoFitYAxis(realTimeView.GetChartDataSet(),
				realTimeView.GetChartRenderer());
		realTimeView.repaint();

	}

	/**
	 * Applies a confirmed hit-tick value. The font-size step compares the new value with the
	 * application-wide value before setFastTradeHitTicks runs, so the size changes only when the
	 * value crosses zero in either direction, and only for non-real logins.
	 */
	private void inputConfirmHitTicks(int inputInt) {
		FastTradeHitTicks = inputInt;
		updateFastTradeText(FastTradeBidString, FastTradeAskString,
				FastTradeLastPriceString);
		if (AccountMangement.getLoginType() != AccountMangement.LoginType.loginReal) {
			if (FastTradeHitTicks >= 0

			&& TDFutureApplication.FastTradeHitTicks < 0) {
				FastTradeBuyButton.setTextSize(18f);
				FastTradeSellButton.setTextSize(18f);
			} else if (FastTradeHitTicks < 0

			&& TDFutureApplication.FastTradeHitTicks >= 0) {
				FastTradeBuyButton.setTextSize(20f);
				FastTradeSellButton.setTextSize(20f);
			}
		}

		// Runs after the sign comparison above, which reads the application-wide value.
		setFastTradeHitTicks(FastTradeHitTicks);
	}

	private void inputConfirmLotSize(int inputInt) {
		FastTradeLotSizePerOrder = inputInt;
		setFastTradeLotSizePerOrder(FastTradeLotSizePerOrder);
		updateFastTradeLots();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2 :
			// Item 2 reopens this same activity.
			SwitchForwardActivity(BuySellIndexDetailActivity.class);
			return true;
		case 3 :
			SwitchForwardActivity(BuySellFastTradeActivity.class);
			return true;
		case 4 : {
			AppDialogNum dialog = new AppDialogNum(this);
			dialog.SetTitleText(R.string.settingsChartLotsText);

			dialog.SetInputText(TDFutureApplication.FastTradeLotSizePerOrder + "");
			// Lot size per order is limited to 1..99.
			dialog.SetBound(1, 99);
			dialog.SetTitleBackground(R.xml.green_gradient270);
			dialog.show(new AppDialogNum.IAppDialogNum() {

				@Override
				public void OnOK_Click(DialogInterface iDialog, String inputText) {
					// A non-numeric entry makes parseInt throw; the exception is swallowed, so the
					// dialog closes and nothing changes.
					try {
						int inputInt = Integer.parseInt(inputText);
						// An unchanged value is dropped without asking for confirmation. The check
						// uses the activity field, while the prefilled text comes from the
						// application-wide value.
						if (inputInt == FastTradeLotSizePerOrder)
							return;

						AppDialogOKCancel dialog = new AppDialogOKCancel(
								actContext);
						dialog.SetTextContent(getResources()
								.getString(R.string.dialogSettingChangeLotSizePre)
								+ " "
								+ inputInt
								+ " "
								+ getResources()
										.getString(R.string.dialogSettingChangeLotSizePost));
						dialog.show(new AppDialogOKCancel.IAppDialogOKCancel() {

							@Override
							public void OnOK_Click(DialogInterface iDialog) {
								inputConfirmLotSize(inputInt);
							}

							@Override
							public void OnCancel_Click(DialogInterface iDialog) {
							}

							@Override
							public void OnDialogCancel(DialogInterface iDialog) {
							}

						}, true);
					} catch (Exception e) {
					}
				}

				@Override
				public void OnCancel_Click(DialogInterface iDialog) {

				}

				@Override
				public void OnDialogCancel(DialogInterface iDialog) {

				}

			}, true);
			return true;
		}
		case 5 : {
			AppDialogNum dialog = new AppDialogNum(this);
			dialog.SetTitleText(R.string.settingsChartHitTicksText);
			dialog.SetInputText(TDFutureApplication.FastTradeHitTicks + "");
			// Hit ticks are limited to 0..99999.
			dialog.SetBound(0, 99999);
			dialog.SetTitleBackground(R.xml.yellow_gradient270);
			dialog.show(new AppDialogNum.IAppDialogNum() {

				@Override
				public void OnOK_Click(DialogInterface iDialog, String inputText) {
					// Same rule as the lot-size dialog: bad input is ignored, and an unchanged
					// value skips the confirmation.
					try {
						int inputInt = Integer.parseInt(inputText);

						if (inputInt == FastTradeHitTicks)
							return;

						AppDialogOKCancel dialog = new AppDialogOKCancel(
								actContext);

						dialog.SetTextContent(getResources().getString(R.string.dialogSettingChangeHitTicksPre)
								+ " "
								+ inputInt
								+ " ?");

						dialog.show(new AppDialogOKCancel.IAppDialogOKCancel() {

							@Override
							public void OnOK_Click(DialogInterface iDialog) {

								inputConfirmHitTicks(inputInt);
							}

							@Override
							public void OnCancel_Click(DialogInterface iDialog) {

							}

							@Override
							public void OnDialogCancel(DialogInterface iDialog) {

							}

						}, true);
					} catch (Exception e) {
					}
				}

				@Override
				public void OnCancel_Click(DialogInterface iDialog) {

				}

				@Override
				public void OnDialogCancel(DialogInterface iDialog) {

				}

			}, true);
			return true;
		}
		case 10 :
			setChartPeriod(true);
			return true;
		case 21 :
			FastTradeRealTimeChartToggle();
			return true;

		case 20 :
			ChartDownload(productIdString, DataHelper.DATA_TIME_TYPE.TODAY, 5000);
			return true;

		case 19 :
			TDFutureApplication.testForceInvalid = true;
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	private void hideKeyBoardAfterDialog(EditText inputTxt) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputTxt.getWindowToken(), 0);
	}

	protected String FastTradeBidString;

	protected String FastTradeAskString;
	protected String FastTradeLastPriceString;
	protected String productIdString;

	private void clearPannedTimer() {
		if (pannedLockTimer != null) {
			pannedLockTimer.cancel();
			pannedLockTimer = null;

		}

	}

	/**
	 * Each call cancels any pending reset and restarts the countdown, so at most one reset is ever
	 * scheduled. 180000 ms is 3 minutes after the last call.
	 */
	private void updatePannedTimer() {
		clearPannedTimer();
		pannedLockTimer = new Timer();
		pannedLockTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's background thread, not the UI thread.
				setPannedNormal();
			}

		}, 180000);
	}

	/**
	 * Clears the panned flag and shifts the X axis back to the latest data.
	 */
	private void setPannedNormal() {
		TDFutureApplication.tempRTChartPanned = false;
		if (realTimeView != null) {
			ExtraChartFactory.AutoShiftXAxis(
					realTimeView.GetChartDataSet(),
					realTimeView.GetChartRenderer());
			realTimeView.repaint();
		}
	}

	private void setDeviceTime() {
		if (TDFutureApplication.isShowTimeLast)
			return;

		// The timer thread may not touch views, so the text update is posted through msgHandler.
		msgHandler.post(new Runnable() {

			@Override
			public void run() {

				Date date = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				deviceTime.setText(formatter.format(date));
			}
		});
	}

	private void clearDeviceTimer() {
		if (deviceTimeTimer != null) {
			deviceTimeTimer.cancel();
			deviceTimeTimer = null;
		}
	}

	/**
	 * Fires at once, then every 1000 ms. The old timer is cancelled first so ticks never double
	 * up. Nothing starts while the last-trade time is shown instead.
	 */
	private void updateDeviceTimer() {
		if (TDFutureApplication.isShowTimeLast)
			return;

		clearDeviceTimer();
		deviceTimeTimer = new Timer();
		deviceTimeTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				setDeviceTime();
			}

		}, 0, 1000);

	}

}
