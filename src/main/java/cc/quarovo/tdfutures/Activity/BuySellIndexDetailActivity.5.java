package cc.quarovo.tdfutures.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mango.android.chart.RTChartView;
import cc.quarovo.tdfutures.Common.OrderBookOptions;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.OrderBookRequest;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.Tools.StringTools;
import cc.quarovo.tdfutures.widget.AppDialogOK;
import cc.quarovo.tdfutures.widget.AppDialogOKCancel;
import cc.quarovo.tdfutures.widget.SwipeInterface;

/**
 * Detail page for one product, with the order entry fields, the quote pages, the real-time chart
 * and the order book and fulfilled lists. It handles all of their clicks in onClick.
 */
public class BuySellIndexDetailActivity extends ChangePortraitAndLandscapeActivity implements View.OnClickListener,
        FutureDataStore.TDDataStoreChangeListener, SPServerReply.IServer_Report, SwipeInterface {

    private RTChartView realTimeView;

    private LinearLayout orderBookLV;
    private LinearLayout fulfilledLV;

    /**
     * Static, so the open or closed state of each list carries over to later instances of this
     * activity.
     */
    private static boolean orderBookListOpen = true;
    private static boolean fulfilledListOpen = true;

    /**
     * Static. It is reset to -1 when the user leaves through the back button.
     */
    private static long lastNotifySocketID = -1L;

    protected String productIdString;
    protected String storedTimeStampString;

    protected EditText priceEdit;
    private String editTextDefaultValueString;

    protected EditText quantityEdit;
    protected EditText triggerEdit;

    private String editTextDefaultQtyString;
    protected String editTextDefaultTriggerString;

    protected boolean isFastTradeMode;
    /**
     * Set true while an order or delete request's result dialog is pending. Both the OK and the
     * dismiss callbacks clear it, so it never stays set after the dialog closes.
     */
    protected boolean isWaitingOrderConfirm;

    protected int conditionalTradeType;
    private boolean isAoTriggerSelect;

    private TextView productLastPricePremiumTV;
    private String lastVCM;

    /**
     * Every branch runs inside one try. Any exception is logged and swallowed, so a bad value
     * leaves the screen as it was instead of crashing.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {

                case R.id.buysellindex2_buyButton:
                case R.id.buysellindex2_sellButton:
                    boolean buySell = (v.getId() == R.id.buysellindex2_buyButton);

                    // Nothing is sent and no flag is set unless the inputs pass validation for
                    // this side.
                    if (!checkInputValid(buySell)) {
                        break;
                    }

                    String triConId = null;
                    String triPrice = null;
                    if (isShowConditionTrade()) {
                        try {
                            // An AO trigger sends no trigger type or price, so triConId and
                            // triPrice stay null.
                            if (!isAoTriggerSelect) {
                                // conditionalTradeType indexes the stop-type table. An
                                // out-of-range index is caught just below, and the order then goes
                                // out with no trigger.
                                triConId = conditnalTradseStopTypeString[conditionalTradeType];
                                // The parse only checks that the trigger text is numeric. A
                                // failure skips the next line, so triPrice stays null.
                                Float.valueOf(Float.parseFloat(triggerEdit.getText().toString()));
                                triPrice = triggerEdit.getText().toString();
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Set before the request so that both dialog callbacks can clear it
                    // afterwards.
                    isWaitingOrderConfirm = true;
                    OrderRequestNew(buySell, productIdString, priceEdit.getText().toString(),
                            quantityEdit.getText().toString(), new AppDialogOK.IAppDialogOK() {
                                @Override
                                public void OnOK_Click(DialogInterface dialog) {
                                    clearInputAfterOrder();
                                    isWaitingOrderConfirm = false;
                                }

                                @Override
                                public void OnDialogCancel(DialogInterface dialog) {
                                    clearInputAfterOrder();
                                    isWaitingOrderConfirm = false;
                                }
                            }, storedTimeStampString, triConId, triPrice, isAoTriggerSelect);
                    break;

                case R.id.buysellindex2_title_layout:
                    if (isFastTradeMode) {
                        // Remember the current quote page so it can be restored on return.
                        // Fast-trade mode and the other modes keep separate memories.
                        TDFutureApplication.lastPageUsingInFastTradeActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
                    } else {
                        TDFutureApplication.lastPageUsingInNormalAndConditionActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
                    }
                    // getIntent() is this activity's own intent, so the fromDetail extra stays on
                    // it. 1 marks the title tap and 2 marks the index-title tap.
                    SwitchForwardActivity(BuySellIndex1Activity.class, getIntent().putExtra("fromDetail", 1));
                    break;

                case R.id.buysellindex2_title_index_layout:
                    if (isFastTradeMode) {
                        TDFutureApplication.lastPageUsingInFastTradeActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
                    } else {
                        TDFutureApplication.lastPageUsingInNormalAndConditionActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
                    }
                    SwitchForwardActivity(BuySellIndex1Activity.class, getIntent().putExtra("fromDetail", 2));
                    break;

                case R.id.buysellindex2_backBut:
                    lastNotifySocketID = -1;
                    if (isFastTradeMode) {
                        TDFutureApplication.lastPageUsingInFastTradeActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
                    } else {
                        TDFutureApplication.lastPageUsingInNormalAndConditionActivity = TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity;
                    }
                    SwitchBackwardToTop(OptionMenuActivity.class);
                    break;


                case R.id.buysellindex2_priceAdd:
                    String priceAddString = priceEdit.getEditableText().toString();
                    if (priceAddString == null) {
                        break;
                    }

                    // An empty or still-default field is seeded with the current price instead of
                    // being stepped.
                    if (priceAddString.length() == 0 || priceAddString.equals(editTextDefaultValueString)) {// has not change the edittext, so use the current price

                        String curPrice = getCurPriceForKeyUpDn();
                        priceEdit.setText(curPrice);
                        priceEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    } else {
                        // Steps by 1, for example "12345" becomes 12346 and is then formatted.
                        // Non-numeric text throws here, and the outer handler catches it. Results
                        // above 99999 are dropped.
                        float returnPrice = Float.valueOf(priceAddString) + 1;
                        if (returnPrice <= 99999) {
                            // Only index 1 of the target is set. The chart's target line follows
                            // the new price and is repainted before the field updates.
                            double[] result = {0, 0};
                            result[1] = returnPrice;
                            realTimeView.setTargetValueinXY(result);
                            realTimeView.repaint();

                            priceEdit.setText(StringTools.formatPrice(returnPrice));
                        }
                    }

                    break;

                case R.id.buysellindex2_priceMinus:
                    String priceMinusString = priceEdit.getEditableText().toString();
                    if (priceMinusString == null) {
                        break;
                    }
                    // Only the default text triggers seeding here. An empty field throws
                    // NumberFormatException below, which is caught locally, so nothing changes.
                    if (priceMinusString.equals(editTextDefaultValueString)) {
                        String curPrice = getCurPriceForKeyUpDn();
                        priceEdit.setText(curPrice);
                        priceEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    } else {
                        try {
                            float returnPrice1 = Float.valueOf(priceMinusString) - 1;
                            // This lower bound mirrors the 99999 upper bound used by the add
                            // buttons.
                            if (returnPrice1 >= -99999) {
                                double[] result = {0, 0};
                                result[1] = returnPrice1;

                                realTimeView.setTargetValueinXY(result);
                                realTimeView.repaint();

                                priceEdit.setText(StringTools.formatPrice(returnPrice1));
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                    break;

                case R.id.buysellindex2_quantityAdd:
                    String quantityAddString = quantityEdit.getEditableText().toString();
                    if (quantityAddString == null) {
                        break;
                    }

                    if (quantityAddString.length() == 0 || quantityAddString.equals(editTextDefaultQtyString)) {
                        // An empty or default quantity counts as 0, so the first tap gives 1. Bold
                        // marks a value the user has set.
                        quantityAddString = "0";
                        quantityEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    }
                    try {
                        int returnQty = Integer.valueOf(quantityAddString) + 1;
                        if (returnQty <= 99999) {
                            quantityEdit.setText(String.valueOf(returnQty));
                        }
                    } catch (NumberFormatException e) {
                    }
                    break;

                case R.id.buysellindex2_quantityMinus:
                    String quantityMinusString = quantityEdit.getEditableText().toString();
                    if (quantityMinusString == null) {
                        break;
                    }
                    if (!quantityMinusString.equals(editTextDefaultQtyString)) {
                        try {
                            int quantity = Integer.valueOf(quantityMinusString);
                            // At 1 or below, minus restores the default text in normal type
                            // instead of showing 0. For example, 1 returns to the default.
                            if (quantity <= 1) {
                                quantityEdit.setText(editTextDefaultQtyString);
                                quantityEdit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                            } else {
                                quantity = quantity - 1;

                                if (quantity >= -99999) {
                                    quantityEdit.setText(String.valueOf(quantity));
                                }
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                    break;

                case R.id.buysellindex2_triggerAdd:
                    String triggerAddString = triggerEdit.getEditableText().toString();
                    if (triggerAddString == null) {
                        break;
                    }

                    if (triggerAddString.length() == 0 || triggerAddString.equals(editTextDefaultTriggerString)) {// has not change the edittext, so use the current price
                        String curPrice = getCurPriceForKeyUpDn();
                        triggerEdit.setText(curPrice);
                        triggerEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    } else {
                        // There is no local catch. A non-numeric trigger falls through to the
                        // outer handler and the field is left unchanged.
                        float returnPrice = Float.valueOf(triggerAddString) + 1;
                        if (returnPrice <= 99999) {
                            triggerEdit.setText(StringTools.formatPrice(returnPrice));
                        }
                    }

                    break;

                case R.id.buysellindex2_triggerMinus:
                    String triggerMinusString = triggerEdit.getEditableText().toString();
                    if (triggerMinusString == null) {
                        break;
                    }
                    if (triggerMinusString.equals(editTextDefaultTriggerString)) {
                        String curPrice = getCurPriceForKeyUpDn();
                        triggerEdit.setText(curPrice);
                        triggerEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    } else {
                        try {
                            float returnPrice1 = Float.valueOf(triggerMinusString) - 1;
                            if (returnPrice1 >= -99999) {
                                triggerEdit.setText(StringTools.formatPrice(returnPrice1));
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                    break;

                case R.id.buysellindex2_HiLabel:
                case R.id.buysellindex2_hi:
                case R.id.buysellindex2_LoLabel:
                case R.id.buysellindex2_lo:
                case R.id.buysellindex2_VoLabel:
                case R.id.buysellindex2_vol:

                case R.id.buysellindex2_PrLabel:
                case R.id.buysellindex2_prevclose:
                case R.id.buysellindex2_OpLabel:
                case R.id.buysellindex2_open:

                case R.id.buysellindex2_HiLabel_3:
                case R.id.buysellindex2_hi_3:
                case R.id.buysellindex2_LoLabel_3:
                case R.id.buysellindex2_lo_3:

                case R.id.buysellindex2_VoLabel_3:
                case R.id.buysellindex2_vol_3:
                case R.id.buysellindex2_PrLabel_3:
                case R.id.buysellindex2_prevclose_3:
                case R.id.buysellindex2_OpLabel_3:
                case R.id.buysellindex2_open_3:
                    // Cycle through the quote pages
                    if (isFastTradeMode) {
                        if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == 10003) {
                            setCurrentPage(10002, false);
                        } else if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == 10002) {
                            setCurrentPage(10003, false);
                        }
                    } else {
                        if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == 10002) {
                            if (isFastTradeMode || isShowConditionTrade() || !TDFutureApplication.isDisplayDayNightFuture) {
                                setCurrentPage(10003, false);
                            } else {
                                setCurrentPage(10004, false);
                            }
                        }
                        else if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == 10003) {
                            setCurrentPage(10002, false);
                        }
                    }
                    break;

                case R.id.buysellindex2_2_AHTLabel:
                case R.id.buysellindex2_2_hi_2:
                case R.id.buysellindex2_2_HiLabel_2:
                case R.id.buysellindex2_2_HiLabel_1:
                case R.id.buysellindex2_2_hi_1:

                case R.id.buysellindex2_2_lo_2:
                case R.id.buysellindex2_2_LoLabel_2:
                case R.id.buysellindex2_2_LoLabel_1:
                case R.id.buysellindex2_2_lo_1:

                case R.id.buysellindex2_2_vo_2:
                case R.id.buysellindex2_2_VoLabel_2:
                case R.id.buysellindex2_2_vo_1:
                case R.id.buysellindex2_2_VoLabel_1:

                case R.id.buysellindex2_2_pr_2:
                case R.id.buysellindex2_2_PrLabel_2:
                case R.id.buysellindex2_2_PrLabel_1:
                case R.id.buysellindex2_2_pr_1:

                case R.id.buysellindex2_2_op_2:
                case R.id.buysellindex2_2_OpLabel_2:
                case R.id.buysellindex2_2_OpLabel_1:
                case R.id.buysellindex2_2_op_1:

                    // Labels in this layout only step from page 10004 back to 10003. On other
                    // pages they do nothing.
                    if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == 10004) {
                        setCurrentPage(10003, false);
                    }
                    break;
                case R.id.buysellindex2_chartPriceAlert:
                    SwitchForwardActivity(BuySellAlertSetActivity.class,
                            new Intent().putExtra("product", productIdString));
                    break;

                case R.id.buysellindex2_chartChange:
                    setChartCurversByButton(-1);
                    break;
                case R.id.buysellindex2_chartBolinger:
                    setChartCurversByButton(1);
                    break;
                case R.id.buysellindex2_chartMovingAverage:
                    setChartCurversByButton(2);
                    break;
                case R.id.buysellindex2_chartZoomIn:
                    setChartZoomIn();
                    break;
                case R.id.buysellindex2_chartNormal:
                    setChartNormal();
                    break;
                case R.id.buysellindex2_chartZoomOut:
                    setChartZoomOut();
                    break;
                case R.id.buysellindex2_ask1:
                case R.id.buysellindex2_ask2:
                case R.id.buysellindex2_ask3:
                case R.id.buysellindex2_ask4:
                case R.id.buysellindex2_ask5:
                case R.id.buysellindex2_bid1:
                case R.id.buysellindex2_bid2:
                case R.id.buysellindex2_bid3:
                case R.id.buysellindex2_bid4:
                case R.id.buysellindex2_bid5:

                case R.id.buysellindex2_ask6:
                case R.id.buysellindex2_ask7:
                case R.id.buysellindex2_ask8:
                case R.id.buysellindex2_ask9:
                case R.id.buysellindex2_ask10:
                case R.id.buysellindex2_bid6:
                case R.id.buysellindex2_bid7:
                case R.id.buysellindex2_bid8:
                case R.id.buysellindex2_bid9:
                case R.id.buysellindex2_bid10:

                case R.id.buysellindex2_ask11:
                case R.id.buysellindex2_ask12:
                case R.id.buysellindex2_ask13:
                case R.id.buysellindex2_ask14:
                case R.id.buysellindex2_ask15:
                case R.id.buysellindex2_bid11:
                case R.id.buysellindex2_bid12:
                case R.id.buysellindex2_bid13:
                case R.id.buysellindex2_bid14:
                case R.id.buysellindex2_bid15: {

                    // The cell text must parse as an int within ±99999. Anything else, such as
                    // "123.5", returns without touching the inputs.
                    String price = ((TextView) v).getText().toString();

                    try {
                        int priceInt = Integer.parseInt(price);
                        if (priceInt > 99999 || priceInt < -99999) {
                            return;
                        }

                        priceEdit.setText(price);
                        priceEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        moveCursorToEnd(priceEdit);

                        // The trigger is also filled only when condition trade is shown and
                        // conditionalTradeType is not -1.
                        if (isShowConditionTrade() && conditionalTradeType != -1) {
                            triggerEdit.setText(price);
                            triggerEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                            moveCursorToEnd(triggerEdit);
                        }
                        break;
                    } catch (NumberFormatException e) {
                        return;
                    }
                }

                case R.id.buysellindex2_BidAskAndChartToggleBut:

                    if (isFastTradeMode) {

                        // In fast-trade mode, leaving page 10001 returns to the last page. That
                        // last page falls back to 10003 when none was recorded (0).
                        if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == 10001) {
                            if (TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity == 0) {
                                TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = 10003;
                            }
                            setCurrentPage(TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity, false);
                        } else {
                            setCurrentPage(10001, false);
                        }
                    } else {
                        if (TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == 10001) {
                            // Outside fast-trade mode, the recorded last page is used as it is,
                            // with no fallback.
                            setCurrentPage(TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity, false);
                        } else {
                            setCurrentPage(10001, false);
                        }
                    }

                    // Refreshes the toggle icon after the page has changed.
                    setBisAskChartIcon();
                    break;
                case R.id.buysellindex2_plbtn:
                    Intent intent = new Intent();
                    intent.putExtra("product", productIdString);
                    SwitchForwardActivity(TransDetailPositionActivity.class, intent);
                    break;
                case R.id.buysellindex2_curPremium:
                    String premiumText = productLastPricePremiumTV.getText().toString();
                    if (premiumText != null && premiumText.equals("VCM")) {
                        // lastVCM is '!'-separated. With at least five fields, the first five are
                        // shown as labelled lines and any extra fields are dropped; for example,
                        // "a!b!c!d!e" gives five lines. Otherwise each '!' becomes a line break. A
                        // null lastVCM throws here, and the outer handler catches it.
                        String[] vcmStr = lastVCM.split("!");
                        String vcmMsg;
                        if (vcmStr != null && vcmStr.length > 4) {
                            vcmMsg = "";
                            vcmMsg += getResources().getString(R.string.vcm_start) + " " + vcmStr[0] + "\n";
                            vcmMsg += getResources().getString(R.string.vcm_end) + " " + vcmStr[1] + "\n";
                            vcmMsg += getResources().getString(R.string.vcm_ref) + " " + vcmStr[2] + "\n";
                            vcmMsg += getResources().getString(R.string.vcm_uppder) + " " + vcmStr[3] + "\n";
                            vcmMsg += getResources().getString(R.string.vcm_lower) + " " + vcmStr[4];
                        } else {
                            vcmMsg = lastVCM.replaceAll("!", "\n");
                        }
                        DialogShow(vcmMsg);
                    }
                    break;
                case R.id.buysellindex2_lotsize_layout:
                    openOptionsMenu();
                    break;

                case R.id.obDeleteBtn: {

                    // Set before the request. Both callbacks re-request the order book and clear
                    // the flag.
                    isWaitingOrderConfirm = true;

                    OrderRequestDelete(
                            (OrderBookRequest.OrderBookEntry) appHost.GetGlobalFutureDataStore()
                                    .GetListItem(FutureDataStore.OrderListType.OrderBook,
                                            Integer.valueOf(v.getTag().toString())), new AppDialogOK.IAppDialogOK() {

                                @Override
                                public void OnOK_Click(DialogInterface dialog) {
                                    appHost.GetGlobalFutureDataStore().SetDataRequest(
                                            FutureDataStore.StoreDataRequestType.OrderBook);
                                    isWaitingOrderConfirm = false;
                                }

                                @Override
                                public void OnDialogCancel(DialogInterface dialog) {
                                    appHost.GetGlobalFutureDataStore().SetDataRequest(
                                            FutureDataStore.StoreDataRequestType.OrderBook);
                                    isWaitingOrderConfirm = false;
                                }
                            });

                    break;
                }
                case R.id.obEditBtn: {
                    // The tag must be a String holding the row index. Any other tag type throws,
                    // and the outer handler catches it.
                    int index = Integer.parseInt((String) v.getTag());
                    OrderBookRequest.OrderBookEntry order = (OrderBookRequest.OrderBookEntry) appHost
                            .GetGlobalFutureDataStore().GetListItem(
                                    FutureDataStore.OrderListType.OrderBook, index);
                    // "b" in any case means buy and anything else means sell. The choice sets the
                    // blue or red dialog style and the action text.
                    boolean action = order.buySell.toLowerCase().equalsIgnoreCase("b") ? true : false;

                    String condType = order.condType;
                    String accOrderNumber = order.accOrderNumber;
                    String price = order.price;
                    String quantity = order.orderQty;
                    boolean isTPlus1 = OrderBookOptions.isTPlus1(order.options);
                    boolean isAOTrigger = false;
                    // An AO condition shows the AO label in place of the price.
                    if (!TextUtils.isEmpty(condType) && condType.toLowerCase().equalsIgnoreCase("ao")) {
                        isAOTrigger = true;
                    }

                    AppDialogOKCancel dialog = new AppDialogOKCancel(BuySellIndexDetailActivity.this, action ? R.style.TradeDialog_BlueStyle
                            : R.style.TradeDialog_RedStyle);
                    dialog.SetTextContent(String
                            .format("%s\n\n%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s",
                                    getString(R.string.dialogBuySellChangeOrderConfirmText),
                                    getString(R.string.dialogBuySellOrderNoText), accOrderNumber,
                                    getString(R.string.dialogBuySellActionText), (action ? getString(R.string.dialogBuySellBuyText)
                                            : getString(R.string.dialogBuySellSellText)),
                                    getString(R.string.dialogBuySellCodeText), productIdString,
                                    getString(R.string.dialogBuySellNameText), appHost.GetGlobalFutureDataStore().GetProductName(
                                    this, productIdString), getString(R.string.dialogBuySellPriceText),
                                    isAOTrigger ? getString(R.string.AO) : price,
                                    getString(R.string.dialogBuySellQuantityText), quantity));
                    // The T+1 checkbox is shown ticked, and it is enabled only for orders whose
                    // options mark T+1.
                    dialog.SetOnlyTplus1CheckTrue(true);
                    dialog.SetCancelDialog_Tplus1Enable(isTPlus1);
                    dialog.show(new AppDialogOKCancel.IAppDialogOKCancel() {
                        @Override
                        public void OnOK_Click(DialogInterface dialog) {
                            // tempLastIsTPlus1 is reset on every way out of the dialog.
                            TDFutureApplication.tempLastIsTPlus1 = false;
                            // Only the row index is passed, so the edit screen reads the entry
                            // again from the data store.
                            SwitchForwardActivity(BuySellEditActivity.class, new Intent().putExtra("orderIndex", index));
                        }

                        @Override
                        public void OnDialogCancel(DialogInterface dialog) {
                            TDFutureApplication.tempLastIsTPlus1 = false;
                        }

                        @Override
                        public void OnCancel_Click(DialogInterface dialog) {
                            TDFutureApplication.tempLastIsTPlus1 = false;
                        }
                    }, true);
                    break;
                }

                case R.id.realtimechart: {
                    if (realTimeView != null) {
                        setChartPeriod(false);
                    }
                    break;
                }
                case R.id.buysellindex2_orderBookBar:
                    // The static flag follows the visibility, so the next instance opens the list
                    // in the same state.
                    if (orderBookLV.getVisibility() == View.VISIBLE) {
                        orderBookListOpen = false;
                        orderBookLV.setVisibility(View.GONE);
                        ((TextView) v).setText(getString(R.string.BuySellDetailOrderBookTextClose));
                    } else {
                        orderBookListOpen = true;
                        orderBookLV.setVisibility(View.VISIBLE);
                        ((TextView) v).setText(getString(R.string.BuySellDetailOrderBookTextOpen));
                    }
                    break;
                case R.id.buysellindex2_orderBookBarFilter:
                    // The filter bar rebuilds the order book list.
                    populateListOrderbook();
                    break;
                case R.id.buysellindex2_fulFilledBar:
                    if (fulfilledLV.getVisibility() == View.VISIBLE) {
                        fulfilledListOpen = false;
                        fulfilledLV.setVisibility(View.GONE);
                        ((TextView) v).setText(getString(R.string.BuySellDetailFulFilledTextClose));
                    } else {
                        fulfilledListOpen = true;
                        fulfilledLV.setVisibility(View.VISIBLE);
                        ((TextView) v).setText(getString(R.string.BuySellDetailFulFilledTextOpen));
                    }
                    break;
                case R.id.buysellindex2_fulFilledBarFilter:
                    // The filter bar rebuilds the fulfilled list.
                    populateListFulfilled();
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
            TDFutureLog.w("DevDebug", "BuySellIndexDetailActivity onClick Exception: " + e.toString());
        }
    }

}
