/*
 * Shows one position entry per swipe page, read by index from the global FutureDataStore, with an
 * open button that calls checkBeforeChangeProduct for the product of the first-rendered page.
 * onCreate builds the button and sets IndexSocketURL to the market-group summary URL. Incoming
 * socket messages are handed to onMessageFutureSummary as the Position request type. While resumed
 * and logged in, the activity listens for position changes and refreshes the current page on every
 * change.
 */
package cc.quarovo.tdfutures.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.quarovo.tdfutures.Common.TDFutureAppConstant;
import cc.quarovo.tdfutures.Framework.Application_Framework;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.PositionRequest;
import cc.quarovo.tdfutures.Tools.StringTools;
import cc.quarovo.tdfutures.websocket.IWebSocketConnection;

public class TransDetailPositionActivity extends TransDetailTempActivity {


    /**
     * Static, so GetPageCur can return to the last page when the intent has neither extra.
     */
    private static int      myLastPage;
    private ImageButton     openButton;
    /**
     * Set on first render; until then setButtonEnabled leaves the button as it is.
     */
    PositionRequest.PositionEntry   curPosEntery;
    /**
     * Starts empty, so a click before any first render passes an empty product code.
     */
    private String myProductCode = "";
    //region ( events )
    //region ( override )

    private void setRelativeLayoutButtons(){

        // The container from the base layout gets wrap-content params with a 5-pixel bottom margin
        // before the position buttons are inflated into it.
        RelativeLayout relativeLayoutForButton = (RelativeLayout) findViewById(R.id.transdetail_butLayout);

        LinearLayout.LayoutParams butLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        butLayoutParams.setMargins(0, 0, 0, 5);
        relativeLayoutForButton.setLayoutParams(butLayoutParams);

        LayoutInflater inflater1 = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater1.inflate(R.layout.transdetail_position_buttonlayout, relativeLayoutForButton, true);

        openButton = (ImageButton) findViewById(R.id.posOpenBtn);
        openButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // myProductCode is read at click time, so the product of the latest first-rendered
                // page is used.
                checkBeforeChangeProduct(myProductCode);
            }
        });
    }


    private void setButtons(){

        setRelativeLayoutButtons();
        // Needs openButton from the line above, since setButtonEnabled skips a null button.
        setButtonEnabled();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setButtons();

        // Only assigns IndexSocketURL from the market-group summary URL.
        resumePostionWebSocket();

    }

    private void setButtonEnabled(){
        if(curPosEntery!=null) {
            // The button is enabled only when the position's product exists in the store.
            boolean enable = appHost.GetGlobalFutureDataStore().IsProductExist(curPosEntery.prodCode);
            if (openButton!=null)
                openButton.setEnabled(enable);
        }

    }


    @Override public void UpdateContentView(View v, int curPage, boolean flagFirst)
    {
        PositionRequest.PositionEntry cur= (PositionRequest.PositionEntry)appHost.GetGlobalFutureDataStore().GetListItem(
                FutureDataStore.OrderListType.Position, curPage);
        if(cur!=null)
        {
            int textColor;
            int backRid;
            // A net starting with "-" passes false to GetBuySellColorResID, and any other net
            // passes true; for example "-2" gives false and "3" gives true.
            int posNP = cur.net.indexOf("-");
            boolean net_isDown=false;
            if(posNP==0){
                net_isDown=false;
            }else{
                net_isDown=true;
            }

            backRid = StringTools.GetBuySellColorResID(net_isDown);

            TextView tv = (TextView) v.findViewById(R.id.tdPos_field1);
            tv.setText(StringTools.AddSpaceIfNotNegative(cur.prodCode));

            tv = (TextView) v.findViewById(R.id.tdPos_field0);
            tv.setText(StringTools.AddSpaceIfNotNegative(appHost.GetGlobalFutureDataStore().GetProductName(this, cur.prodCode)));

            String positionText;

            // Puts a space before each "@" in the position strings for display.
            positionText = cur.prev.replace("@", " @");
            tv = (TextView) v.findViewById(R.id.tdPos_field2);
            tv.setText(StringTools.AddSpaceIfNotNegative(positionText));


            positionText = cur.net.replace("@", " @");
            tv = (TextView) v.findViewById(R.id.tdPos_field6);
            tv.setText( StringTools.AddSpaceIfNotNegative(positionText) );
            tv.setTextColor( Color.BLACK );
            tv.setBackgroundResource(backRid);

            tv = (TextView) v.findViewById(R.id.tdPos_field7);
            tv.setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(cur.mktPrice)));

            // A pnl starting with "-" takes the loss colour; anything else, including "0" or
            // empty, takes the profit colour.
            boolean pnlIsProfit = cur.pnl.indexOf("-")==0? false:true;
            textColor = StringTools.GetProfitLossColor( this, pnlIsProfit);


            tv = (TextView) v.findViewById(R.id.tdPos_field8);
            tv.setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(cur.pnl)));
            tv.setTextColor(textColor);


            positionText = cur.dayShort.replace("@", " @");
            tv = (TextView) v.findViewById(R.id.tdPos_field5);
            tv.setText(StringTools.AddSpaceIfNotNegative(positionText));

            positionText = cur.dayLong.replace("@", " @");
            tv = (TextView) v.findViewById(R.id.tdPos_field4);
            tv.setText(StringTools.AddSpaceIfNotNegative(positionText));

            tv = (TextView) v.findViewById(R.id.tdPos_field3);
            tv.setText(StringTools.AddSpaceIfNotNegative(cur.inout));

            // Only the first-rendered page sets the kept entry and product code and re-evaluates
            // the button.
            if (flagFirst ){

                myLastPage = curPage;
                curPosEntery = cur;
                myProductCode = curPosEntery.prodCode;

                setButtonEnabled();
            }
        }
    }

    @Override
    protected void onResume() {

        isLoginStateValid (false);

        super.onResume();

        // Registers for position changes only when the login check passes; onPause removes it
        // every time.
        if ( isLoginStateValid () ) {

            appHost.GetGlobalFutureDataStore().addDataChangeListener(
                    FutureDataStore.StoreDataChangeType.Position, this);
        }
    }
    @Override
    protected void onPause() {

        super.onPause();

        appHost.GetGlobalFutureDataStore().removeDataChangeListener(
                FutureDataStore.StoreDataChangeType.Position, this);
        TDFutureLog.i("DevDebug","TransDetailPositionActivity onPause() CloseIndexWebSocket");

    }

    //endregion ( override )

    @Override
    public String GetTitle()
    {
        return getResources().getString(R.string.transDetailPositionText);
    }

    @Override
    public int GetPageTotal()
    {
        return appHost.GetGlobalFutureDataStore().GetEntryCount(FutureDataStore.OrderListType.Position);
    }

    @Override
    public int GetPageCur()
    {
        // Order of choice: the "position" extra parsed as an integer, then the "product" extra
        // located with GetPositionIndex (negative becomes 0), then myLastPage. A null intent
        // returns 0.
        int PageCur=0;
        Intent iIn = getIntent();
        if(iIn!=null) {
            String pos = getIntent().getStringExtra("position");
            if (pos != null) {
                PageCur = Integer.valueOf(pos);
                myLastPage=PageCur;
            }else {
                String prodCode = getIntent().getStringExtra("product");
                if ( prodCode  != null ) {
                    PageCur = appHost.GetGlobalFutureDataStore().GetPositionIndex( prodCode );
                    if (PageCur<0)
                        PageCur = 0;
                    myLastPage = PageCur;
                }else {
                    PageCur = myLastPage;
                }
            }
        }
        return PageCur;
    }


    @Override
    public void DataChanged() {

        // Every position change redraws the current page, with no check of which entry changed.
        RefreshCurPage();

    }
    @Override
    public int GetLayoutID() {
        return R.layout.transdetail_swipe_position;
    }

    @Override
    public int GetScrollPanelID() {
        return R.id.tdPos_scrollPanel;
    }

    private void resumePostionWebSocket(){

        IndexSocketURL = GetFutureSummaryURL( FutureDataStore.prodDataType.dataGroup_Market);
    }

    //region ( refactored )

    @Override
    public void onMessage(String message, IWebSocketConnection connection){

        // Every socket message goes to the shared summary handler tagged with the Position request
        // type.
        onMessageFutureSummary( message, TDFutureAppConstant.WebSocketCommandMessage.MessageReqType.Position);
    }

    //endregion ( refactored )
}
