/*
 * Shows an account summary or a cash summary for the logged-in user, switched by two radio
 * buttons, with the data read from the global FutureDataStore. onCreate builds the view and paints
 * whichever summary the static isAccountView flag selects. onResume registers for four store
 * change types and, on the first resume after creation, asks for data only if the store lacks an
 * account or cash item. Store callbacks arrive in OnStoreDataChange, which posts the work to
 * handler to repaint a table or follow up a request. onPause removes the same four listeners, and
 * LogoutClear resets the shared tab flag.
 */
package cc.quarovo.tdfutures.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.InformationRequest;
import cc.quarovo.tdfutures.Tools.StringTools;

public class PortfolioActivity  extends Tempate_Activity
		implements   View.OnClickListener ,
					 FutureDataStore.TDDataStoreChangeListener{
	ProgressDialog 	myDialog;
	/**
	 * Created with the activity, so runnables posted from OnStoreDataChange run on the thread that
	 * created the activity, where the views can be touched.
	 */
	Handler 		handler 	= new Handler();

	/**
	 * Set at the end of onCreate and cleared by the next onResume, so the automatic refresh runs
	 * once per creation rather than on every return to the foreground.
	 */
	private boolean 	isJustCreated=false;
	/**
	 * Static, so the selected tab is shared by every instance and outlives the activity; only
	 * LogoutClear sets it back to the account view.
	 */
	private static boolean isAccountView=true;
	
	/**
	 * Only one of the two scroll views is visible at a time; showPortfolioInfo swaps them.
	 */
	private ScrollView accountSV;
	private ScrollView cashSV;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
        setContentView(R.layout.portfolio);
        
		accountSV 	= (ScrollView) findViewById(R.id.accountsv);
		cashSV 		= (ScrollView) findViewById(R.id.cashsv);

		findViewById(R.id.portfolio_backBut).setOnClickListener(this);		
		findViewById(R.id.portfolio_accountBut).setOnClickListener(this);							
		findViewById(R.id.portfolio_cashBut).setOnClickListener(this);			
		findViewById(R.id.portfolio_refreshBut).setOnClickListener(this);	

        LanguageTextModify(TDFutureAppInfo.IsChinese());
        
        // Check the tab matching the remembered flag before painting, so the selected tab and the
        // visible table agree.
        if (isAccountView)
        	RadioButtonStateChange(R.id.portfolio_accountBut, true);
        else{
        	RadioButtonStateChange(R.id.portfolio_cashBut, true);
        }
        
		// if it is coming from Background-Fore Ground transition do not load 
		// automatically.
		showPortfolioInfo(isAccountView);
		// The first onResume after this sees the flag and calls refreshPortfolioInfo(false), so
		// the store is asked for data only when an item is missing.
		isJustCreated=true;	
		
		debugMode = false;
	}
	
	/**
	 * The id must belong to a RadioButton in this layout, or the cast fails.
	 */
	private void RadioButtonStateChange(int aRes, boolean aBoolean){
		RadioButton aRB = (RadioButton) findViewById(aRes);
		aRB.setChecked(aBoolean);
	}
	
	/**
	 * Re-applies the title and both tab labels from string resources.
	 */
	private void LanguageTextModify(final boolean isChinese){
		TextView aTV = (TextView) findViewById(R.id.portfolio_title);	
		aTV.setText(R.string.portfolioText);
		
		RadioButton aRB0 = (RadioButton) findViewById(R.id.portfolio_accountBut);
		aRB0.setText(R.string.accountText);
		
		RadioButton aRB1 = (RadioButton) findViewById(R.id.portfolio_cashBut);
		aRB1.setText(R.string.cashText);
	}
	
	/**
	 * Fills the selected table from the store's cached item, then shows its scroll view and hides
	 * the other. A null item leaves the table's earlier text in place, since both update methods
	 * return early on null.
	 */
	private void showPortfolioInfo(final boolean aIsAccount){
		if (aIsAccount){
			updateAccountInfo(appHost.GetGlobalFutureDataStore().GetAccountInfoItem());
			accountSV.setVisibility(View.VISIBLE);
			cashSV.setVisibility(View.GONE);
		}else{
			updateCashInfo(appHost.GetGlobalFutureDataStore().GetCashInfoItem());
			accountSV.setVisibility(View.GONE);
			cashSV.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Tab clicks repaint only when the tab actually changes; for example, tapping Account while
	 * isAccountView is already true does nothing. Refresh passes true, so a request is made even
	 * when both items are cached. Any exception is printed and logged rather than thrown.
	 */
	public void onClick(View v){		
		try{
			switch(v.getId()) {					
			case R.id.portfolio_backBut:
				SwitchBackActivity();					
				break;
			case R.id.portfolio_accountBut:
				if (!isAccountView){
					isAccountView=true;
					showPortfolioInfo(isAccountView);
				}
				break;
			case R.id.portfolio_cashBut:
				if (isAccountView){
					isAccountView=false;					
					showPortfolioInfo(isAccountView);	
				}		
				break;		
			case R.id.portfolio_refreshBut:
				refreshPortfolioInfo (true);
			}
		}catch(Exception e){
			e.printStackTrace();			
			TDFutureLog.w ( "AppDebug", "PortfolioActivity onClick Exception: " +e.toString());
		}
	}
	      		
	/**
	 * Writes thirteen account values into actbl_field0 to actbl_field12. Money values go through
	 * FormatDollarString with the sign from getDollarSign; the account number and the raw margin
	 * level are shown as received, each passed through AddSpaceIfNotNegative.
	 */
	private void updateAccountInfo(InformationRequest.Information_Result aResult){
		if (aResult == null)
			return;
		
		String aDollarSign = getDollarSign(aResult.baseCCY);
		String aTimeString = StringTools.ServerTimeToTime(aResult.updateTime, true);
		// A null from ServerTimeToTime becomes an empty string, so the time cell is blank instead
		// of receiving null.
		if (aTimeString==null){
			aTimeString="";
		}
		((TextView)findViewById(R.id.actbl_field0)).setText(StringTools.AddSpaceIfNotNegative(aTimeString));	
		((TextView)findViewById(R.id.actbl_field1)).setText(StringTools.AddSpaceIfNotNegative(aResult.accNumber));	
		((TextView)findViewById(R.id.actbl_field2)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.avFund, aDollarSign)));	
		((TextView)findViewById(R.id.actbl_field3)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.nav, aDollarSign)));	
		((TextView)findViewById(R.id.actbl_field4)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.marginCall, aDollarSign)));	
		((TextView)findViewById(R.id.actbl_field5)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.totalPl, aDollarSign)));	
		((TextView)findViewById(R.id.actbl_field6)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.iMargin, aDollarSign)));	
		((TextView)findViewById(R.id.actbl_field7)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.mMargin, aDollarSign)));	
		((TextView)findViewById(R.id.actbl_field8)).setText(StringTools.AddSpaceIfNotNegative(aResult.rawMarginLevel));	
		((TextView)findViewById(R.id.actbl_field9)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.cashBal, aDollarSign)));	
		((TextView)findViewById(R.id.actbl_field10)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.todayTrans, aDollarSign)));	
		((TextView)findViewById(R.id.actbl_field11)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.totalFee, aDollarSign)));
		((TextView)findViewById(R.id.actbl_field12)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.creditLimit, aDollarSign)));
	}
	
	/**
	 * The currency text in balances is written to cashtbl_field7 and is also passed to
	 * getDollarSign. cashBc is formatted with a literal "$", while the other amounts use
	 * aDollarSign; because getDollarSign returns "$" for any input, all amounts carry the same
	 * sign. The rate is shown without dollar formatting.
	 */
	private void updateCashInfo(InformationRequest.InformationCash_Result aResult){
		if (aResult == null)
			return;
		String aDollarSign = getDollarSign(aResult.balances);
		((TextView)findViewById(R.id.cashtbl_field7)).setText(StringTools.AddSpaceIfNotNegative(aResult.balances));		

		((TextView)findViewById(R.id.cashtbl_field0)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.cash, aDollarSign)));	
		((TextView)findViewById(R.id.cashtbl_field1)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.cashBf, aDollarSign)));
		((TextView)findViewById(R.id.cashtbl_field2)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.cashBc, "$")));	
		((TextView)findViewById(R.id.cashtbl_field3)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.todayInOut, aDollarSign)));	
		((TextView)findViewById(R.id.cashtbl_field4)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.withDrawal, aDollarSign)));	
		((TextView)findViewById(R.id.cashtbl_field5)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.unpresented,aDollarSign)));	
		((TextView)findViewById(R.id.cashtbl_field6)).setText(StringTools.AddSpaceIfNotNegative(StringTools.FormatDollarString(aResult.unsettle, aDollarSign)));		 
		((TextView)findViewById(R.id.cashtbl_field8)).setText(StringTools.AddSpaceIfNotNegative(aResult.rate));
	}
	
	private String getDollarSign(final String aCCY){
		String rtnString = "$";
		// The same sign is used for every currency
		return rtnString;
	}

	/**
	 * isLoginStateValid(false) is called before super.onResume(), and the four listeners are added
	 * only when isLoginStateValid() then reports true. Listeners are registered before any refresh
	 * is issued, so a change reported in response can be received here.
	 */
	@Override
	protected void onResume() {
		isLoginStateValid(false); 
		super.onResume();
        if (isLoginStateValid()) { 		
			//if it is coming from Background-Fore Ground transition do not load 
			// automatically
			AddDataChangeListener(FutureDataStore.StoreDataChangeType.AccountInformation, this);
			AddDataChangeListener(FutureDataStore.StoreDataChangeType.CashInformation, this);
			AddDataChangeListener(FutureDataStore.StoreDataChangeType.AccountInformationRequest, this);
			AddDataChangeListener(FutureDataStore.StoreDataChangeType.CashInformationRequest, this);
			if (isJustCreated){
				isJustCreated = false;
				refreshPortfolioInfo(false);
			}
		}
	}	

	/**
	 * Removes the same four listener registrations that onResume adds, so no store callback
	 * reaches this screen while it is paused.
	 */
	public void onPause() {
		super.onPause();	
		appHost.GetGlobalFutureDataStore().removeDataChangeListener(FutureDataStore.StoreDataChangeType.AccountInformation, this);
		appHost.GetGlobalFutureDataStore().removeDataChangeListener(FutureDataStore.StoreDataChangeType.CashInformation, this);		
		appHost.GetGlobalFutureDataStore().removeDataChangeListener(FutureDataStore.StoreDataChangeType.AccountInformationRequest, this);		
		appHost.GetGlobalFutureDataStore().removeDataChangeListener(FutureDataStore.StoreDataChangeType.CashInformationRequest, this);	
	}
	
		/**
		 * With aForceRequest false, a request is made only when the store lacks the account item
		 * or the cash item; for example, a cached account item with a null cash item still
		 * triggers both checks. When a request is needed, CheckAccountInfo(true) is called before
		 * CheckCashInfo(false).
		 */
		void refreshPortfolioInfo(boolean aForceRequest){			
			boolean isNeedRefresh = aForceRequest ? true : 
				((appHost.GetGlobalFutureDataStore().GetAccountInfoItem() == null)   || 
				 (appHost.GetGlobalFutureDataStore().GetCashInfoItem() == null));
			// force refresh if any of them is empty
			if (isNeedRefresh){
				CheckAccountInfo(true);
				CheckCashInfo(false); 
			}
		}

	
	/**
	 * All work is posted to handler, so the views are updated on the handler's thread whichever
	 * thread the store calls from. Data types repaint their table from the store's current item
	 * even when that table is hidden; request types pass the matching StoreDataRequestType to
	 * CheckDataRequest. Other types are ignored.
	 */
	@Override
	public void OnStoreDataChange(final FutureDataStore.StoreDataChangeType aType) {
		handler.post(new Runnable() {
    		public void run() {
    			switch (aType){
    				case AccountInformation:  	    	
    					updateAccountInfo(appHost.GetGlobalFutureDataStore().GetAccountInfoItem());
    					break;
    				case CashInformation: 
    					updateCashInfo(appHost.GetGlobalFutureDataStore().GetCashInfoItem());
    					break;
					case AccountInformationRequest: 
						CheckDataRequest(FutureDataStore.StoreDataRequestType.AccountInformation);
						break;	
					case CashInformationRequest: 
						CheckDataRequest(FutureDataStore.StoreDataRequestType.CashInformation);
						break;	
  		    		default:
  		    			break;
    			} //switch(aType)
    		}//run()						
		}); //handler.post()
		
		
	}

	/**
	 * Static, so it can run without an instance; the next portfolio screen opens on the account
	 * view.
	 */
	public static void LogoutClear(){
		isAccountView=true;
	}

}
