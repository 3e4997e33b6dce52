/*
 * Shows one order-book entry per swipe page of a detail screen, reading each entry by page index
 * from the global FutureDataStore, and adds edit and delete buttons under the detail. When a page
 * renders as the first page, its index, entry and order number are kept, so the buttons act on
 * that entry and their enabled state follows its product and condition type. The edit button
 * stores a static completion handler on BuySellEditActivity before switching to it, and the delete
 * button passes a handler to OrderRequestDelete. Both handlers mark the order book for reload
 * before navigating. While resumed and logged in, the activity listens for order-book changes and
 * refreshes only when the entry at the kept index still has the same order number.
 */
package cc.quarovo.tdfutures.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cc.quarovo.tdfutures.Common.OrderBookOptions;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.OrderBookRequest;
import cc.quarovo.tdfutures.Tools.StringTools;
import cc.quarovo.tdfutures.widget.AppDialogOK;

public class TransDetailOrderbookActivity extends TransDetailTempActivity {

    /**
     * Static, so the last shown order number survives across instances; GetPageCur looks it up to
     * find the page again when the intent has no "position" extra.
     */
    private static String   myOrderNumber = "";
    /**
     * Static page index, written each time GetPageCur resolves a page or a first page renders.
     */
    private static int      myLastPage;
    /**
     * List index of the entry the buttons act on; sent as "orderIndex" to the edit screen and
     * checked by DataChanged against the current list size.
     */
    private int             curOBEntryIndex;
    /**
     * Entry captured on first render; while it is null, setButtonEnabled changes nothing.
     */
    private OrderBookRequest.OrderBookEntry  curOBEntery;
    private ImageButton     editButton;
    private ImageButton     delButton;

    //region ( events )
    //region ( override )
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The base layout supplies an empty button container; its params are replaced with
        // wrap-content and a 5-pixel bottom margin before the order-book buttons are inflated into
        // it.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.transdetail_butLayout);
        LinearLayout.LayoutParams butLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        butLayoutParams.setMargins(0, 0, 0, 5);
        relativeLayout.setLayoutParams(butLayoutParams);

        LayoutInflater inflater1 = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated buttons join the container at once and the
        // findViewById calls below can find them.
        inflater1.inflate(R.layout.transdetail_orderbook_buttonlayout, relativeLayout, true);

        editButton = (ImageButton) findViewById(R.id.obEditBtn);
        editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The handler is set before switching so it is in place when the edit screen runs;
                // OK and cancel both reload the order book and go forward to the transaction list.
                BuySellEditActivity.ChangeCompletedDialogHandler = new AppDialogOK.IAppDialogOK() {
                    @Override
                    public void OnOK_Click(DialogInterface iDialog) {
                        appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);

                        SwitchForwardActivity(TransactionsActivity.class);
                    }

                    @Override
                    public void OnDialogCancel(DialogInterface iDialog) {
                        appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);

                        SwitchForwardActivity(TransactionsActivity.class);
                    }
                };

                // The edit screen gets the list index of the kept entry, not the entry itself.
                SwitchForwardActivity(BuySellEditActivity.class, new Intent().
                        putExtra("orderIndex", curOBEntryIndex).
                        putExtra("hasCallBack", true));
            }
        });
        delButton = (ImageButton)findViewById(R.id.obDeleteBtn);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the entry captured on first render; whichever way the dialog closes, the
                // order book is marked for reload and the activity goes back.
                OrderRequestDelete(curOBEntery, new AppDialogOK.IAppDialogOK() {
                    @Override
                    public void OnOK_Click(DialogInterface iDialog) {
                        appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);

                        SwitchBackActivity();
                    }

                    @Override
                    public void OnDialogCancel(DialogInterface iDialog) {
                        appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);

                        SwitchBackActivity();
                    }
                });
            }
        });

        // Both buttons exist only from this point, so this call covers an entry already captured
        // earlier; otherwise the first-render branch in UpdateContentView calls it.
        setButtonEnabled();
    }

    /**
     * Delete is enabled only when the entry's product exists in the store; edit also needs
     * rawCondType "0" or "1". Example: product present and rawCondType "2" gives delete enabled
     * and edit disabled.
     */
    private void setButtonEnabled(){
        if(curOBEntery!=null) {
            boolean enable = appHost.GetGlobalFutureDataStore().IsProductExist(curOBEntery.prodCode);
            if (editButton != null) {
                if (enable) {
                    if (!curOBEntery.rawCondType.equals("0") && !curOBEntery.rawCondType.equals("1"))
                        editButton.setEnabled(false);
                    else
                        editButton.setEnabled(enable);
                } else
                    editButton.setEnabled(enable);
            }
            if (delButton!=null)
                delButton.setEnabled(enable);
        }
    }

    @Override
    protected void onResume() {

        isLoginStateValid (false);

        super.onResume();

        // The change listener is added only when the login check passes, while onPause removes it
        // every time.
        if ( isLoginStateValid ()) {

            appHost.GetGlobalFutureDataStore().addDataChangeListener(
                    FutureDataStore.StoreDataChangeType.OrderBook, this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        appHost.GetGlobalFutureDataStore().removeDataChangeListener(
                FutureDataStore.StoreDataChangeType.OrderBook, this);
    }
    //endregion ( override )

    //endregion ( events )




    //region ( interface )
    @Override
    public void UpdateContentView(View v, int curPage, boolean flagFirst) {
        // The page number is used directly as the list index in the store; a null entry leaves the
        // view as it is.
        OrderBookRequest.OrderBookEntry curEntry = (OrderBookRequest.OrderBookEntry)appHost.GetGlobalFutureDataStore().GetListItem(FutureDataStore.OrderListType.OrderBook, curPage);
        if(curEntry!=null)
        {
            String cDate= StringTools.ServerTimeToTime(curEntry.GetTime(), true);
            // Falls back to empty text when the server time cannot be converted.
            if(cDate==null)
                cDate = "";

            TextView tv = (TextView) v.findViewById(R.id.tdOB_field3);
            tv.setText(curEntry.prodCode);

            tv = (TextView) v.findViewById(R.id.tdOB_field2);

            tv.setText( appHost.GetGlobalFutureDataStore().GetProductName(TransDetailOrderbookActivity.this, curEntry.prodCode));

            tv = (TextView) v.findViewById(R.id.tdOB_field1);
            tv.setText(curEntry.accOrderNumber);
			// Both branches set background and text colour explicitly, so the styling depends only
			// on this entry's T+1 option.
			if (OrderBookOptions.isTPlus1(curEntry.options)) {
                tv.setBackgroundResource(R.color.TPlus1BackColor);
                tv.setTextColor(StringTools.GetTPlus1ForeColor(actContext));
            } else {
                tv.setBackgroundResource(0);
                tv.setTextColor(getResources().getColor(R.color.Black));
            }

            tv = (TextView) v.findViewById(R.id.tdOB_field0);
            tv.setText(cDate);

            tv = (TextView) v.findViewById(R.id.tdOB_field8);
            tv.setText(curEntry.statusString);

            // Any buySell value other than "S" is shown as buy, including an empty string.
            boolean buyUnderlinePrice = !curEntry.buySell.equals("S");
            tv = (TextView) v.findViewById(R.id.tdOB_field4);
            int backRid = StringTools.GetBuySellColorResID(buyUnderlinePrice);
            String txtBuySell = StringTools.GetBuySellString(this, buyUnderlinePrice);
            tv.setText(txtBuySell);
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundResource(backRid);


            tv = (TextView) v.findViewById(R.id.tdOB_field5);
            tv.setText( StringTools.FormatDollarString( curEntry.price));

            tv = (TextView) v.findViewById(R.id.tdOB_field6);
            tv.setText( curEntry.bQty + curEntry.sQty);

            tv = (TextView) v.findViewById(R.id.tdOB_field9);
            tv.setText(curEntry.tradedQty);

            tv = (TextView) v.findViewById(R.id.tdOB_field7);
            tv.setText(curEntry.validType);

            // Only the first-rendered page updates the kept entry, index and order number and
            // re-evaluates the buttons; other pages are only drawn.
            if (flagFirst )
            {
                myLastPage = curPage;
                curOBEntryIndex = curPage;
                curOBEntery = curEntry;
                myOrderNumber = curEntry.accOrderNumber;
                setButtonEnabled();
            }

            // The condition row is shown only for a non-empty condType and is hidden otherwise.
            if(curEntry.condType!=null&&curEntry.condType.length()>0)
            {
                tv = (TextView) v.findViewById(R.id.tdOB_field6B);
                tv.setText(curEntry.condType);
                ((TableRow)v.findViewById(R.id.tdOB_field6BTableRow)).setVisibility(View.VISIBLE);
            }
            else {
                ((TableRow) v.findViewById(R.id.tdOB_field6BTableRow)).setVisibility(View.GONE);
            }

        }
    }
    @Override
    public String GetTitle() {
        return getResources().getString(R.string.transDetailOrderbookText);
    }

    @Override
    public int GetLayoutID() {
        return R.layout.transdetail_swipe_orderbook;
    }

    @Override
    public int GetScrollPanelID() {
        return R.id.tdOb_scrollPanel;
    }
    @Override
    public int GetPageTotal() {
        return appHost.GetGlobalFutureDataStore().GetEntryCount(FutureDataStore.OrderListType.OrderBook);
    }

    @Override
    public int GetPageCur() {
        // Order of choice: the "position" extra parsed as a decimal integer, otherwise the index
        // of myOrderNumber in the store, with a negative result becoming 0. A null intent returns
        // 0; a non-numeric extra makes Integer.valueOf throw.
        int PageCur = 0;
        Intent iIn = getIntent();
        if (iIn != null) {
            String orderNum = getIntent().getStringExtra("position");
            if (orderNum != null) {
                PageCur = Integer.valueOf(orderNum);
                myLastPage = PageCur;
            } else {
                PageCur = appHost.GetGlobalFutureDataStore().GetOrderbookIndex(myOrderNumber);
                TDFutureLog.i("DevDebug","myOrderNumber="+myOrderNumber+" pageCur="+PageCur);
                if (PageCur < 0)
                    PageCur = 0;
                myLastPage = PageCur;
            }
        }
        return PageCur;
    }



    @Override
    public void DataChanged() {
        boolean refresh=false;
        int count = GetPageTotal();
        // Refreshes only when the kept index is still inside the list and the entry there has the
        // same order number. Example: kept index 4 with 3 entries left, or another order now at
        // index 4, means no refresh.
        if(curOBEntryIndex<count) {
            OrderBookRequest.OrderBookEntry orderBook = (OrderBookRequest.OrderBookEntry)appHost.GetGlobalFutureDataStore().GetListItem(FutureDataStore.OrderListType.OrderBook, curOBEntryIndex);
            if(curOBEntery!=null&&curOBEntery.accOrderNumber.equals(orderBook.accOrderNumber))
                refresh=true;
        }
        if(refresh)
            RefreshCurPage();
    }

    //endregion ( interface )
}
