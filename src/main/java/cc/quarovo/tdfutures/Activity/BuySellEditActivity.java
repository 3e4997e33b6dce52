/*
 * Shows one existing order-book entry for editing, on top of the buy/sell screen inherited from
 * BuySellIndexDetailActivity. onCreate looks the entry up twice by the "orderIndex" intent extra.
 * The first lookup, before super.onCreate, stores a "conditionTrade" flag in the intent. The
 * second, after it, adds the edit panel, fills the price, quantity and trigger fields and keeps
 * only the matching buy or sell button. onClick sends the change through OrderRequestChange with
 * the static ChangeCompletedDialogHandler, and clicks on the labels put the original values back.
 * onDestroy clears that static handler only while it still holds this instance's handler.
 */
package cc.quarovo.tdfutures.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.quarovo.tdfutures.Common.OrderBookOptions;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.ScreenOrientationChangeListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.OrderBookRequest;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.Tools.StringTools;
import cc.quarovo.tdfutures.widget.AppDialogOK;

public class BuySellEditActivity extends BuySellIndexDetailActivity {

    /**
     * Label/value pairs for price, quantity and condition, plus the timestamp, order number and
     * T+1 badge; the six pair views all route clicks to onClick.
     */
    private TextView mTvValueLabel, mTvValueLabel2, mTvQuantityLabel, mTvQuantityLabel2, mTvConditionLabel, mTvConditionLabel2, mTvTimeStamp, mTvOrderNo, mTvTplus1;

    /**
     * Entry being edited; stays null when "orderIndex" is missing or the lookup returns null, and
     * then the buy/sell buttons do nothing.
     */
    private OrderBookRequest.OrderBookEntry tmpOrderBookEntry;

    /**
     * Original values copied from the entry in onCreate; they stay "" when there is no entry, and
     * label clicks write them back into the edit fields.
     */
    private String orderString = "";
    private String productString = "";
    private String valueString = "";
    private String timeString = "";
    private String commandString = "";
    private String quantityString = "";
    private String conditionString = "";
    private String conditionValString = "";

    /**
     * Starts true, so with no entry the buy layout is used; set to false for any buySell value
     * other than "B".
     */
    private boolean isEditBuy = true;
    public AppDialogOK.IAppDialogOK myChangeCompletedDialogHandler;

    /**
     * Shared by every instance and passed to OrderRequestChange; it is set here only when the
     * intent lacks "hasCallBack", otherwise whatever value it already holds is used.
     */
    public static AppDialogOK.IAppDialogOK ChangeCompletedDialogHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so it is already true while the inherited setup runs.
        isEditMode = true;

        Intent tmpIntent = getIntent();
        if (tmpIntent != null) {
            // Lookup done before super.onCreate because the flag must already be in the intent
            // then; an entry whose rawCondType is "1" counts as a condition trade, and a missing
            // index or entry counts as a normal trade.
            int orderIndex = tmpIntent.getIntExtra("orderIndex", -1);
            boolean isConditionTrade = false;
            if (orderIndex != -1) {
                OrderBookRequest.OrderBookEntry tmpOrderBookEntry2 = (OrderBookRequest.OrderBookEntry) appHost.GetGlobalFutureDataStore().GetListItem(FutureDataStore.OrderListType.OrderBook, orderIndex);
                if (tmpOrderBookEntry2 != null) {
                    if (tmpOrderBookEntry2.rawCondType.equals("1"))
                        isConditionTrade = true;
                }
            }
            // getIntent returns the same Intent object later, so this extra stays visible to the
            // inherited onCreate.
            tmpIntent.putExtra("conditionTrade", isConditionTrade);
        }
        super.onCreate(savedInstanceState);

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The edit panel is added to a container from the inherited layout, so this must run after
        // super.onCreate.
        View v = vi.inflate(R.layout.buyselledititem, null);
        ViewGroup vi2 = findViewById(R.id.buysellindex2_parentView);
        vi2.addView(v);

        mTvValueLabel = findViewById(R.id.buyselledititem_valueLabel);
        mTvValueLabel2 = findViewById(R.id.buyselledititem_value);
        mTvQuantityLabel = findViewById(R.id.buyselledititem_quantityLabel);
        mTvQuantityLabel2 = findViewById(R.id.buyselledititem_quantity);
        mTvConditionLabel = findViewById(R.id.buyselledititem_conditionLabel);
        mTvConditionLabel2 = findViewById(R.id.buyselledititem_condition);
        mTvTimeStamp = findViewById(R.id.buyselledititem_timeStamp);
        mTvOrderNo = findViewById(R.id.buyselledititem_order);
        mTvTplus1 = findViewById(R.id.tv_tplus1);

        mTvValueLabel.setOnClickListener(this);
        mTvValueLabel2.setOnClickListener(this);
        mTvQuantityLabel.setOnClickListener(this);
        mTvQuantityLabel2.setOnClickListener(this);
        mTvConditionLabel.setOnClickListener(this);
        mTvConditionLabel2.setOnClickListener(this);

        Intent i = getIntent();
        if (i != null) {
            final int orderIndex = i.getIntExtra("orderIndex", -1);
            final boolean hasCallBack = i.getBooleanExtra("hasCallBack", false);
            // Without a caller-supplied callback, OK and cancel both request an order-book refresh
            // and then leave the screen.
            if (hasCallBack == false) {
                myChangeCompletedDialogHandler = new AppDialogOK.IAppDialogOK() {
                    @Override
                    public void OnOK_Click(DialogInterface iDialog) {
                        appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);
                        //Call onBackPressed
                        BuySellEditActivity.this.onBackPressed();
                    }

                    @Override
                    public void OnDialogCancel(DialogInterface iDialog) {
                        appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);
                        //Call onBackPressed
                        BuySellEditActivity.this.onBackPressed();
                    }
                };
                // Published statically so that the completion dialog used by OrderRequestChange
                // can reach this handler.
                ChangeCompletedDialogHandler = myChangeCompletedDialogHandler;

            }

            if (orderIndex != -1) {
                tmpOrderBookEntry = (OrderBookRequest.OrderBookEntry) appHost.GetGlobalFutureDataStore().GetListItem(FutureDataStore.OrderListType.OrderBook, orderIndex);
                if (tmpOrderBookEntry != null) {

                    // AO detection ignores case; AO orders keep their price, so the price restore
                    // label and the AO mode buttons are disabled.
                    isAoCondType = tmpOrderBookEntry.condType.toLowerCase().equals("ao");
                    orderString = tmpOrderBookEntry.accOrderNumber;
                    productString = tmpOrderBookEntry.prodCode;
                    productIdString = productString;
                    productTypeIdString = appHost.GetGlobalFutureDataStore().ProductAttrGetUnderlying(productIdString);
                    valueString = tmpOrderBookEntry.price;
                    // Server time reformatted as "MM-dd HH:mm:ss".
                    timeString = StringTools.ServerTimeToTime(tmpOrderBookEntry.GetTime(), "MM-dd HH:mm:ss");

                    if (tmpOrderBookEntry.buySell.equals("B")) {
                        isEditBuy = true;
                    } else {
                        isEditBuy = false;
                    }
                    commandString = StringTools.GetBuySellString(this, isEditBuy);
                    // The + here joins strings rather than adding numbers, so it yields a single
                    // quantity only when one of the two fields is empty.
                    quantityString = tmpOrderBookEntry.bQty + tmpOrderBookEntry.sQty;
                    conditionString = tmpOrderBookEntry.condType;
                    conditionValString = tmpOrderBookEntry.rawStopPrice;

                    mTvOrderNo.setText(orderString);
                    // T+1 orders get the T+1 colours on the order number and a visible badge;
                    // other orders hide the badge entirely.
                    if (OrderBookOptions.isTPlus1(tmpOrderBookEntry.options)) {
                        mTvOrderNo.setBackgroundColor(StringTools.GetTPlus1BackColor(actContext));
                        mTvOrderNo.setTextColor(StringTools.GetTPlus1ForeColor(actContext));
                        mTvTplus1.setVisibility(View.VISIBLE);
                        mTvTplus1.setText(getString(R.string.tplus1));
                        mTvTplus1.setBackgroundColor(StringTools.GetTPlus1BackColor(actContext));
                        mTvTplus1.setTextColor(StringTools.GetTPlus1ForeColor(actContext));
                    } else {
                        mTvTplus1.setVisibility(View.GONE);
                    }

                    mTvValueLabel2.setText(valueString);
                    mTvTimeStamp.setText(timeString);
                    mTvQuantityLabel2.setText(quantityString);

                    priceEdit.setText(valueString);
                    quantityEdit.setText(quantityString);
                    priceEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    quantityEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    if (isAoCondType) {

                        mTvValueLabel.setEnabled(false);
                        mTvValueLabel2.setEnabled(false);
                        setAoModeButtonEnable(false);
                    } else {

                        priceEdit.setText(valueString);
                    }

                    priceEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    quantityEdit.setText(quantityString);
                    quantityEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    // For condition trades the original trigger price is shown, and the stop-type
                    // spinner is locked to the entry's type so only values can change.
                    if (isShowConditionTrade()) {
                        ((TextView) findViewById(R.id.buyselledititem_condition)).setText(conditionString);
                        findViewById(R.id.buyselledititem_conditionLayout).setVisibility(View.VISIBLE);
                        triggerEdit.setText(conditionValString);
                        triggerEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        conditionSpinner.setSelection(getStopTypeIndex(tmpOrderBookEntry.rawStopType));
                        conditionSpinner.setEnabled(false);
                    }

                    setFutureDetailURL(productTypeIdString, productIdString);


                }
            }
            // Uses productIdString even when no entry was found, so the title then shows whatever
            // value the inherited screen left there.
            titleTextView.setText(productIdString);
            String productName = appHost.GetGlobalFutureDataStore().GetProductName(productIdString);
            titleTextViewLabel.setTextSize(18);
            titleTextViewLabel.setText(productName);

            boolean isConditionShow = isShowConditionTrade();

            // The other side's button is hidden: GONE when the condition area is shown, INVISIBLE
            // otherwise so that its space is kept; a sell edit also turns the labels red.
            if (isEditBuy) {
                ((Button) findViewById(R.id.buysellindex2_buyButton)).setText(getString(R.string.BuySellEditBuyEditText));
                findViewById(R.id.buysellindex2_sellButton).setVisibility(isConditionShow ? View.GONE : View.INVISIBLE);
            } else {
                ((Button) findViewById(R.id.buysellindex2_sellButton)).setText(getString(R.string.BuySellEditSellEditText));
                findViewById(R.id.buysellindex2_buyButton).setVisibility(isConditionShow ? View.GONE : View.INVISIBLE);
                mTvValueLabel.setBackgroundResource(R.color.Red);
                mTvValueLabel2.setBackgroundResource(R.color.Red);
                mTvQuantityLabel.setBackgroundResource(R.color.Red);
                mTvQuantityLabel2.setBackgroundResource(R.color.Red);
                mTvConditionLabel.setBackgroundResource(R.color.Red);
                mTvConditionLabel2.setBackgroundResource(R.color.Red);
            }

            ImageButton back_button = findViewById(R.id.buysellindex2_backBut);
            back_button.setImageResource(R.drawable.img_dirleft_arrow);

        }
        debugMode = false;
    }

    /**
     * When the back key leaves the day/night page, the shared page trackers are reset to the
     * high/low/open/close page; the key still goes on to the inherited handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if(TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == SHOW_DAYNIGHTFUTURE_INFO) {
                        TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = SHOW_HILOWOPENCLOSE_INFO;
                        TDFutureApplication.lastPageUsingInFastTradeActivity = SHOW_HILOWOPENCLOSE_INFO;
                    }
                    break;
                default:
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        try {

            int id = v.getId();

            switch (id) {

                case R.id.buysellindex2_buyButton:
                case R.id.buysellindex2_sellButton:

                    // Validation is told which side was pressed; only the button matching the
                    // order's side is left visible.
                    if (checkInputValid((id == R.id.buysellindex2_buyButton) ? true : false) == false)
                        break;
                    if (tmpOrderBookEntry == null)
                        break;

                    // The original stop price is sent unchanged unless the condition fields are
                    // shown, in which case the edited trigger is used.
                    String triggerValue = tmpOrderBookEntry.rawStopPrice;
                    if (isShowConditionTrade()) {
                        triggerValue = triggerEdit.getText().toString();
                    }
                    OrderRequestChange(tmpOrderBookEntry, priceEdit.getText().toString(), quantityEdit.getText().toString(), triggerValue, ChangeCompletedDialogHandler);
                    break;


                // Same page reset as the back key, so both ways out leave the trackers alike.
                case R.id.buysellindex2_backBut:
                    if(TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity == SHOW_DAYNIGHTFUTURE_INFO) {
                        TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = SHOW_HILOWOPENCLOSE_INFO;
                        TDFutureApplication.lastPageUsingInFastTradeActivity = SHOW_HILOWOPENCLOSE_INFO;
                    }
                    this.onBackPressed();
                    break;

                // Label clicks undo the user's edits by restoring the values taken from the entry.
                case R.id.buyselledititem_valueLabel:
                case R.id.buyselledititem_value:
                    priceEdit.setText(valueString);
                    priceEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    break;

                case R.id.buyselledititem_quantityLabel:
                case R.id.buyselledititem_quantity:
                    quantityEdit.setText(quantityString);
                    quantityEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    break;

                case R.id.buyselledititem_conditionLabel:
                case R.id.buyselledititem_condition:
                    if (isShowConditionTrade()) {
                        triggerEdit.setText(conditionValString);
                        triggerEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    }
                    break;
                // Every other view is handled by the inherited screen.
                default:
                    super.onClick(v);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            TDFutureLog.w("TimDebug", "BuySellEditActivity onClick Exception: " + e.toString());
        }
    }

    /**
     * Orientation changes are ignored on this screen.
     */
    @Override
    public void ScreenOrientation_Response(ScreenOrientationChangeListener.SCR_ORIENTATION newOrientation) {
    }

    @Override
    public void onDestroy() {
        // Another instance may have replaced the static handler since, so it is cleared only if it
        // still points at this instance's handler.
        if (myChangeCompletedDialogHandler != null && ChangeCompletedDialogHandler == myChangeCompletedDialogHandler) {
            ChangeCompletedDialogHandler = null;
        }
        myChangeCompletedDialogHandler = null;
        super.onDestroy();
    }

}
