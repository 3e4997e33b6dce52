/*
 * Drives the product-selection screen, which has four flipper pages: world indices, forex, market
 * products and price alerts. On entry it builds the current page's table from the global
 * FutureDataStore and its group lists, then keeps the rows current. Web-socket messages either
 * patch the price cells of rows whose tag matches an updated key, or trigger a full rebuild when a
 * group message starts. The tab index and the chosen group and sub-group per page are static, so
 * they survive between instances until LogoutClear resets them. Alert data goes through
 * request/reply calls handled in IServer_Response, and the PriceAlert store listener is registered
 * in onResume and removed in onPause.
 */
package cc.quarovo.tdfutures.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cc.quarovo.tdfutures.Activity.chart.IndexChartActivity;
import cc.quarovo.tdfutures.Common.TDFutureAppConstant;
import cc.quarovo.tdfutures.Common.TDFutureAppConstant.WebSocketCommandMessage.MessageGotType;
import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.AlertInfo;
import cc.quarovo.tdfutures.Model.AlertXML;
import cc.quarovo.tdfutures.Model.ForexInfo;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.Model.FutureDataStore.StoreDataChangeType;
import cc.quarovo.tdfutures.Model.FutureDataStore.prodDataType;
import cc.quarovo.tdfutures.Model.IndexInfo;
import cc.quarovo.tdfutures.Model.WorldIndexInfo;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.NonSPRequest.NonSPAlertUpdateAcount_Result;
import cc.quarovo.tdfutures.Services.NonSPRequest.NonSPGetAlerts_Result;
import cc.quarovo.tdfutures.Services.NonSPRequest.NonSPSetAlerts_Result;
import cc.quarovo.tdfutures.Services.SPServerReply;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.websocket.IWebSocketConnection;
import cc.quarovo.tdfutures.widget.ActivitySwipeDetector;
import cc.quarovo.tdfutures.widget.AppDialogOK.IAppDialogOK;
import cc.quarovo.tdfutures.widget.SwipeInterface;

import java.util.HashSet;
import java.util.List;

/**
 * Acts as the click handler for the tab, back, cancel and alert buttons, the checked-change
 * handler for the group radio groups, a store listener for price-alert changes, a swipe target and
 * the receiver of server replies.
 */
public class BuySellIndex1Activity extends ChangePortraitAndLandscapeActivity implements
		View.OnClickListener,
		RadioGroup.OnCheckedChangeListener,
		FutureDataStore.TDDataStoreChangeListener,
		SwipeInterface,
		SPServerReply.IServer_Report{
	private final int MAX_NUM_OF_RADIO_BUTTON = 4;
	/**
	 * Tab page indices double as ViewFlipper child positions and as indexes into RBArr and
	 * productTableLayoutArr; only the first three have group radio groups.
	 */
	private final int TabPage_WorldWideIndex = 0;
	private final int TabPage_Forex = 1;
	private final int TabPage_Market = 2;
	private final int TabPage_Alert = 3;
	/**
	 * Sizes the per-page group arrays, which cover the world, forex and market pages but not the
	 * alert page.
	 */
	private static final int MAX_TAB_PAGE_GROUPS = 3;
	private static final int MAX_TAB_ITEM = 4;
	/**
	 * Static, so the last chosen tab is reopened on the next visit; onCreate may override it from
	 * the "fromDetail" extra.
	 */
	private static int productTabPage = 0;

	private final boolean isShowChartProductSelected = false;
	/**
	 * Product code picked for charting, with its row view below; forwardToChartActivity reads it
	 * and clearChartProductSelected resets both.
	 */
	private String chartProductSelected = null;
	private View chartProductSelectedView = null;
	private final int ridHaveChart = R.drawable.img_chart;
	private final int ridSelectedChart = R.drawable.img_title_chart;
	private final int ridNoChart = 0;

	//groupIndex for each group tab page
	private static int[] groupIndex = new int[MAX_TAB_PAGE_GROUPS];
	//sub groupdIndex for each sub group tab page
	private static int[] subGroupIndex = new int[MAX_TAB_PAGE_GROUPS];
	//buttons
	private RadioButton[] RBArr;
	/**
	 * Main and sub radio groups for each group page, indexed by the TabPage constants.
	 */
	private RadioGroup[] RGMainArr;
	private RadioGroup[] RGSubArr;
	private Button alertHistoryBtn;
	private Button addAlertBtn;

	//resource ids of radio buttons
	private int[][] rbIDMain;
	/**
	 * Four radio-button ids per page; index 3 is the last button, which always stands for the last
	 * group in the list.
	 */
	private int[][] rbIDSub;
	
	//product tables
	private TableLayout[] productTableLayoutArr;

	ActivitySwipeDetector activitySwipeDetector=null;

	private ViewFlipper flipper;
	
	/**
	 * Number of groups shown per page as returned by resetOneRadioGroup; onCheckedChanged uses it
	 * to turn the fourth button into the last group index.
	 */
	private int[] groupCount;
	private int[] subGroupCount;
	/**
	 * Holds whether the summary type change succeeded, set by the background download task or by
	 * ChangeFutureSummaryType; while false, UpdateTableContent may retry the change.
	 */
	private boolean switchTypeOK = false;
	private int positiveColor,  //green;
	    negativeColor;    //red
	private boolean isSeverReplyHandled;
	/**
	 * Reset in UpdateTableContent and increased by the posted row-update runnables for each row
	 * they refresh.
	 */
	private int dataUpdatedCount;
	/**
	 * Background colour for an alert's up or down price cell once that price has been met.
	 */
	private int alertMetColor;

	/**
	 * One lock per table, each used by that table's update runnable.
	 */
	private Object alertTablePadLock = new Object();
	private Object marketTablePadLock = new Object();
	private Object worldIndexTablePadLock = new Object();
	private Object forexTablePadLock = new Object();
	/**
	 * Handles the delete button on an alert row; the button carries the product code as its tag,
	 * and PromptDeleteAlert receives it.
	 */
	private View.OnClickListener alertDelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View iViewObj) {
			String tag = (String) iViewObj.getTag();
			if (tag == null)
				return;
			if (debugMode)
				TDFutureLog.i(GetIdentity(), "alertDelClickListener=>tag: " + tag);
			PromptDeleteAlert(tag);
		}
	};

	/**
	 * Tapping an alert row opens the alert editor for the product code held in the row's tag.
	 */
	private View.OnClickListener alertClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View iViewObj) {
			String tag = (String) iViewObj.getTag();
			if (tag == null)
				return;
			if (debugMode)
				TDFutureLog.i(GetIdentity(), "alertClickListener=>tag: " + tag);
			SwitchForwardActivity(BuySellAlertSetActivity.class, new Intent().putExtra("product", tag));
		}
	};

	/**
	 * Handles taps on market, world and forex rows, whose tags hold the product key.
	 */
	private View.OnClickListener tableClickListener = new View.OnClickListener() {
		public void onClick(View iViewObj) {
			String tag = (String) iViewObj.getTag();
			if (tag == null)
				return;
			if (debugMode)
				TDFutureLog.i(GetIdentity(), "tableClickListener=>tag: " + tag);
			//skip products without an underlying
			String ulD = appHost.GetGlobalFutureDataStore().ProductAttrGetUnderlying(tag);
			// A product with no underlying in the store is not selectable, so the tap is ignored.
			if (ulD == null)
				return;
			// Drops any chart selection before checkBeforeChangeProduct runs with the tapped
			// product.
			clearChartProductSelected();
			checkBeforeChangeProduct(tag);
		}
	};

	private boolean isButtonClickedAlertHistory = false;
	private boolean isButtonClickedAlertAdd = false;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.buysellindex1);

		// The alert tab button is made visible and wired separately here; the three group tabs get
		// their click listener in the loop below.
		RBArr = new RadioButton[MAX_TAB_ITEM];
		RBArr[TabPage_Alert] = (RadioButton) findViewById(R.id.product_AlertBut);
		RBArr[TabPage_Alert].setVisibility(View.VISIBLE);
		RBArr[TabPage_Alert].setOnClickListener(this);

		alertHistoryBtn = (Button) findViewById(R.id.buysellindex1_Alert_History);
		alertHistoryBtn.setOnClickListener(this);

		addAlertBtn = (Button) findViewById(R.id.buysellindex1_Alert_Add);
		addAlertBtn.setOnClickListener(this);

		RBArr[TabPage_WorldWideIndex] = (RadioButton) findViewById(R.id.product_WorldIndexBut);
		RBArr[TabPage_Forex] = (RadioButton) findViewById(R.id.product_ForexBut);
		RBArr[TabPage_Market] = (RadioButton) findViewById(R.id.product_FuturesBut);

		RGMainArr = new RadioGroup[MAX_TAB_PAGE_GROUPS];
		RGSubArr = new RadioGroup[MAX_TAB_PAGE_GROUPS];

		RGMainArr[TabPage_Market] = (RadioGroup) findViewById(R.id.buysellindex1_Market_RG_Main);
		RGSubArr[TabPage_Market] = (RadioGroup) findViewById(R.id.buysellindex1_Market_RG_Sub);

		RGMainArr[TabPage_WorldWideIndex] = (RadioGroup) findViewById(R.id.buysellindex1_World_RG_Main);
		RGSubArr[TabPage_WorldWideIndex] = (RadioGroup) findViewById(R.id.buysellindex1_World_RG_Sub);

		RGMainArr[TabPage_Forex] = (RadioGroup) findViewById(R.id.buysellindex1_Forex_RG_Main);
		RGSubArr[TabPage_Forex] = (RadioGroup) findViewById(R.id.buysellindex1_Forex_RG_Sub);

		// Covers pages 0 to 2 only, since the alert page has no radio groups.
		for (int groupTabPage = 0; groupTabPage < MAX_TAB_PAGE_GROUPS; groupTabPage++) {
			RGMainArr[groupTabPage].setOnCheckedChangeListener(this);
			RGSubArr[groupTabPage].setOnCheckedChangeListener(this);
			RBArr[groupTabPage].setOnClickListener(this);
		}

		// Maps page and button position to a resource id, so resetOneRadioGroup can find each
		// button by position.
		rbIDMain = new int[MAX_TAB_PAGE_GROUPS][MAX_TAB_ITEM];
		rbIDSub = new int[MAX_TAB_PAGE_GROUPS][MAX_TAB_ITEM];

		rbIDMain[TabPage_WorldWideIndex][0] = R.id.buysellindex1_World_RB_Main_1;
		rbIDMain[TabPage_WorldWideIndex][1] = R.id.buysellindex1_World_RB_Main_2;
		rbIDMain[TabPage_WorldWideIndex][2] = R.id.buysellindex1_World_RB_Main_3;
		rbIDMain[TabPage_WorldWideIndex][3] = R.id.buysellindex1_World_RB_Main_4;

		rbIDSub[TabPage_WorldWideIndex][0] = R.id.buysellindex1_World_RB_Sub_1;
		rbIDSub[TabPage_WorldWideIndex][1] = R.id.buysellindex1_World_RB_Sub_2;
		rbIDSub[TabPage_WorldWideIndex][2] = R.id.buysellindex1_World_RB_Sub_3;
		rbIDSub[TabPage_WorldWideIndex][3] = R.id.buysellindex1_World_RB_Sub_4;

		rbIDMain[TabPage_Forex][0] = R.id.buysellindex1_Forex_RB_Main_1;
		rbIDMain[TabPage_Forex][1] = R.id.buysellindex1_Forex_RB_Main_2;
		rbIDMain[TabPage_Forex][2] = R.id.buysellindex1_Forex_RB_Main_3;
		rbIDMain[TabPage_Forex][3] = R.id.buysellindex1_Forex_RB_Main_4;
		rbIDSub[TabPage_Forex][0] = R.id.buysellindex1_Forex_RB_Sub_1;
		rbIDSub[TabPage_Forex][1] = R.id.buysellindex1_Forex_RB_Sub_2;
		rbIDSub[TabPage_Forex][2] = R.id.buysellindex1_Forex_RB_Sub_3;
		rbIDSub[TabPage_Forex][3] = R.id.buysellindex1_Forex_RB_Sub_4;

		rbIDMain[TabPage_Market][0] = R.id.buysellindex1_Market_RB_Main_1;
		rbIDMain[TabPage_Market][1] = R.id.buysellindex1_Market_RB_Main_2;
		rbIDMain[TabPage_Market][2] = R.id.buysellindex1_Market_RB_Main_3;
		rbIDMain[TabPage_Market][3] = R.id.buysellindex1_Market_RB_Main_4;
		rbIDSub[TabPage_Market][0] = R.id.buysellindex1_Market_RB_Sub_1;
		rbIDSub[TabPage_Market][1] = R.id.buysellindex1_Market_RB_Sub_2;
		rbIDSub[TabPage_Market][2] = R.id.buysellindex1_Market_RB_Sub_3;
		rbIDSub[TabPage_Market][3] = R.id.buysellindex1_Market_RB_Sub_4;

		// Green marks a non-negative change and red a change whose text starts with "-".
		positiveColor = getResources().getColor(R.color.Green);
		negativeColor = getResources().getColor(R.color.Red);

		alertMetColor = getResources().getColor(R.color.AlertMetBackColor);

		flipper = (ViewFlipper) findViewById(R.id.product_flipper);

		// Indexed by the TabPage constants, matching the flipper child order that
		// showProductTabInfo relies on.
		productTableLayoutArr = new TableLayout[MAX_TAB_ITEM];
		productTableLayoutArr[TabPage_Alert] = (TableLayout) findViewById(R.id.buysellindex1_Alerttable);
		productTableLayoutArr[TabPage_Market] = (TableLayout) findViewById(R.id.buysellindex1_table);
		productTableLayoutArr[TabPage_WorldWideIndex] = (TableLayout) findViewById(R.id.buysellindex1_Worldtable);
		productTableLayoutArr[TabPage_Forex] = (TableLayout) findViewById(R.id.buysellindex1_Forextable);

		findViewById(R.id.buysellindex1_backBut).setOnClickListener(this);
		findViewById(R.id.buysellindex1_cancelBut).setOnClickListener(this);

		LanguageTextModify(TDFutureAppInfo.IsChinese());

		// A "fromDetail" extra of 1 opens the market page, 2 world indices and 3 alerts; any other
		// value keeps the static tab left from before.
		if (getIntent().getExtras() != null) {
			int fromPage = getIntent().getExtras().getInt("fromDetail");
			if (fromPage == 1) {
				productTabPage = TabPage_Market;
			}
			else if (fromPage == 2) {
				productTabPage = TabPage_WorldWideIndex;
			}
			else if (fromPage == 3) {
				productTabPage = TabPage_Alert;
			}
		}

		// Checks the top tab button that matches the chosen page; the market button is the
		// fallback.
		if (productTabPage == TabPage_WorldWideIndex) {
			RadioButtonStateChange(R.id.product_WorldIndexBut, true);
		} else if (productTabPage == TabPage_Forex) {
			RadioButtonStateChange(R.id.product_ForexBut, true);
		} else if (productTabPage == TabPage_Alert) {
			RadioButtonStateChange(R.id.product_AlertBut, true);
		} else {
			RadioButtonStateChange(R.id.product_FuturesBut, true);
		}

		// These must exist before showProductTabInfo, because resetRadioGroups writes the counts
		// into them.
		groupCount = new int[MAX_TAB_PAGE_GROUPS];
		subGroupCount = new int[MAX_TAB_PAGE_GROUPS];
		// isReset true builds the rows without price, change or percent text; those cells are
		// filled by later data messages.
		showProductTabInfo(productTabPage, true);

		chartProductSelected = null;
		chartProductSelectedView = null;
		debugMode = false;
	}

	/**
	 * Chooses the summary socket URL for the current tab's data type before the base resume runs;
	 * the alert tab maps to the market data type.
	 */
	protected void onResume() {
		IndexSocketURL = GetFutureSummaryURL(findProdDataType(productTabPage));
		isLoginStateValid(false);
		super.onResume();

		// Paired with the removal in onPause, so OnStoreDataChange only fires while the screen is
		// in front.
		appHost.GetGlobalFutureDataStore().addDataChangeListener(StoreDataChangeType.PriceAlert, this);

		isLoginStateValid();

		// Re-fetches the alert list when returning to the alert tab, so the table reflects
		// server-side changes.
		if (productTabPage == TabPage_Alert)
			NotificationGetAlerts();
	}

	private void RadioButtonStateChange(int bid, boolean isSelect) {
		RadioButton rb = (RadioButton) findViewById(bid);
		rb.setChecked(isSelect);
		rb = null;
	}

	/**
	 * Labels the three group tabs with group names from the store, and falls back to the string
	 * resources while the store has no name (null) for that data type.
	 */
	private void setGroupTabName() {
		String wordIndexTabName = appHost.GetGlobalFutureDataStore().GetGroupName(findProdDataType(TabPage_WorldWideIndex));
		if (wordIndexTabName != null)
			RBArr[TabPage_WorldWideIndex].setText(wordIndexTabName);
		else
			RBArr[TabPage_WorldWideIndex].setText(R.string.productWorldIndexText);
		String forexTabName = appHost.GetGlobalFutureDataStore().GetGroupName(findProdDataType(TabPage_Forex));
		if (forexTabName != null)
			RBArr[TabPage_Forex].setText(forexTabName);
		else
			RBArr[TabPage_Forex].setText(R.string.productForexText);
		String marketTabName = appHost.GetGlobalFutureDataStore().GetGroupName(findProdDataType(TabPage_Market));
		if (marketTabName != null)
			RBArr[TabPage_Market].setText(marketTabName);
		else
			RBArr[TabPage_Market].setText(R.string.productFuturesText);
	}

	private void LanguageTextModify(boolean isChinese) {
		TextView tv = (TextView) findViewById(R.id.buysellindex1_title);
		tv.setText(R.string.selectProductText);
		tv = null;

		setGroupTabName();
	}

	/**
	 * Posts a runnable to msgHandler that walks the alert rows and refreshes price, change and
	 * percent for each row whose tag is in dataUpdated. Alert rows read from the market data
	 * group. The set is read later, when the runnable runs, so callers pass a new set each time.
	 */
	private void UpdateAlertTableContent(final HashSet<String> dataUpdated) {
		Runnable r = new Runnable() {
			public void run() {
				synchronized (alertTablePadLock) {
					int count = productTableLayoutArr[TabPage_Alert].getChildCount();
					for (int i = 0; i < count; i++) {
						View view = productTableLayoutArr[TabPage_Alert].getChildAt(i);
						String productIndex = (String) view.getTag();
						if (dataUpdated.contains(productIndex)) {
							// A row whose product is missing from the store keeps its old values.
							IndexInfo mi = (IndexInfo) appHost.GetGlobalFutureDataStore().GetItem(prodDataType.dataGroup_Market, productIndex);
							if (mi != null) {
								dataUpdatedCount++;
								int diffColor;
								// Colour follows the sign text: "-0.5" shows red, while "0.00" or
								// "1.2" shows green.
								if (mi.getDiff().startsWith("-"))
									diffColor = negativeColor;
								else
									diffColor = positiveColor;
								TextView tv = (TextView) view.findViewById(R.id.buysellindex1_listitemPrice);
								if (tv != null)
									tv.setText(mi.getPrice());
								tv = (TextView) view.findViewById(R.id.buysellindex1_listitemDiffPrice);
								if (tv != null) {
									tv.setText(mi.getDiff());
									tv.setTextColor(diffColor);
								}

								tv = (TextView) view.findViewById(R.id.buysellindex1_listitemDiffPricePercent);
								if (tv != null) {
									tv.setText(mi.getDiffPercentWithSymbol());
									tv.setTextColor(diffColor);
								}
							}
						}
					}
				}
			}
		};
		// The view changes run on the handler's thread rather than on the thread that delivered
		// the data.
		msgHandler.post(r);
	}
	
	/**
	 * Same row patching as the alert table but over the market table, using the market row layout
	 * ids.
	 */
	private void UpdateMarketTableContent(final HashSet<String> dataUpdated) {
		Runnable r = new Runnable() {
			public void run() {
				synchronized (marketTablePadLock) {
					int count = productTableLayoutArr[TabPage_Market].getChildCount();
					for (int i = 0; i < count; i++) {
						View view = productTableLayoutArr[TabPage_Market].getChildAt(i);
						String productIndex = (String) view.getTag();
						if (dataUpdated.contains(productIndex)) {
							IndexInfo mi = (IndexInfo) appHost.GetGlobalFutureDataStore().GetItem(prodDataType.dataGroup_Market, productIndex);
							if (mi != null) {
								dataUpdatedCount++;
								int diffColor;
								if (mi.getDiff().startsWith("-"))
									diffColor = negativeColor;
								else
									diffColor = positiveColor;
								TextView tv = (TextView) view.findViewById(R.id.buysellindex1_listitemPrice);
								if (tv != null)
									tv.setText(mi.getPrice());
								tv = (TextView) view.findViewById(R.id.buysellindex1_listitemDiffPrice);
								if (tv != null) {
									tv.setText(mi.getDiff());
									tv.setTextColor(diffColor);
								}
								
								tv = (TextView) view.findViewById(R.id.buysellindex1_listitemDiffPricePercent);
								if (tv != null) {
									tv.setText(mi.getDiffPercentWithSymbol());
									tv.setTextColor(diffColor);
								}
							}
						}
					}
				}
			}
		};
		msgHandler.post(r);
	}

	/**
	 * Patches world-index rows from the world-wide index data group, using the world row ids,
	 * which differ from the market ids.
	 */
	private void UpdateWorldIndexTableContent(final HashSet<String> dataUpdated) {
		Runnable r = new Runnable() {
			public void run() {
				synchronized (worldIndexTablePadLock) {
					int count = productTableLayoutArr[TabPage_WorldWideIndex].getChildCount();
					for (int i = 0; i < count; i++) {
						View view = productTableLayoutArr[TabPage_WorldWideIndex].getChildAt(i);
						String productIndex = (String) view.getTag();
						if (dataUpdated.contains(productIndex)) {
							WorldIndexInfo worldIndi = (WorldIndexInfo) appHost.GetGlobalFutureDataStore().GetItem(prodDataType.dataGroup_WorldWideIndex, productIndex);
							if (worldIndi != null) {
								dataUpdatedCount++;
								int diffColor;
								if (worldIndi.getDiff().startsWith("-"))
									diffColor = negativeColor;
								else
									diffColor = positiveColor;

								TextView tv = (TextView) view.findViewById(R.id.buysellindex1_world_listitemPrice);
								if (tv != null)
									tv.setText(worldIndi.getPrice());
								tv = (TextView) view.findViewById(R.id.buysellindex1_world_listitemDiffPrice);
								if (tv != null) {
									tv.setText(worldIndi.getDiff());
									tv.setTextColor(diffColor);
								}
								tv = (TextView) view.findViewById(R.id.buysellindex1_world_listitemDiffPricePercent);
								if (tv != null) {
									tv.setText(worldIndi.getDiffPercentWithSymbol());
									tv.setTextColor(diffColor);
								}
							}

						}
					}

				}
			}
		};
		msgHandler.post(r);
	}

	/**
	 * Patches forex rows from the forex data group, with the forex row ids.
	 */
	private void UpdateForexTableContent(final HashSet<String> dataUpdated) {
		Runnable r = new Runnable() {
			public void run() {
				synchronized (forexTablePadLock) {
					int count = productTableLayoutArr[TabPage_Forex].getChildCount();
					for (int i = 0; i < count; i++) {
						View view = productTableLayoutArr[TabPage_Forex].getChildAt(i);
						String productIndex = (String) view.getTag();
						if (dataUpdated.contains(productIndex)) {
							ForexInfo forexInfo = (ForexInfo) appHost.GetGlobalFutureDataStore().GetItem(prodDataType.dataGroup_Forex, productIndex);
							if (forexInfo != null) {
								dataUpdatedCount++;
								int diffColor;
								if (forexInfo.getDiff().startsWith("-"))
									diffColor = negativeColor;
								else
									diffColor = positiveColor;

								TextView tv = (TextView) view.findViewById(R.id.buysellindex1_forex_listitemPrice);
								if (tv != null)
									tv.setText(forexInfo.getPrice());
								tv = (TextView) view.findViewById(R.id.buysellindex1_forex_listitemDiffPrice);
								if (tv != null) {
									tv.setText(forexInfo.getDiff());
									tv.setTextColor(diffColor);
								}
								tv = (TextView) view.findViewById(R.id.buysellindex1_forex_listitemDiffPricePercent);
								if (tv != null) {
									tv.setText(forexInfo.getDiffPercentWithSymbol());
									tv.setTextColor(diffColor);
								}
							}
						}
					}
				}
			}
		};
		msgHandler.post(r);
	}

	/**
	 * Rebuilds the market page: it refreshes the radio groups first, because they may adjust the
	 * stored group index, then fills the table with one inflated row per product of the chosen
	 * group and sub-group. Products missing from the store are skipped.
	 */
	private synchronized void ResetMarketTableLayout(boolean isReset) {
		// Row backgrounds alternate by list position: even positions get the first drawable, odd
		// ones the second.
		int[] rowColorArr = {R.drawable.at_buysellindexlist_evenbut, R.drawable.at_buysellindexlist_oddbut};
		//reset market group and market main/sub tabs
		resetRadioGroups(TabPage_Market);

		// Old rows are dropped before rebuilding, so row tags always match the current product
		// list.
		productTableLayoutArr[TabPage_Market].removeAllViews();
		// The product list depends on both the group and the sub-group index kept for this page.
		List<String> productList = appHost.GetGlobalFutureDataStore().GetLayoutItemNameList(prodDataType.dataGroup_Market, groupIndex[TabPage_Market], subGroupIndex[TabPage_Market]);
		if (productList != null) {
			int recordCount = productList.size();
			for (int i = 0; i < recordCount; i++) {
				String keyname = productList.get(i);
				IndexInfo mi = (IndexInfo) appHost.GetGlobalFutureDataStore().GetItem(prodDataType.dataGroup_Market, keyname);
				if (mi != null) {
					LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = factory.inflate(R.layout.buysellindex1_listitem, null);
					// Each row is tagged with its product key, which the update runnables and
					// tableClickListener match against.
					view.findViewById(R.id.buysellindex1_listitemLayout).setBackgroundResource(rowColorArr[i % 2]);
					view.setTag(keyname);

					TextView tv = (TextView) view.findViewById(R.id.buysellindex1_listitemTitle);
					if (tv != null)
						tv.setText(keyname);

					tv = (TextView) view.findViewById(R.id.buysellindex1_listitemTitleName);
					if (tv != null)
						tv.setText(appHost.GetGlobalFutureDataStore().NameMapGet(keyname, true));

					// When isReset is true, only the code and name are shown and the price cells
					// are left to the row-update runnables.
					if (!isReset) {
						int diffColor;
						if (mi.getDiff().startsWith("-"))
							diffColor = negativeColor;
						else
							diffColor = positiveColor;
						tv = (TextView) view.findViewById(R.id.buysellindex1_listitemPrice);
						if (tv != null)
							tv.setText(mi.getPrice());
						tv = (TextView) view.findViewById(R.id.buysellindex1_listitemDiffPrice);
						if (tv != null) {
							tv.setText(mi.getDiff());
							tv.setTextColor(diffColor);
						}
						tv = (TextView) view.findViewById(R.id.buysellindex1_listitemDiffPricePercent);
						if (tv != null) {
							tv.setText(mi.getDiffPercentWithSymbol());
							tv.setTextColor(diffColor);
						}
					}
					//select current option menu selected item
					if (keyname.equals(appHost.GetLastProductTypeString()))
						view.setSelected(true);

					// Market rows also show the product code, and the row matching appHost's last
					// product is shown as selected.
					view.setOnClickListener(tableClickListener);
					productTableLayoutArr[TabPage_Market].addView(view);

					view = null;
					factory = null;
				}
			}
		}
		productList = null;
	}

	/**
	 * Rebuilds the world-index page like the market page, but the rows show only the mapped name,
	 * with no separate code and no selected-row marking.
	 */
	private synchronized void ResetWorldIndexTableLayout(boolean isReset) {
		int[] rowColorArr = {R.drawable.at_buysellindexlist_evenbut, R.drawable.at_buysellindexlist_oddbut};
		resetRadioGroups(TabPage_WorldWideIndex);

		productTableLayoutArr[TabPage_WorldWideIndex].removeAllViews();
		List<String> productList = appHost.GetGlobalFutureDataStore().GetLayoutItemNameList(prodDataType.dataGroup_WorldWideIndex, groupIndex[TabPage_WorldWideIndex], subGroupIndex[TabPage_WorldWideIndex]);
		if (productList != null) {
			int totalCount = productList.size();
			for (int i = 0; i < totalCount; i++) {
				String keyname = productList.get(i);
				WorldIndexInfo worldIndexObj = (WorldIndexInfo) appHost.GetGlobalFutureDataStore().GetItem(prodDataType.dataGroup_WorldWideIndex, keyname);
				if (worldIndexObj != null) {
					LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = factory.inflate(R.layout.buysellindex1_world_listitem, null);
					view.findViewById(R.id.buysellindex1_world_listitemLayout).setBackgroundResource(rowColorArr[i % 2]);
					view.setTag(keyname);

					TextView tv = (TextView) view.findViewById(R.id.buysellindex1_world_listitemTitle);
					if (tv != null)
						tv.setText(appHost.GetGlobalFutureDataStore().NameMapGet(keyname, true));

					if (!isReset) {
						int diffColor;
						if (worldIndexObj.getDiff().startsWith("-"))
							diffColor = negativeColor;
						else
							diffColor = positiveColor;

						tv = (TextView) view.findViewById(R.id.buysellindex1_world_listitemPrice);
						if (tv != null)
							tv.setText(worldIndexObj.getPrice());
						tv = (TextView) view.findViewById(R.id.buysellindex1_world_listitemDiffPrice);
						if (tv != null) {
							tv.setText(worldIndexObj.getDiff());
							tv.setTextColor(diffColor);
						}
						tv = (TextView) view.findViewById(R.id.buysellindex1_world_listitemDiffPricePercent);
						if (tv != null) {
							tv.setText(worldIndexObj.getDiffPercentWithSymbol());
							tv.setTextColor(diffColor);
						}
					}

					view.setOnClickListener(tableClickListener);
					productTableLayoutArr[TabPage_WorldWideIndex].addView(view);

					view = null;
					factory = null;
				}
			}
		}
		productList = null;
	}

	/**
	 * Fills one radio group from tabNames and checks the stored choice, returning the number of
	 * groups shown (0 hides the group). A list with fewer than two names counts as 0. Buttons 0 to
	 * 2 take the first names, and button 3 always takes the last name. Example with 6 names:
	 * buttons 0, 1 and 2 show names 0, 1 and 2, button 3 shows name 5, and names 3 and 4 get no
	 * button. Example with 3 names: buttons 0 and 1 show names 0 and 1, button 2 is hidden, and
	 * button 3 shows name 2.
	 */
	private int resetOneRadioGroup(RadioGroup radioG, int[][] RBIDArr, int[] rgIndex, List<String> tabNames, int mainTabPage) {
		int count = 0;
		try {
			// A single group needs no chooser, so one name is treated the same as none.
			if (tabNames != null && tabNames.size() > 1)
				count = tabNames.size();
			radioG.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			int i = 0;
			// Stops at min(count-1, 3), so the last name is never placed here and button 3 stays
			// free for it.
			for (; i < count - 1 && i < MAX_TAB_ITEM - 1; i++) {
				RadioButton rb = (RadioButton) findViewById(RBIDArr[mainTabPage][i]);
				rb.setText(appHost.GetGlobalFutureDataStore().NameMapGet(tabNames.get(i)));
				rb.setVisibility(View.VISIBLE);
				rb = null;
			}
			// Hides unused middle buttons; after this loop i is always 3, the last button.
			for (; i < MAX_TAB_ITEM - 1; i++) {
				RadioButton rb = (RadioButton) findViewById(RBIDArr[mainTabPage][i]);
				rb.setVisibility(View.GONE);
				rb = null;
			}
			//the last button holds the last tab name
			RadioButton rb = (RadioButton) findViewById(RBIDArr[mainTabPage][i]);
			// For an empty or single-name list the last button is hidden too and no selection is
			// made.
			if (count <= 0) {
				rb.setVisibility(View.GONE);
				return 0;
			}
			// Names go through the store's name map before display.
			rb.setText(appHost.GetGlobalFutureDataStore().NameMapGet(tabNames.get(count - 1)));
			rb.setVisibility(View.VISIBLE);
			rb = null;
		} catch (Exception e) {
			return 0;
		}

		try {
			// A stored index at or past count-1 is shown on the last button, which
			// onCheckedChanged maps back to count-1. Example: with 3 groups, a stored index of 2
			// checks button 3.
			int selectIndex = rgIndex[mainTabPage];
			if (selectIndex >= (count - 1))
				selectIndex = MAX_TAB_ITEM - 1;
			// check() fires onCheckedChanged; the mapped index is compared with the stored one
			// there, so re-checking the stored choice causes no second rebuild.
			radioG.check(RBIDArr[mainTabPage][selectIndex]);   //check selected radio b.tn
		} catch (Exception e) {

		}

		return count;
	}

	/**
	 * Refreshes the main and sub radio groups for one page and records how many of each are shown.
	 * The main group is done first because the sub-group list is fetched with the main group
	 * index.
	 */
	private void resetRadioGroups(int mainTabPage) {
		prodDataType dataType = findProdDataType(mainTabPage);
		//main group menu
		groupCount[mainTabPage] = resetOneRadioGroup(RGMainArr[mainTabPage], rbIDMain, groupIndex, appHost.GetGlobalFutureDataStore().GetGroupList(dataType), mainTabPage);
		//sub level menu under main menu
		subGroupCount[mainTabPage] = resetOneRadioGroup(RGSubArr[mainTabPage], rbIDSub, subGroupIndex, appHost.GetGlobalFutureDataStore().GetSubGroupList(dataType, groupIndex[mainTabPage]), mainTabPage);
	}

	/**
	 * Rebuilds the forex page in the same way as the world-index page, using the forex layout and
	 * ids.
	 */
	private synchronized void ResetForexTableLayout(boolean isReset) {
		int[] rowColorArr = {R.drawable.at_buysellindexlist_evenbut, R.drawable.at_buysellindexlist_oddbut};
		resetRadioGroups(TabPage_Forex);

		productTableLayoutArr[TabPage_Forex].removeAllViews();
		List<String> productList = appHost.GetGlobalFutureDataStore().GetLayoutItemNameList(prodDataType.dataGroup_Forex, groupIndex[TabPage_Forex], subGroupIndex[TabPage_Forex]);
		if (productList != null) {
			int totalCount = productList.size();
			for (int i = 0; i < totalCount; i++) {
				String keyname = productList.get(i);
				ForexInfo forexInfo = (ForexInfo) appHost.GetGlobalFutureDataStore().GetItem(prodDataType.dataGroup_Forex, keyname);
				if (forexInfo != null) {
					LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = factory.inflate(R.layout.buysellindex1_forex_listitem, null);
					view.findViewById(R.id.buysellindex1_forex_listitemLayout).setBackgroundResource(rowColorArr[i % 2]);
					view.setTag(keyname);

					TextView tv = (TextView) view.findViewById(R.id.buysellindex1_forex_listitemTitle);
					if (tv != null)
						tv.setText(appHost.GetGlobalFutureDataStore().NameMapGet(keyname, true));

					if (!isReset) {
						int diffColor;
						if (forexInfo.getDiff().startsWith("-"))
							diffColor = negativeColor;
						else
							diffColor = positiveColor;

						tv = (TextView) view.findViewById(R.id.buysellindex1_forex_listitemPrice);
						if (tv != null)
							tv.setText(forexInfo.getPrice());
						tv = (TextView) view.findViewById(R.id.buysellindex1_forex_listitemDiffPrice);
						if (tv != null) {
							tv.setText(forexInfo.getDiff());
							tv.setTextColor(diffColor);
						}
						tv = (TextView) view.findViewById(R.id.buysellindex1_forex_listitemDiffPricePercent);
						if (tv != null) {
							tv.setText(forexInfo.getDiffPercentWithSymbol());
							tv.setTextColor(diffColor);
						}
					}
					view.setOnClickListener(tableClickListener);
					productTableLayoutArr[TabPage_Forex].addView(view);

					view = null;
					factory = null;
				}
			}
		}
		productList = null;
	}

	/**
	 * Rebuilds the alert table from the store's alert item list, adding a row only for enabled
	 * alerts whose product exists in the market data group. Rows show the product's live price
	 * plus the alert's up and down prices.
	 */
	private synchronized void ResetAlertTableLayout(boolean isReset) {
		int[] rowColorArr = {R.drawable.at_buysellindexlist_evenbut, R.drawable.at_buysellindexlist_oddbut};

		productTableLayoutArr[TabPage_Alert].removeAllViews();
		List<String> productList = appHost.GetGlobalFutureDataStore().GetLayoutAlertItemNameList();
		TDFutureLog.i("AppDebug", "ResetAlertTableLayout ");
		// Nothing is listed until the alert account update has been flagged done, so the table
		// stays empty before that step.
		if (productList != null && TDFutureApplication.SPManager.getAlertAcUpdated()) {
			int totalCount = productList.size();
			TDFutureLog.i("AppDebug", "ResetAlertTableLayout count=" + totalCount);

			// Counts rows actually added, so background alternation has no gaps when alerts are
			// skipped.
			int realCnt = 0;
			for (int i = 0; i < totalCount; i++) {
				String keyname = productList.get(i);
				TDFutureLog.i("AppDebug", "ResetAlertTableLayout index=" + i + " keyName=" + keyname);
				AlertInfo theAlertInfo = appHost.GetGlobalFutureDataStore().GetAlertItem(keyname);
				if (theAlertInfo != null) {
					TDFutureLog.i("AppDebug", "ResetAlertTableLayout theAlertInfo not null");
					if (theAlertInfo.getEnabled()) {
						TDFutureLog.i("AppDebug", "ResetAlertTableLayout theAlertInfo enabled");
						IndexInfo mi = (IndexInfo) appHost.GetGlobalFutureDataStore().GetItem(prodDataType.dataGroup_Market, keyname);
						if (mi != null) {
							LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View view = factory.inflate(R.layout.buysellindex1_alert_listitem, null);
							// realCnt is advanced as it is used: the first row gets the even
							// drawable, the second the odd one.
							view.findViewById(R.id.buysellindex1_listitemLayout).setBackgroundResource(rowColorArr[realCnt++ % 2]);
							view.setTag(keyname);

							TextView tv = (TextView) view.findViewById(R.id.buysellindex1_listitemTitle);
							if (tv != null)
								tv.setText(keyname);

							tv = (TextView) view.findViewById(R.id.buysellindex1_listitemTitleName);
							if (tv != null)
								tv.setText(appHost.GetGlobalFutureDataStore().NameMapGet(keyname, true));

							if (!isReset) {
								int diffColor;
								if (mi.getDiff().startsWith("-"))
									diffColor = negativeColor;
								else
									diffColor = positiveColor;

								tv = (TextView) view.findViewById(R.id.buysellindex1_listitemPrice);
								if (tv != null)
									tv.setText(mi.getPrice());
								tv = (TextView) view.findViewById(R.id.buysellindex1_listitemDiffPrice);
								if (tv != null) {
									tv.setText(mi.getDiff());
									tv.setTextColor(diffColor);
								}

								tv = (TextView) view.findViewById(R.id.buysellindex1_listitemDiffPricePercent);
								if (tv != null) {
									tv.setText(mi.getDiffPercentWithSymbol());
									tv.setTextColor(diffColor);
								}
							}

							// A row tap opens the alert editor, while its delete button below is
							// handled on its own.
							view.setOnClickListener(alertClickListener);

							// The delete button carries the same product tag as the row, for
							// alertDelClickListener.
							ImageButton iv = (ImageButton) view.findViewById(R.id.buysellindex1_alertDeleteBut);
							if (iv != null) {
								iv.setTag(keyname);
								iv.setOnClickListener(alertDelClickListener);
							}
							iv = null;

							// A met price is highlighted with alertMetColor; otherwise the
							// background is cleared explicitly, because the row may show a
							// previous state.
							tv = (TextView) view.findViewById(R.id.buysellindex1_alert_listitemUp);
							if (tv != null) {
								tv.setText(theAlertInfo.getUpPrice());
								if (theAlertInfo.getUpPriceMet())
									tv.setBackgroundColor(alertMetColor);
								else
									tv.setBackgroundColor(Color.TRANSPARENT);
							}
							tv = (TextView) view.findViewById(R.id.buysellindex1_alert_listitemDn);
							if (tv != null) {
								tv.setText(theAlertInfo.getDnPrice());
								if (theAlertInfo.getDnPriceMet())
									tv.setBackgroundColor(alertMetColor);
								else
									tv.setBackgroundColor(Color.TRANSPARENT);
							}

							productTableLayoutArr[TabPage_Alert].addView(view);

							view = null;
							factory = null;
						}
						mi = null;
					}
				}
				theAlertInfo = null;
			}
		}

		productList = null;
	}

	/**
	 * Routes a batch of updated product keys to the row patcher for the current tab, choosing the
	 * alert patcher when the alert tab is open. An empty set does nothing.
	 */
	private void UpdateTableContent(HashSet<String> dataUpdated, IWebSocketConnection conn) {
		if (dataUpdated.size() == 0)
			return;
		dataUpdatedCount = 0;
		// The alert tab resolves to the market data type, so the tab index is checked again below
		// to choose between alert and market rows.
		prodDataType productType = findProdDataType(productTabPage);
		if (productType == prodDataType.dataGroup_Market) {
			if (productTabPage == TabPage_Alert)
				UpdateAlertTableContent(dataUpdated);
			else
				UpdateMarketTableContent(dataUpdated);
		} else if (productType == prodDataType.dataGroup_WorldWideIndex)
			UpdateWorldIndexTableContent(dataUpdated);
		else if (productType == prodDataType.dataGroup_Forex)
			UpdateForexTableContent(dataUpdated);
		// When switchTypeOK is still false and the counter is zero, ChangeFutureSummaryType is
		// asked to move the connection to this tab's data type, and its result is stored.
		if (!switchTypeOK && dataUpdatedCount == 0) {
			switchTypeOK = ChangeFutureSummaryType(productType, conn);
		}
	}

	/**
	 * Rebuilds the table for the given data type and then copies the current tab button's text
	 * into the screen title.
	 */
	private void ResetTableLayout(prodDataType curProductType, boolean isReset) {
		if (curProductType == prodDataType.dataGroup_Market)
		{    if(productTabPage == TabPage_Alert)
			    ResetAlertTableLayout(isReset);
		    else
			    ResetMarketTableLayout(isReset);
		}
		else if (curProductType == prodDataType.dataGroup_WorldWideIndex)
			ResetWorldIndexTableLayout(isReset);
		else if (curProductType == prodDataType.dataGroup_Forex)
			ResetForexTableLayout(isReset);
		
		// The length check keeps productTabPage inside RBArr before its text is read.
		TextView tv=(TextView) findViewById(R.id.buysellindex1_title);
		if (tv!=null && RBArr!=null&& RBArr.length>productTabPage){
			tv.setText(((RadioButton)RBArr[productTabPage]).getText());
		}
		tv=null;
	}

	/**
	 * Rebuilds the current tab with price cells filled in.
	 */
	private void ResetCurTableLayout() {
		prodDataType curProductType = findProdDataType(productTabPage);
		ResetTableLayout(curProductType, false);
	}

	/**
	 * Acts only when a different main group is picked: it clears the chart selection, stores the
	 * index for the current page and rebuilds the table.
	 */
	private void CurTableGroupClick(int clickedGroupIndex) {
		if (clickedGroupIndex != groupIndex[productTabPage]) {

			chartProductSelected = null;
			chartProductSelectedView = null;

			groupIndex[productTabPage] = clickedGroupIndex;
			ResetCurTableLayout();
		}
	}

	/**
	 * Same as the main-group handler, but for the sub-group index.
	 */
	private void CurTableSubGroupClick(int clickedGroupIndex) {
		if (clickedGroupIndex != subGroupIndex[productTabPage]) {

			chartProductSelected = null;
			chartProductSelectedView = null;

			subGroupIndex[productTabPage] = clickedGroupIndex;
			ResetCurTableLayout();
		}
	}

	/**
	 * Builds the table first and then flips to the page; the flipper child order must match the
	 * TabPage constants.
	 */
	private void showProductTabInfo(int tabPageIndex, boolean isReset) {
		ResetTableLayout(findProdDataType(tabPageIndex), isReset);
		flipper.setDisplayedChild(tabPageIndex);
	}

	/**
	 * Maps a tab to its data type; the alert tab and any unknown index fall through to the market
	 * data group.
	 */
	private prodDataType findProdDataType(int tabPageIndex) {
		prodDataType dt = prodDataType.Unknown;
		if (tabPageIndex == TabPage_WorldWideIndex)
			dt = prodDataType.dataGroup_WorldWideIndex;
		else if (tabPageIndex == TabPage_Forex)
			dt = prodDataType.dataGroup_Forex;
		else
			dt = prodDataType.dataGroup_Market;
		return dt;
	}

	/**
	 * Full tab switch: it clears the chart selection, rebuilds the page with prices, points
	 * IndexSocketURL at the new data type's feed and starts the background request that changes
	 * the summary type.
	 */
	private void switchProductTabInfo(int productTabPageIndex) {
		chartProductSelected = null;
		chartProductSelectedView = null;
		prodDataType dt = findProdDataType(productTabPageIndex);
		showProductTabInfo(productTabPageIndex, false);
		IndexSocketURL = GetFutureSummaryURL(dt);
		TDFutureLog.d("AppDebug", "switch Tab: " + dt + ", url: " + IndexSocketURL);
		// The request runs off the UI thread, and its result lands in switchTypeOK.
		asyncDownloadFutureSummaryType(dt);
	}

/**
 * Fetches the summary-type change URL in doInBackground on a worker thread, and stores the Boolean
 * result in switchTypeOK in onPostExecute, which runs on the UI thread.
 */
class DownloadFutureSummaryTypeTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return DownloadFutureSummaryType(params[0]);
		}
		@Override
	    protected void onPostExecute(Boolean aBoolean) {
	        switchTypeOK = aBoolean;
	    }
	}
	/**
	 * Builds the change URL for the data type and runs it through a new task; an AsyncTask
	 * instance can be executed only once, hence a new one per call.
	 */
	private void asyncDownloadFutureSummaryType(prodDataType ptProdType) {
		String url = GetChangeFutureSummaryTypeURL(ptProdType);
		new DownloadFutureSummaryTypeTask().execute(url);

	}

	/**
	 * Dispatches button taps; any exception is logged and swallowed, so a failing tap leaves the
	 * screen open.
	 */
	@Override
	public void onClick(View v) {
		try {

			switch (v.getId()) {

				case R.id.buysellindex1_backBut: //goto option menu page
					SwitchBackwardToTop(OptionMenuActivity.class);
					break;

				case R.id.product_AlertBut:
					// Tab buttons act only when switching to a different tab, so tapping the open
					// tab does not rebuild it.
					if (productTabPage != TabPage_Alert) {
						productTabPage = TabPage_Alert;

						// If the alert account has not been updated yet, that request goes first;
						// its reply in IServer_Response then requests the alerts. Otherwise the
						// alerts are requested directly.
						if(!TDFutureApplication.SPManager.getAlertAcUpdated()){
							NotificationAlertUpdateAccount();
						    }
						else{
							NotificationGetAlerts();
						}
						switchProductTabInfo(productTabPage);
					}
					break;

				case R.id.product_WorldIndexBut:
					if (productTabPage != TabPage_WorldWideIndex) {
						productTabPage = TabPage_WorldWideIndex;
						switchProductTabInfo(productTabPage);
					}
					break;

				case R.id.product_ForexBut:
					if (productTabPage != TabPage_Forex) {
						productTabPage = TabPage_Forex;
						switchProductTabInfo(productTabPage);
					}
					break;

				case R.id.product_FuturesBut:

					if (productTabPage != TabPage_Market) {
						productTabPage = TabPage_Market;
						switchProductTabInfo(productTabPage);
					}

					break;

				case R.id.buysellindex1_Alert_Add:

					TDFutureLog.w("AppDebug", "BuySellIndex1Activity onClick buysellindex1_Alert_Add");
					// The flag is set and cleared around the prompt call in the same pass of the
					// handler.
					if(!isButtonClickedAlertAdd){
						isButtonClickedAlertAdd = true;
						PromptAddAlert();
							
						isButtonClickedAlertAdd = false;
					 }	
					break;

				case R.id.buysellindex1_Alert_History:

					if(!isButtonClickedAlertHistory){
						isButtonClickedAlertHistory = true;
						NotificationAlertHistory(R.string.productAlertHistoryText);
			    
						isButtonClickedAlertHistory = false;
					}	
					break;

				case R.id.buysellindex1_cancelBut:

					// With no last product recorded, the cancel button does nothing.
					String productTypeString = appHost.GetLastProductTypeString();

					if (productTypeString != null) {

						Bundle fromBundle = getIntent().getExtras();
						// A "fromDetail" value above 0 means this screen was opened from a detail
						// page, so cancel simply goes back.
						if (fromBundle != null && fromBundle.getInt("fromDetail") > 0) {
							onBackPressed();
							break;
						}

						// Only a product still present in the store is reopened, with the page
						// chosen by the detail screen's last trade mode.
						if (appHost.GetGlobalFutureDataStore().IsProductExist(productTypeString)) {

							// Mode 1 opens fast trade, mode 2 opens the detail page as a condition
							// trade, and any other value opens a normal trade.
							if (BuySellIndexDetailActivity.lastTradeModeIndex == 1) {

								TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = 0;
								TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = BuySellIndexDetailActivity.SHOW_RTHILOOPENCLOSELASTCHART;
								SwitchForwardActivity(BuySellFastTradeActivity.class);
							}
							else if (BuySellIndexDetailActivity.lastTradeModeIndex == 2) {

								TDFutureApplication.lastPageUsingInBuySelIndexDetailActivity = 0;
								TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = BuySellIndexDetailActivity.SHOW_HILOWOPENCLOSE_INFO;
								SwitchForwardActivity( BuySellIndexDetailActivity.class , new Intent().putExtra("conditionTrade",true)); //Condition Trade
							}
							else  // Normal Trade

							{   
								TDFutureApplication.currentPageUsingInBuySelIndexDetailActivity = BuySellIndexDetailActivity.SHOW_HILOWOPENCLOSE_INFO;
								SwitchForwardActivity( BuySellIndexDetailActivity.class ,  new Intent().putExtra("conditionTrade",false)); //Normal Trade
							}
						}
					}

					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			TDFutureLog.w("AppDebug", "BuySellIndex1Activity onClick Exception: " + e.toString());
		}
	}

	/**
	 * Turns a checked radio button into a group or sub-group index and applies it to the current
	 * page. Buttons 1 to 3 map to 0 to 2, and button 4 maps to the last group. Example: with 6
	 * groups, the fourth button gives index 5.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioG, int rbID) {
		try {
			int clickedIndex = -1;
			int tabPageSelected = radioG.getId();
			if (tabPageSelected == R.id.buysellindex1_Market_RG_Main
			        || tabPageSelected == R.id.buysellindex1_World_RG_Main
			        || tabPageSelected == R.id.buysellindex1_Forex_RG_Main) {

				switch (rbID) {
					case R.id.buysellindex1_Market_RB_Main_1:
					case R.id.buysellindex1_World_RB_Main_1:
					case R.id.buysellindex1_Forex_RB_Main_1:
						clickedIndex = 0;
						break;
					case R.id.buysellindex1_Market_RB_Main_2:
					case R.id.buysellindex1_World_RB_Main_2:
					case R.id.buysellindex1_Forex_RB_Main_2:
						clickedIndex = 1;
						break;
					case R.id.buysellindex1_Market_RB_Main_3:
					case R.id.buysellindex1_World_RB_Main_3:
					case R.id.buysellindex1_Forex_RB_Main_3:
						clickedIndex = 2;
						break;
					// The fourth button always shows the last group name, so its index is the
					// page's group count minus one.
					case R.id.buysellindex1_Market_RB_Main_4:
					case R.id.buysellindex1_World_RB_Main_4:
					case R.id.buysellindex1_Forex_RB_Main_4:
						//the last button stands for the last group
						clickedIndex = groupCount[productTabPage] - 1;
						break;
				}
				// -1 stays when the id is not one of the listed buttons, and then nothing changes.
				if (clickedIndex > -1)
					CurTableGroupClick(clickedIndex);
			} else if (tabPageSelected == R.id.buysellindex1_Market_RG_Sub
			           || tabPageSelected == R.id.buysellindex1_World_RG_Sub
			           || tabPageSelected == R.id.buysellindex1_Forex_RG_Sub) {

				switch (rbID) {
					case R.id.buysellindex1_Market_RB_Sub_1:
					case R.id.buysellindex1_World_RB_Sub_1:
					case R.id.buysellindex1_Forex_RB_Sub_1:
						clickedIndex = 0;
						break;
					case R.id.buysellindex1_Market_RB_Sub_2:
					case R.id.buysellindex1_World_RB_Sub_2:
					case R.id.buysellindex1_Forex_RB_Sub_2:
						clickedIndex = 1;
						break;
					case R.id.buysellindex1_Market_RB_Sub_3:
					case R.id.buysellindex1_World_RB_Sub_3:
					case R.id.buysellindex1_Forex_RB_Sub_3:
						clickedIndex = 2;
						break;
					case R.id.buysellindex1_Market_RB_Sub_4:
					case R.id.buysellindex1_World_RB_Sub_4:
					case R.id.buysellindex1_Forex_RB_Sub_4:
						// Same last-button rule for sub groups, based on the page's sub-group
						// count.
						clickedIndex = subGroupCount[productTabPage] - 1;
						break;
				}

				if (clickedIndex > -1) {
					CurTableSubGroupClick(clickedIndex);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			TDFutureLog.w("AppDebug", "BuySellIndex1Activity onCheckedChanged Exception: " + e.toString());
		}

	}

	/**
	 * Stops price-alert notifications while the screen is not in front; the listener is added
	 * again in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();

		appHost.GetGlobalFutureDataStore().removeDataChangeListener(StoreDataChangeType.PriceAlert, this);
		TDFutureLog.i("AppDebug", "BuySellIndex1Activity onPause() CloseIndexWebSocket");
	}
	
	/**
	 * Parses a summary message into the set of updated product keys. Data messages patch the rows,
	 * while the start of a group message means the group structure may have changed, so tab names
	 * and the table are rebuilt.
	 */
	@Override
	public void onMessage(String message, final IWebSocketConnection conn) {
		TDFutureLog.i("AppDebug", message);
		HashSet<String> dataUpdated = new HashSet<String>();
		// A new set per message, since the row-update runnables read it later.
		MessageGotType mgType = onMessageFutureSummary(message, TDFutureAppConstant.WebSocketCommandMessage.MessageReqType.ProductList, dataUpdated);
		if (mgType == MessageGotType.Data) {
			if (dataUpdated.size() > 0) {
				UpdateTableContent(dataUpdated, conn);
			}
		} else if (mgType == MessageGotType.GroupMessageStart) {
			// Rebuilding touches views, so it is posted to msgHandler instead of running on the
			// socket callback's thread.
			Runnable r = new Runnable() {
				public void run() {
					TDFutureLog.i("AppDebug", "onMessage MessageGotType.GroupMessageStart ResetCurTableLayout");
					setGroupTabName();
					ResetCurTableLayout();
				}
			};
			msgHandler.post(r);
		}
	}
	
	/**
	 * Resets the static tab and group choices, so the next session opens on page 0 with the first
	 * groups selected.
	 */
	public static void LogoutClear() {
		productTabPage = 0;
		for (int i = 0; i < groupIndex.length; i++)
			groupIndex[i] = 0;
		for (int i = 0; i < subGroupIndex.length; i++)
			subGroupIndex[i] = 0;
	}

	/**
	 * Clears the chart product and unselects its row view, if one was recorded.
	 */
	private void clearChartProductSelected() {
		chartProductSelected = null;
		if (chartProductSelectedView != null) {
			chartProductSelectedView.setSelected(false);
			chartProductSelectedView = null;
		}
	}

	/**
	 * Opens the index chart for the selected product only when its chart data has been downloaded,
	 * passing the code and the mapped name as extras on this activity's intent. It returns false
	 * in every case.
	 */
	@Override
	protected boolean forwardToChartActivity() {
		if (chartProductSelected != null) {
			if (appHost.GetGlobalFutureDataStore().ProductAttrGetIsChartDownload(chartProductSelected)) {
				// getIntent() returns this activity's own intent, so the extras are added to it
				// before it is handed on.
				Intent intChartItemCode = getIntent().putExtra("ITEM.CODE", chartProductSelected);
				SwitchForwardActivity(
				        IndexChartActivity.class,
						intChartItemCode.putExtra("title", appHost.GetGlobalFutureDataStore().NameMapGet(chartProductSelected, true)));
				intChartItemCode = null;
			}
		}
		// The result is false whether or not the chart was opened.
		return false;
	}

	/**
	 * Toggles the bookmark-add button inside the swiped view between GONE and VISIBLE; INVISIBLE
	 * is left unchanged, and the back button view goes to the option menu first.
	 */
	private void listSwipe(View iv) {
		try {

			if (iv.getId() == R.id.buysellindex1_backBut) //goto option menu page
				SwitchBackwardToTop(OptionMenuActivity.class);

			ImageButton ib = (ImageButton) iv.findViewById(R.id.buysellindex1_bookmarkAddBut);
			if (ib != null) {
				int curVisiable = ib.getVisibility();
				if (curVisiable == View.GONE)
					ib.setVisibility(View.VISIBLE);
				else if (curVisiable == View.VISIBLE)
					ib.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			TDFutureLog.w("AppDebug", "BuySellIndex1Activity listSwipe Exception: " + e.toString());
		}

	}
	
	/**
	 * Both swipe directions are accepted but have no effect on this screen.
	 */
	@Override
	public void onLeftToRight(View iv) {
	}
	
	@Override
	public void onRightToLeft(View iv) {
	}
	
	/**
	 * Handles server replies for the alert calls on the handler thread. It dismisses the progress
	 * dialog, then acts by reply type: the alert list, the account update or a set-alert result.
	 * Finally it passes the reply to GeneralServerResponse unless isSeverReplyHandled is true at
	 * that point.
	 */
	@Override
	public void IServer_Response(boolean iSuccessfulSend, final SPServerReply iResult) {
		isSeverReplyHandled = false;

		msgHandler.post(new Runnable() {
			public void run() {
				// The dialog is dismissed even when the send failed.
				MyDialogDismiss();
				if (iSuccessfulSend) {

					// The reply holds alert XML, which is loaded into the store's alert map; the
					// table is then rebuilt from it.
					if (iResult instanceof NonSPGetAlerts_Result) {

						NonSPGetAlerts_Result r = (NonSPGetAlerts_Result) iResult;
						String getAlertXML = r.retMessage;
						if (getAlertXML != null) {
							TDFutureLog.i("AppDebug", "IServer_Response NonSPGetAlerts_Result ResetCurTableLayout" );
							appHost.GetGlobalFutureDataStore().setMemberToAlertMap(getAlertXML);
							ResetCurTableLayout();
						}
					}
					else if (iResult instanceof NonSPAlertUpdateAcount_Result) {

						NonSPAlertUpdateAcount_Result r = (NonSPAlertUpdateAcount_Result) iResult;
						String getUpdateACXML = r.retMessage;
						if (getUpdateACXML != null) {
							// A failed account update disables both alert buttons; a successful
							// one requests the alert list and re-enables the buttons if they were
							// disabled.
							if(!AlertXML.readUpdateACXML(getUpdateACXML)){
								alertHistoryBtn.setEnabled(false);
								addAlertBtn.setEnabled(false);
								
							}
							else{
								NotificationGetAlerts();
							    if(!addAlertBtn.isEnabled()){
							    	alertHistoryBtn.setEnabled(true);
								    addAlertBtn.setEnabled(true);
							    }
								
							}
						}
					}
					else if (iResult instanceof NonSPSetAlerts_Result) {
						NonSPSetAlerts_Result r = (NonSPSetAlerts_Result) iResult;
						String getSetAlertXML = r.retMessage;
						if (getSetAlertXML != null) {
							// The alert list is re-requested whether or not the set succeeded, so
							// the table matches the server.
							boolean setAlertSuccess = AlertXML.readSetAlertXML(getSetAlertXML);
							NotificationGetAlerts();
							if (!setAlertSuccess) {
								// The error text follows the operation type; -1 means no text
								// matched, and then no dialog is shown.
								int strID = -1;
								switch (r.setAlertType) {
									case Add:
										strID = R.string.dialogAddAlertErrorTxt;
										break;
									case Update:
										strID = R.string.dialogUpdateAlertErrorTxt;
										break;
									case Delete:
										strID = R.string.dialogDeleteAlertErrorTxt;
										break;
								}
								if (strID != -1) {
									DialogShow(getString(strID), new IAppDialogOK() {
										public void OnOK_Click(DialogInterface dialog) {
										}

										public void OnDialogCancel(DialogInterface dialog) {
										}
									});
								}
							}
						}
					}
				}

				// isSeverReplyHandled is cleared at the start of this method, so the general
				// handling runs unless something sets it in between.
				if (!isSeverReplyHandled)
					GeneralServerResponse(iSuccessfulSend, iResult);
			}
		});
	}

	/**
	 * Reacts to store changes on the handler thread; a price-alert change re-fetches the alerts
	 * only while the alert tab is open.
	 */
	@Override
	public void OnStoreDataChange(final StoreDataChangeType changeType) {
		msgHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (changeType) {
					case PriceAlert:
						if (productTabPage == TabPage_Alert) {

							NotificationGetAlerts();
						}
						break;
				}
			}
		});
	}
	
}
