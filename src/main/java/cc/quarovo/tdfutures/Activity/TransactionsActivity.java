/*
 * Shows the signed-in user's pending orders, open positions, fulfilled trades and, when the
 * HISTORY_TRADE_ENABLE flag equals "1" ignoring case, fulfilled history as four tabs of a
 * ViewFlipper. Each tab's list is filled from the shared global data store. onCreate builds one
 * adapter per list and restores the tab last chosen, which is kept in a static field across
 * instances. onResume registers for store change events and requests or refreshes data, and
 * onPause removes the same listeners. Change events are posted to the UI thread, where they redraw
 * only the visible tab or pass a pending data request on to CheckDataRequest.
 */
package cc.quarovo.tdfutures.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cc.quarovo.tdfutures.Common.TDFutureAppConstant;
import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.OrderBookRequest;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.ViewController.FulfilledAdapter;
import cc.quarovo.tdfutures.ViewController.OrderBookAdapter;
import cc.quarovo.tdfutures.ViewController.PositionAdapter;
import cc.quarovo.tdfutures.websocket.IWebSocketConnection;
import cc.quarovo.tdfutures.websocket.NotifyWebSocketManager;
import cc.quarovo.tdfutures.widget.AppDialogOK;

import java.util.List;

public class TransactionsActivity extends Tempate_Activity implements 
	    View.OnClickListener, AdapterView.OnItemClickListener, FutureDataStore.TDDataStoreChangeListener, SPServerReply.IServer_Report

{
	/**
	 * Static, so the chosen tab survives recreation of the activity: 0 is orderbook, 1 is
	 * position, 2 is fulfilled, and any other value is history. Only LogoutClear resets it to 0.
	 */
	private static int					obPage = 0;
	/**
	 * Notify socket ID seen at the previous login-valid resume. It starts at -1, so the first
	 * onResume requests every list unless the manager reports -1.
	 */
	private static long lastNotifySocketID = -1;
	
	private ViewFlipper flipper;
	private ListView orderbookLV, positionLV, fulfilledLV, fulfilledLVHistory;
	private OrderBookAdapter myOrderbookAdapter;
	private PositionAdapter myPositionAdapter;
	private FulfilledAdapter myFulfilledAdapter, myFulfilledHistoryAdapter;
	ProgressDialog myDialog;
	/**
	 * Created during construction, so it posts to that thread's looper. OnStoreDataChange relies
	 * on this to touch adapters from any calling thread.
	 */
	Handler handler = new Handler();
	/**
	 * True only from onCreate until the end of the first login-valid onResume. That resume uses it
	 * to run a single refresh when the socket is unchanged.
	 */
	private boolean isJustCreated = false;

	
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		setContentView(R.layout.transactions);
		
		this.flipper = (ViewFlipper)findViewById(R.id.trans_flipper);
		
		this.orderbookLV = (ListView)findViewById(R.id.transOrderbook_list);
		this.positionLV = (ListView)findViewById(R.id.transPosition_list);
		this.fulfilledLV = (ListView)findViewById(R.id.transFulfilled_list);
		    
		// Always true here; it is passed to the orderbook and both fulfilled adapters.
		Boolean	myHasSquaredOff = true;
		
		// ---- orderbook ---
		List	myEntryList = this.appHost.GetGlobalFutureDataStore().GetEntryList(FutureDataStore.OrderListType.OrderBook);
		// Each adapter is given the store's entry list and is redrawn with notifyDataSetChanged
		// when store events arrive or its tab is selected.
		this.myOrderbookAdapter = new OrderBookAdapter(this, R.layout.transorderbook_listitem, myHasSquaredOff, myEntryList); 
		this.orderbookLV.setOnItemClickListener(this);
		this.orderbookLV.setAdapter(this.myOrderbookAdapter);

		// ---- position ---
		List	myPositionEntryList = this.appHost.GetGlobalFutureDataStore().GetEntryList(FutureDataStore.OrderListType.Position);
		this.myPositionAdapter = new PositionAdapter(this, R.layout.transposition_listitem, myPositionEntryList); 
		this.positionLV.setOnItemClickListener(this);
		this.positionLV.setAdapter(this.myPositionAdapter);

		// ---- fulfilled ---
		List	myFulfilledEntryList = this.appHost.GetGlobalFutureDataStore().GetEntryList(FutureDataStore.OrderListType.FulFilled);
		this.myFulfilledAdapter = new FulfilledAdapter(this, R.layout.transfulfilled_listitem, myHasSquaredOff, myFulfilledEntryList); 
		this.fulfilledLV.setOnItemClickListener(this);
		this.fulfilledLV.setAdapter(this.myFulfilledAdapter);

		// The history list and its adapter exist only inside this branch, so
		// myFulfilledHistoryAdapter and fulfilledLVHistory stay null when the flag is off. The
		// fulfilled button takes the centre background when history follows it, or the right-end
		// background when history is hidden.
		if(!TextUtils.isEmpty(TDFutureApplication.HISTORY_TRADE_ENABLE) && TDFutureApplication.HISTORY_TRADE_ENABLE.equalsIgnoreCase("1")) {
			findViewById(R.id.trans_fulfilled_historyBut).setVisibility(View.VISIBLE);
			findViewById(R.id.trans_fulfilled_historyBut).setBackground(getResources().getDrawable(R.drawable.at_rightbuysellindex_but));
			findViewById(R.id.trans_fulfilledBut).setBackground(getResources().getDrawable(R.drawable.at_centerbuysellindex_but));

			// ---- fulfilled history ---
			fulfilledLVHistory = (ListView)findViewById(R.id.transFulfilled_list_history);
			List	myFulfilledEntryList2 = this.appHost.GetGlobalFutureDataStore().GetEntryList(FutureDataStore.OrderListType.FulFilledHistory);
			this.myFulfilledHistoryAdapter = new FulfilledAdapter(this, R.layout.transfulfilled_listitem, myHasSquaredOff, myFulfilledEntryList2);
			this.fulfilledLVHistory.setOnItemClickListener(this);
			this.fulfilledLVHistory.setAdapter(this.myFulfilledHistoryAdapter);
		} else {
			findViewById(R.id.trans_fulfilled_historyBut).setVisibility(View.GONE);
			findViewById(R.id.trans_fulfilledBut).setBackground(getResources().getDrawable(R.drawable.at_rightbuysellindex_but));
		}
		
		findViewById(R.id.transactions_backBut).setOnClickListener(this);
		findViewById(R.id.trans_orderbookBut).setOnClickListener(this);
		findViewById(R.id.trans_positionBut).setOnClickListener(this);
		findViewById(R.id.trans_fulfilledBut).setOnClickListener(this);
		findViewById(R.id.trans_fulfilled_historyBut).setOnClickListener(this);
		findViewById(R.id.transactions_refreshBut).setOnClickListener(this);

		LanguageTextModify(TDFutureAppInfo.IsChinese());
		// Re-checks the radio button matching the saved tab. Any value other than 0, 1 or 2
		// selects history.
		if (obPage == 0)
			RadioButtonStateChange(R.id.trans_orderbookBut, true);
		else if (obPage == 1)
			RadioButtonStateChange(R.id.trans_positionBut, true);
		else if (obPage == 2)
			RadioButtonStateChange(R.id.trans_fulfilledBut, true);
		else
			RadioButtonStateChange(R.id.trans_fulfilled_historyBut, true);

		// Shows the flipper child matching the restored tab.
		showTransactionsInfo(obPage);
		
		isJustCreated = true;

		// Only stores the market summary URL in IndexSocketURL; nothing here opens a connection.
		resumePostionWebSocket();
		debugMode = false;
	}
	private void RadioButtonStateChange(int iID, boolean iState)
	{
		((RadioButton)findViewById(iID)).setChecked(iState);
	}
	
	private void LanguageTextModify(boolean iActiveLanguage)
	{
		((TextView)findViewById(R.id.transactions_title)).setText(R.string.transactionsText);
		((RadioButton)findViewById(R.id.trans_orderbookBut)).setText(R.string.transOrderbookText);
		((RadioButton)findViewById(R.id.trans_positionBut)).setText(R.string.transPositionText);
		((RadioButton)findViewById(R.id.trans_fulfilledBut)).setText(R.string.transFulfilledText);
		((RadioButton)findViewById(R.id.trans_fulfilled_historyBut)).setText(R.string.transFulfilledHistoryText);
	}
	private void resumePostionWebSocket() {
		String socketURL = GetFutureSummaryURL(FutureDataStore.prodDataType.dataGroup_Market);
		IndexSocketURL = socketURL;
	}
	/**
	 * iPage is used directly as the flipper child index, so the child order in the layout must
	 * follow the obPage numbering.
	 */
	private void showTransactionsInfo(int iPage)
	{		
		this.flipper.setDisplayedChild(iPage);
	}
	
	public void onClick(View v) 
	{
		OrderBookRequest.OrderBookEntry orderEntry;
		
		try 
		{
			// All tab, back and refresh clicks arrive here. Any exception, such as a missing or
			// non-numeric row tag, is caught below and logged rather than ending the activity.
			switch (v.getId()) 
			{
			case R.id.transactions_backBut:
			{
				SwitchBackActivity();
				break;
			}
			case R.id.transactions_refreshBut: 
			{
				// Passing true forces every list to be requested again, regardless of whether it
				// is valid.
				refreshTransactionsInfo(true);
				break;
			}
			case R.id.trans_orderbookBut:
			{
				// Acts only when the tab actually changes. The adapter is redrawn before flipping
				// because OnStoreDataChange redraws only the visible tab, so a hidden list may be
				// stale.
				if (obPage != 0)
				{
					obPage = 0;
					this.myOrderbookAdapter.notifyDataSetChanged();
					showTransactionsInfo(obPage);
				}
				break;
			}
			case R.id.trans_positionBut:
			{
				if (obPage != 1)
				{
					obPage = 1;
					this.myPositionAdapter.notifyDataSetChanged();
					showTransactionsInfo(obPage);
				}
				break;
			}	
			case R.id.trans_fulfilledBut:
			{
				if (obPage != 2)
				{
					obPage = 2;
					this.myFulfilledAdapter.notifyDataSetChanged();
					showTransactionsInfo(obPage);
				}
				break;
			}
			case R.id.trans_fulfilled_historyBut:
			{
				if (obPage != 3)
				{
					obPage = 3;
					this.myFulfilledHistoryAdapter.notifyDataSetChanged();
					showTransactionsInfo(obPage);
				}
				break;
			}
			case R.id.obEditBtn:
			{
				// The button's tag holds the row index as text. The same index is sent to the edit
				// screen as "orderIndex", but only when the store has an entry at that index.
				orderEntry = (OrderBookRequest.OrderBookEntry)this.appHost.GetGlobalFutureDataStore().GetListItem(FutureDataStore.OrderListType.OrderBook, Integer.valueOf(v.getTag().toString()));
				if (orderEntry != null)
				{
					SwitchForwardActivity(BuySellEditActivity.class, (new Intent()).putExtra("orderIndex", Integer.valueOf(v.getTag().toString())));
				}
				break;
			}
			case R.id.obDeleteBtn:
			{
				orderEntry = (OrderBookRequest.OrderBookEntry)this.appHost.GetGlobalFutureDataStore().GetListItem(FutureDataStore.OrderListType.OrderBook, Integer.valueOf(v.getTag().toString()).intValue());
				// The entry is passed on without a null check. Both dialog outcomes request a
				// fresh orderbook, so the list resyncs whether the delete is confirmed or
				// cancelled.
				OrderRequestDelete(orderEntry, 
				 	new AppDialogOK.IAppDialogOK() 
					{
						public void OnOK_Click(DialogInterface dialog) 
						{
							appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);
						}

						public void OnDialogCancel(DialogInterface dialog) 
						{
							appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);
						}
					}
				);
				break;
			}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			TDFutureLog.w("TimDebug", "TransactionsActivity onClick Exception: " + e.toString());
		}
	}

	protected void onResume() {
		isLoginStateValid(false);
		super.onResume();
		
		// Listeners and data requests are set up only while the login state is valid.
		if (isLoginStateValid())
		{
			// Register receiver for various data changes
			AddDataChangeListener(FutureDataStore.StoreDataChangeType.OrderBook, this);
			// Each data type is registered twice: the plain type redraws a list, and the Request
			// type asks for data to be fetched.
			AddDataChangeListener(FutureDataStore.StoreDataChangeType.Position, this);
			AddDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilled, this);
			AddDataChangeListener(FutureDataStore.StoreDataChangeType.OrderBookRequest, this);
			AddDataChangeListener(FutureDataStore.StoreDataChangeType.PositionRequest, this);
			AddDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledRequest, this);
			if(!TextUtils.isEmpty(TDFutureApplication.HISTORY_TRADE_ENABLE) && TDFutureApplication.HISTORY_TRADE_ENABLE.equalsIgnoreCase("1"))	{
				AddDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledHistory, this);
				AddDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledHistoryRequest, this);
			}
			AddDataChangeListener(FutureDataStore.StoreDataChangeType.ProductList, this);
			
			// An unchanged, non-zero socket ID means the lists were already requested on this
			// connection, so only a freshly created screen runs a refresh. Example: first resume
			// with ID 5 against -1 requests all lists and stores 5. A later resume with ID 5
			// requests nothing unless just created.
			long nowID = NotifyWebSocketManager.getInstance().getCurSocketID();
			if (lastNotifySocketID == nowID && nowID != 0) {
				if (isJustCreated)
					refreshTransactionsInfo(false);
			} else {
				lastNotifySocketID = nowID;
				appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);	
				appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.FulFilled);
				if(!TextUtils.isEmpty(TDFutureApplication.HISTORY_TRADE_ENABLE) && TDFutureApplication.HISTORY_TRADE_ENABLE.equalsIgnoreCase("1"))	{
					appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.FulFilledHistory);
				}
				appHost.GetGlobalFutureDataStore().SetDataRequest(FutureDataStore.StoreDataRequestType.Position);
			}
			// Cleared so later resumes on the same connection skip the refresh.
			isJustCreated = false;
		}
	}

	public void onPause() 
	{
		// Removes the same set of listeners that onResume adds. This runs even when onResume
		// skipped registration because the login was invalid.
		super.onPause();

		// Remove Screen Data Change Listener
		appHost.GetGlobalFutureDataStore().removeDataChangeListener(FutureDataStore.StoreDataChangeType.OrderBook, this);
		appHost.GetGlobalFutureDataStore().removeDataChangeListener(FutureDataStore.StoreDataChangeType.Position, this);
		appHost.GetGlobalFutureDataStore().removeDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilled, this);
		appHost.GetGlobalFutureDataStore().removeDataChangeListener(FutureDataStore.StoreDataChangeType.OrderBookRequest, this);
		appHost.GetGlobalFutureDataStore().removeDataChangeListener(FutureDataStore.StoreDataChangeType.PositionRequest, this);
		appHost.GetGlobalFutureDataStore().removeDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledRequest, this);
		if(!TextUtils.isEmpty(TDFutureApplication.HISTORY_TRADE_ENABLE) && TDFutureApplication.HISTORY_TRADE_ENABLE.equalsIgnoreCase("1"))	{
			appHost.GetGlobalFutureDataStore().removeDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledHistory, this);
			appHost.GetGlobalFutureDataStore().removeDataChangeListener(FutureDataStore.StoreDataChangeType.FulFilledHistoryRequest, this);
		}
		appHost.GetGlobalFutureDataStore().removeDataChangeListener(FutureDataStore.StoreDataChangeType.ProductList, this);
		TDFutureLog.i("TimDebug", "TransactionsActivity onPause() CloseIndexWebSocket"); 
	}
	
	void refreshTransactionsInfo(boolean reload) {
		// Without a forced reload, the lists are refetched only if one of them is invalid.
		// Example: orderbook, position and fulfilled are valid, history is enabled and history is
		// invalid, so reload becomes true. With history disabled, the three valid lists leave
		// reload false.
		if (!reload) {
			if (this.appHost.GetGlobalFutureDataStore().GetEntryValid(FutureDataStore.OrderListType.OrderBook)
					&& this.appHost.GetGlobalFutureDataStore().GetEntryValid(FutureDataStore.OrderListType.Position)
					&& this.appHost.GetGlobalFutureDataStore().GetEntryValid(FutureDataStore.OrderListType.FulFilled)) {
				if(!TextUtils.isEmpty(TDFutureApplication.HISTORY_TRADE_ENABLE) && TDFutureApplication.HISTORY_TRADE_ENABLE.equalsIgnoreCase("1"))	{
					if (this.appHost.GetGlobalFutureDataStore().GetEntryValid(FutureDataStore.OrderListType.FulFilledHistory)) {
						reload = false;
					} else {
						reload = true;
					}
				} else
					reload = false;
			} else {
				reload = true;
			}
		}

		if (reload) {
			// Only the orderbook call is given true. The history check runs here even when the
			// history tab is disabled.
			CheckOrderbookInfo(true);
			CheckPositionInfo(false);
			CheckFulfilledInfo(false);
			CheckFulfilledHistoryInfo(false);
		}
	}
	

	// OnItemClickListener
	public void onItemClick(AdapterView<?> obj, View v, int index, long arg3) 
	{
		Intent myIntent;
		
		// The list is identified by view ID, and the clicked row index is sent as a string under
		// "position". History rows reuse the fulfilled detail screen with an extra "history" flag
		// set to true.
		switch (obj.getId()) 
		{
			case R.id.transOrderbook_list:
			{
				myIntent = new Intent();
				SwitchForwardActivity(TransDetailOrderbookActivity.class, myIntent.putExtra("position", index+""));
				break;
			}
			case R.id.transPosition_list:
			{
				myIntent = new Intent();
				SwitchForwardActivity(TransDetailPositionActivity.class, myIntent.putExtra("position", index+""));
				break;
			}
			case R.id.transFulfilled_list:
			{
				myIntent = new Intent();
				SwitchForwardActivity(TransDetailFulfilledActivity.class, myIntent.putExtra("position", index+""));
				break;
			}
			case R.id.transFulfilled_list_history:
			{
				myIntent = new Intent();
				SwitchForwardActivity(TransDetailFulfilledActivity.class, myIntent.putExtra("position", index+"").putExtra("history", true));
				break;
			}

		}
	}

	// TDDataStoreChangeListener
	public void OnStoreDataChange(final FutureDataStore.StoreDataChangeType changeType) 
	{
		 // The event is moved onto the handler's thread before any adapter is touched. Only the
		 // visible tab is redrawn; hidden tabs are redrawn when selected in onClick.
		 handler.post(new Runnable()
		 {
			 public void run()
			 {
				switch (changeType) 
				{
					// A product list change falls through to the orderbook redraw.
					case ProductList:
					case OrderBook:
					{
						if (obPage == 0)
							myOrderbookAdapter.notifyDataSetChanged();
						break;
					}
					case Position:
					{
						if (obPage == 1)
							myPositionAdapter.notifyDataSetChanged();
						break;
					}
					case FulFilled:
					{
						if (obPage == 2)
							myFulfilledAdapter.notifyDataSetChanged();
						break;
					}
					case FulFilledHistory:
					{
						if (obPage == 3)
							myFulfilledHistoryAdapter.notifyDataSetChanged();
						break;
					}
					case OrderBookRequest:
					{
						// Request events do not redraw anything. They pass the matching request
						// type to CheckDataRequest.
						CheckDataRequest(FutureDataStore.StoreDataRequestType.OrderBook);
						break;
					}
					case PositionRequest:
					{
						CheckDataRequest(FutureDataStore.StoreDataRequestType.Position);
						break;
					}
					case FulFilledRequest:
					{
						CheckDataRequest(FutureDataStore.StoreDataRequestType.FulFilled);
						break;
					}
					case FulFilledHistoryRequest:
					{
						CheckDataRequest(FutureDataStore.StoreDataRequestType.FulFilledHistory);
						break;
					}
				}
			 }
		 });
	}
	
	// IServer_Report
	public void onMessage(String message, IWebSocketConnection connection) 
	{
		// Every socket message is handled as a position summary, whatever its content.
		onMessageFutureSummary(message, TDFutureAppConstant.WebSocketCommandMessage.MessageReqType.Position);
	}
	
	/**
	 * Static, so it can run without an instance. The next screen after re-login then opens on the
	 * orderbook tab.
	 */
	public static void LogoutClear()
	{
		obPage = 0;
	}
}
