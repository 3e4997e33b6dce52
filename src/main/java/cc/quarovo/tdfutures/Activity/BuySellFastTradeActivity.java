/*
 * Turns the buy/sell detail screen into a fast trade screen. The fast trade and real-time chart
 * flags are set before the parent's onCreate runs. The fast-trade buttons, position labels and
 * lots label are then looked up, and the button captions are chosen by login type. A buy or sell
 * tap marks an order as awaiting confirmation and sends a new order for the current product at the
 * per-order lot size; closing the confirmation dialog either way clears that mark. Clicks on any
 * other view go to the parent's handler.
 */
package cc.quarovo.tdfutures.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.AccountMangement;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.widget.AppDialogOK;

public class BuySellFastTradeActivity extends BuySellIndexDetailActivity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The fast trade flag has to be set before calling super.onCreate(...).
        isFastTradeMode=true;

        // Force it to be true, so it always be the real-time chart.
        isShowRTChart=true;

// Every findViewById below runs after this call, and this class sets no content view of its own,
// so these ids resolve only against the screen already in place.
super.onCreate(savedInstanceState);

        FastTradeBuyButton = (Button)findViewById(R.id.buysellindex2_buyButtonFT);
        FastTradeSellButton = (Button)findViewById(R.id.buysellindex2_sellButtonFT);

        // Both buttons, and later the lot-size layout, report to this class's onClick, which
        // handles the two buttons itself and passes the layout click on to super.onClick.
        FastTradeBuyButton.setOnClickListener(this);
        FastTradeSellButton.setOnClickListener(this);

        FastTradeTextViewPosPrev = (TextView) findViewById(R.id.buysellindex2_position_prev);
        FastTradeTextViewPosDayLong = (TextView) findViewById(R.id.buysellindex2_position_daylong);
        FastTradeTextViewPosDayShort = (TextView) findViewById(R.id.buysellindex2_position_dayshort);
        FastTradeTextViewLots = (TextView) findViewById(R.id.buysellindex2_lots);
        updateFastTradeLots();

        productPLSummary=(TableLayout)findViewById(R.id.buysellindex2_plsummary);

        // Set buy/sell button text for Demo user and game user.
        if (AccountMangement.getLoginType() == AccountMangement.LoginType.loginDemo) {
            FastTradeHitBuyStr = getString(R.string.BuySellFastTradeDemoHitBuyText);
            FastTradeHitSellStr = getString(R.string.BuySellFastTradeDemoHitSellText);

            if (TDFutureApplication.FastTradeHitTicks >= 0) {
                FastTradeBuyButton.setTextSize(18);
                FastTradeSellButton.setTextSize(18);
            }

        }else if(AccountMangement.getLoginType() == AccountMangement.LoginType.loginGame){
            FastTradeHitBuyStr = getString(R.string.BuySellFastTradeGameHitBuyText);
            FastTradeHitSellStr = getString(R.string.BuySellFastTradeGameHitSellText);

            if (TDFutureApplication.FastTradeHitTicks >= 0) {
                FastTradeBuyButton.setTextSize(18);
                FastTradeSellButton.setTextSize(18);
            }
        }else {
            FastTradeHitBuyStr = getString(R.string.BuySellFastTradeHitBuyText);
            FastTradeHitSellStr = getString(R.string.BuySellFastTradeHitSellText);
        }

        // These hit-to strings are the same for every login type.
        FastTradeHitToStr = getString(R.string.BuySellFastTradeHitToText);
        FastTradeHitToEndStr = getString(R.string.BuySellFastTradeHitToEndText);

        FastTradeLotsTextViewLayout = (LinearLayout) findViewById(R.id.buysellindex2_lotsize_layout);
        // It is made clickable and given a button background so the lots area acts as a button;
        // its clicks fall to the default branch of onClick.
        FastTradeLotsTextViewLayout.setClickable(true);
        FastTradeLotsTextViewLayout.setBackgroundResource(R.drawable.at_lotsize_btn);
        FastTradeLotsTextViewLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            String buySellType = "";
            boolean isBuy = false;

            // Both trade buttons share one case, and the id is checked again to choose buy or
            // sell, so a sell tap leaves isBuy false.
            switch (view.getId()) {
                case R.id.buysellindex2_buyButtonFT:
                case R.id.buysellindex2_sellButtonFT:
                    if(!checkFastTradeValid()){
                        return;
                    }
                    if (view.getId() == R.id.buysellindex2_buyButtonFT) {
                        // This will handle Buy Button press event when at Fast Trade mode.
                        buySellType = FastTradeBuyString;
                        isBuy = true;
                    } else {
                        // This will handle Sell Button press event when at Fast Trade mode.
                        buySellType = FastTradeSellString;
                    }
                    // Set before the request is sent; either dialog callback, OK or cancel, clears
                    // it again when the confirmation dialog closes.
                    isWaitingOrderConfirm=true;

                    // The lot size goes out as text, so a FastTradeLotSizePerOrder of 3 becomes
                    // "3"; the product id and timestamp come from inherited fields.
                    OrderRequestNew(isBuy,
                            productIdString,
                            buySellType,
                            (FastTradeLotSizePerOrder +"") ,
                            new AppDialogOK.IAppDialogOK() {
                        @Override
                        public void OnOK_Click(DialogInterface iDialog) {
                            isWaitingOrderConfirm=false;
                        }

                        @Override
                        public void OnDialogCancel(DialogInterface iDialog) {
                            isWaitingOrderConfirm=false;
                        }
                    },
                            storedTimeStampString,
                            null, null);
                    break;
                default:
                    super.onClick(view);
                    return;
            }
        }catch (Exception e){
            // Exceptions from either branch, including the order request, are printed and logged
            // but not rethrown, so the click handler returns normally.
            e.printStackTrace();
            TDFutureLog.w("TimDebug", "BuySellFastTradeActivity onClick Exception: "+ e.getMessage());
        }
    }

    private boolean checkFastTradeValid(){
        return true;
    }

}
