/*
 * Turns fulfilled-trade entries into list rows on one shared layout. getView fills recycled rows
 * for a ListView, alternating even and odd backgrounds and choosing a detailed or compact
 * arrangement from the isLarge flag given at construction. The other builders inflate a fresh row
 * on each call: a row per trade whose date can be hidden, a product header row and an underlined
 * subtotal row. The header and subtotal builders reveal their own section and hide the trade
 * content section. Every builder catches its own exceptions, logs them and returns whatever view
 * it has, which can be null if inflation failed.
 */
package cc.quarovo.tdfutures.ViewController;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.FulfilledRequest;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.Tools.StringTools;

import java.util.List;

public class FulfilledAdapter extends ArrayAdapter<FulfilledRequest.FulfilledEntry> {
    private Context mContext;
    /**
     * Layout inflated for every row; it must contain every view id looked up by any builder below.
     */
    private int resourceID = 0;
    private boolean isLargeListItem;
	/**
	 * Row backgrounds indexed by position % 2, so position 0 gets the even drawable and position 1
	 * the odd one.
	 */
	private int[] _listLayout = { R.drawable.at_trans_list_even, R.drawable.at_trans_list_odd };

	public FulfilledAdapter(Context context, int textViewResourceId, Boolean isLarge, List<FulfilledRequest.FulfilledEntry> objects) {
		super(context, textViewResourceId, objects);
		this.resourceID = textViewResourceId;
        this.mContext = context;
        this.isLargeListItem = isLarge;
	}

	/**
	 * Lets callers that build rows themselves match the stripes used by getView.
	 */
	public int getBackgroundResource(int position) {
		return _listLayout[position % 2];
	}

    /**
     * Any exception from the backing list's size becomes 0, which makes getView treat the row as
     * out of range and return convertView untouched.
     */
    public int getCount() {
        try {
            return super.getCount();
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewObj = convertView;
        try {
            // Positions at or beyond the count skip all filling and return convertView, which can
            // be null.
            if (getCount() > position) {
                // Only a missing convertView is inflated; a recycled view keeps its old text,
                // colours and visibility and is overwritten field by field below.
                if (viewObj == null) {
                    LayoutInflater inflatObj = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    viewObj = inflatObj.inflate(this.resourceID, null);
                }

                FulfilledRequest.FulfilledEntry item;
                try {
                    item = getItem(position);
                } catch (Exception e) {
                    // position is over list's maximum, then return
                    TDFutureLog.e("TimDebug", "FulfilledAdapter getItem exception with position=" + position);
                    return viewObj;
                }

                viewObj.setBackgroundResource(_listLayout[position % 2]);

                if (item != null) {
                    // The colour follows the sign of netOrder, where any value not starting with
                    // '-' counts as buy. isBuy is then reassigned from which quantity is present,
                    // so the label and columns can differ from the colour.
                    boolean isBuy = (item.netOrder.indexOf("-") != 0); // Check net positive or nagative
                    int buysellColor = StringTools.GetBuySellColor(mContext, isBuy);
                    String orderString;
                    // An empty bQty means a sell fill; e.g. bQty "", sQty "3", tradedPrice "100"
                    // gives "-3 @100".
                    if (item.bQty.length() > 0) {
                        orderString = item.bQty;
                        isBuy = true;
                    } else {
                        orderString = "-" + item.sQty;
                        isBuy = false;
                    }
                    orderString += " @" + item.tradedPrice;
                    String tmpDate = StringTools.ServerTimeToTime(item.tradeDateFormated + " " + item.tradeTimeFormated, "yy-MM-dd HH:mm:ss");
                    // A null conversion result becomes empty so the length checks and setText
                    // below never see null.
                    if (tmpDate == null) {
                        tmpDate = "";
                    }

                    TextView textViewObj = (TextView) viewObj.findViewById(R.id.transFilltbl_datetime);
                    if (isLargeListItem == true) {
                        textViewObj.setText(tmpDate);

                        TextView textViewObj1 = (TextView) viewObj.findViewById(R.id.transFilltbl_productcode);
                        textViewObj1.setText(item.prodCode);

                        textViewObj1 = (TextView) viewObj.findViewById(R.id.transFilltbl_datetime2);
                        String nameTextString = TDFutureApplication.GetGlobalFutureDataStore().GetProductName(mContext, item.prodCode);
                        textViewObj1.setText(nameTextString);
                        // Long names in Chinese drop to 14 sp so they fit; all others use 18 sp.
                        // Both branches set a size because rows are recycled.
                        if (nameTextString.length() > 6 && TDFutureAppInfo.IsChinese())
                            textViewObj1.setTextSize(14);
                        else
                            textViewObj1.setTextSize(18);

                        textViewObj1 = (TextView) viewObj.findViewById(R.id.transFilltbl_orderno);
                        textViewObj1.setText("#" + item.orderNo);

                        textViewObj1 = (TextView) viewObj.findViewById(R.id.transFilltbl_buysell);
                        textViewObj1.setText(StringTools.GetBuySellString(mContext, isBuy));
                        textViewObj1.setTextColor(Color.BLACK);
                        textViewObj1.setBackgroundColor(buysellColor);

                        textViewObj1 = (TextView) viewObj.findViewById(R.id.transFilltbl_netorder2);
                        textViewObj1.setText(orderString);
                        textViewObj1.setTextColor(Color.BLACK);
                        textViewObj1.setBackgroundColor(buysellColor);
                    } else {
                        // Compact rows drop the first three characters, the two-digit year and its
                        // dash, leaving MM-dd HH:mm:ss; the date text takes the fill colour.
                        if (tmpDate.length() > 0)
                            tmpDate = tmpDate.substring(3);
                        textViewObj.setText(tmpDate);
                        textViewObj.setTextColor(buysellColor);

                        textViewObj = (TextView) viewObj.findViewById(R.id.transFilltbl_buyorder);
                        // The quantity goes into exactly one of the two columns and the other is
                        // cleared, so a recycled row keeps no old value.
                        textViewObj.setText(isBuy ? orderString : "");

                        textViewObj = (TextView) viewObj.findViewById(R.id.transFilltbl_sellorder);
                        textViewObj.setText(!isBuy ? orderString : "");
                    }
                }
            }
        }
        catch (Exception ex)
        {
            TDFutureLog.e("TimDebug", "FulfilledAdapter getView exception with position=" + position);
        }
        return viewObj;
    }

    /**
     * Builds a standalone row for one trade, with bgPos only picking the stripe. Unlike getView,
     * the date and time go to separate views, and isShowAll false hides the date while keeping its
     * space.
     */
    public View getView(FulfilledRequest.FulfilledEntry item, int bgPos, boolean isShowAll) {
        View viewObj = null;

        try {
            LayoutInflater inflatObj = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewObj = inflatObj.inflate(this.resourceID, null);

            viewObj.setBackgroundResource(_listLayout[bgPos % 2]);

            if (item != null) {
                boolean isBuy = (item.netOrder.indexOf("-") != 0); // Check net positive or nagative
                int buysellColor = StringTools.GetBuySellColor(mContext, isBuy);
                String orderString;
                if (item.bQty.length() > 0) {
                    orderString = item.bQty;
                    isBuy = true;
                } else {
                    orderString = "-" + item.sQty;
                    isBuy = false;
                }
                orderString += " @" + item.tradedPrice;
                // This format has no year, so splitting on the single space gives the date at
                // index 0 and the time at index 1.
                String tmpDate = StringTools.ServerTimeToTime(item.tradeDateFormated + " " + item.tradeTimeFormated, "MM-dd HH:mm:ss");

                if (tmpDate == null) {
                    tmpDate = "";
                }
                // Init Data and show in other view
                TextView textViewObj = (TextView) viewObj.findViewById(R.id.transFilltbl_datetime);

                // If tmpDate is empty the split yields one element, so reading index 1 throws and
                // the catch logs it and returns the row filled only so far.
                String[] dateStringArr = tmpDate.split(" ");
                if (isShowAll) {
                    textViewObj.setTextColor(buysellColor);
                    textViewObj.setText(dateStringArr[0]);
                } else {
                    // hide date header
                    textViewObj.setVisibility(View.INVISIBLE);
                }

                textViewObj = (TextView) viewObj.findViewById(R.id.transFilltbl_datetimetime);
                textViewObj.setText(dateStringArr[1]);
                textViewObj.setTextColor(buysellColor);

                textViewObj = (TextView) viewObj.findViewById(R.id.transFilltbl_buyorder);
                textViewObj.setText(isBuy ? orderString : "");

                textViewObj = (TextView) viewObj.findViewById(R.id.transFilltbl_sellorder);
                textViewObj.setText(!isBuy ? orderString : "");
            }
        } catch (Exception ex) {
            TDFutureLog.e("TimDebug", "FulfilledAdapter getView exception with bgPos=" + bgPos);
        }

        return viewObj;
    }

    /**
     * Header row for a group: shows the product name, three spaces and the code, reveals the
     * product-code section and hides the trade content.
     */
    public View getViewProductCode(String productCode) {
        View viewObj = null;

        try {
            LayoutInflater inflatObj = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewObj = inflatObj.inflate(this.resourceID, null);
            TextView textViewObj = (TextView) viewObj.findViewById(R.id.transFilltbl_productcode);
            textViewObj.setText(TDFutureApplication.GetGlobalFutureDataStore().GetProductName(mContext, productCode) + "   " + productCode);
            LinearLayout layoutObj = (LinearLayout) viewObj.findViewById(R.id.transFilltbl_layout_productcode);
            layoutObj.setVisibility(View.VISIBLE);
            layoutObj = (LinearLayout) viewObj.findViewById(R.id.transFilltbl_layout_content);
            layoutObj.setVisibility(View.GONE);
        } catch (Exception ex) {
            TDFutureLog.e("TimDebug", "FulfilledAdapter getViewByProductCode exception with productCode=" + productCode);
        }

        return viewObj;
    }

    /**
     * Subtotal row: each string is shown fully underlined in its own view, the subtotal section is
     * revealed and the trade content is hidden.
     */
    public View getViewSubTotal(String buyOrder, String sellOrder, int diff) {
        View viewObj = null;
        try {
            LayoutInflater inflatObj = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewObj = inflatObj.inflate(this.resourceID, null);

            TextView textViewObj = (TextView) viewObj.findViewById(R.id.transFilltbl_subtotalBuy);
            SpannableString contentUnderline = new SpannableString(buyOrder);
            contentUnderline.setSpan(new UnderlineSpan(), 0, contentUnderline.length(), 0);
            textViewObj.setText(contentUnderline);

            textViewObj = (TextView) viewObj.findViewById(R.id.transFilltbl_subtotalSell);
            contentUnderline = new SpannableString(sellOrder);
            contentUnderline.setSpan(new UnderlineSpan(), 0, contentUnderline.length(), 0);
            textViewObj.setText(contentUnderline);

            LinearLayout layoutObj = (LinearLayout) viewObj.findViewById(R.id.transFilltbl_layout_subtotal);
            layoutObj.setVisibility(View.VISIBLE);

            layoutObj = (LinearLayout) viewObj.findViewById(R.id.transFilltbl_layout_content);
            layoutObj.setVisibility(View.GONE);
        } catch (Exception ex) {
            TDFutureLog.e("TimDebug", "FulfilledAdapter getViewByProductCode exception with buyOrder=" + buyOrder + " sellOrder=" + sellOrder);
        }

        return viewObj;
    }

}
