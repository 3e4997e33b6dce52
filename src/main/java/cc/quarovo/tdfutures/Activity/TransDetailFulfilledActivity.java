/*
 * Shows one filled order per page in the swiped detail view built by TransDetailTempActivity,
 * reading either the fulfilled list or the fulfilled-history list of the global FutureDataStore.
 * The "history" intent extra picks the list, title, page count and listener type. It is read
 * before super.onCreate so the field already holds its value during the parent's setup. The
 * starting page comes from the "position" extra, or else from the static myLastPage.
 */
package cc.quarovo.tdfutures.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.FulfilledRequest;
import cc.quarovo.tdfutures.Tools.StringTools;

public class TransDetailFulfilledActivity extends TransDetailTempActivity{
	/**
	 * Set once in onCreate and not changed afterwards, so onResume and onPause always use the same
	 * change type.
	 */
	private boolean history;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Intent anIntent = getIntent();
		this.history = 	anIntent.getBooleanExtra("history", false);
		super.onCreate(savedInstanceState);
	}
	
	
	protected void onResume(){
		isLoginStateValid(false);
        super.onResume();
        // Registers only when the login check passes; the change type follows the list chosen by
        // history.
        if (isLoginStateValid()){ 
	        if(history){
	        	appHost.GetGlobalFutureDataStore().addDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledHistory, this);
	        }else{
	        	appHost.GetGlobalFutureDataStore().addDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilled, this);
	        }
        }
    }      
    
    protected void onPause(){
        super.onPause();
        if(history){
        	appHost.GetGlobalFutureDataStore().removeDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledHistory, this);
        }else{
        	appHost.GetGlobalFutureDataStore().removeDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilled, this);	
        }
    }
		
	/**
	 * Draws the entry at aCurPage into aRootView; when the store returns null for that page the
	 * views are left as they are.
	 */
	public void  UpdateContentView(View aRootView, int aCurPage, boolean isSave){ 
		
		FulfilledRequest.FulfilledEntry anItem = history ? 
					(FulfilledRequest.FulfilledEntry)appHost.GetGlobalFutureDataStore().GetListItem(FutureDataStore.OrderListType.FulFilledHistory, aCurPage):
					(FulfilledRequest.FulfilledEntry)appHost.GetGlobalFutureDataStore().GetListItem(FutureDataStore.OrderListType.FulFilled, aCurPage);
		if ( anItem != null){
			String aTimeString = StringTools.ServerTimeToTime(anItem.tradeDateFormated + " " + anItem.tradeTimeFormated, true);
			if (aTimeString==null){
				aTimeString="";
			}			
			
			((TextView)aRootView.findViewById( R.id.tdFilled_field2)).setText(anItem.prodCode);		
			((TextView)aRootView.findViewById( R.id.tdFilled_field1)).setText(appHost.GetGlobalFutureDataStore().GetProductName(this, anItem.prodCode));			
			((TextView)aRootView.findViewById( R.id.tdFilled_field3)).setText(anItem.orderNo);
			((TextView)aRootView.findViewById( R.id.tdFilled_field0)).setText(aTimeString);

			// An entry with a non-empty bQty counts as a buy, otherwise as a sell.
			boolean isBuy = !anItem.bQty.equals("");
		
			final int aColor = StringTools.GetBuySellColorResID(isBuy);
			final String aString = StringTools.GetBuySellString(this, isBuy);
			TextView buySellTV = ((TextView)aRootView.findViewById( R.id.tdFilled_field4));
			buySellTV.setText(aString);		
			// Black text over a background resource chosen by the buy/sell flag.
			buySellTV.setTextColor(Color.BLACK);
			buySellTV.setBackgroundResource(aColor);
			
			((TextView)aRootView.findViewById( R.id.tdFilled_field5)).setText(StringTools.FormatDollarString(anItem.orderPrice));
			((TextView)aRootView.findViewById( R.id.tdFilled_field6)).setText(anItem.bQty + anItem.sQty);
			((TextView)aRootView.findViewById( R.id.tdFilled_field7)).setText(StringTools.FormatDollarString(anItem.tradedPrice));
			// Only the first part of the separated net-order string is shown, with one leading
			// minus removed; for example, "-3" is shown as "3".
			String orderString[]=StringTools.SeparateOrderString(anItem.netOrder);
			if (orderString[0].indexOf("-")==0)
				orderString[0]=orderString[0].substring(1);
			
			((TextView)aRootView.findViewById( R.id.tdFilled_field8)).setText(orderString[0]);
			// Only saved pages update myLastPage, so pages drawn without isSave do not move the
			// remembered position.
			if (isSave){
				myLastPage = aCurPage;
			}
		}
	}

	public int GetLayoutID(){
		return R.layout.transdetail_swipe_fulfilled;
	}

	public String GetTitle(){
		return history ? getResources().getString(R.string.transFulfilledHistoryText) : getResources().getString(R.string.transDetailFulfilledText);
	}

	public int GetScrollPanelID(){	
		return R.id.tdFilled_scrollPanel;
	}

	public int GetPageTotal(){
		return (history ? appHost.GetGlobalFutureDataStore().GetEntryCount(FutureDataStore.OrderListType.FulFilledHistory) : appHost.GetGlobalFutureDataStore().GetEntryCount(FutureDataStore.OrderListType.FulFilled));
	}
	
	/**
	 * A "position" extra takes precedence: it is parsed as an integer and also stored in
	 * myLastPage. Without it, the last saved page is used, and with no intent the result is 0. A
	 * position that is not a number makes Integer.valueOf throw NumberFormatException.
	 */
	public int GetPageCur(){		
		int aRetInt = 0;
		
		if (getIntent() != null){
			String aString = getIntent().getStringExtra("position");
			if (aString != null){
				aRetInt = Integer.valueOf(aString);					
				myLastPage = aRetInt;
			}else{
				aRetInt = myLastPage;
			}
		}
	      
		return aRetInt;
	}
	
	/**
	 * Static, so the remembered page is shared by both list modes and by every instance.
	 */
	private static int myLastPage = 0;
	
	public void DataChanged(){
		// do nothing outside
	}
}
