/*
 * Fills order-book list rows from order entries, in a detailed or compact arrangement chosen by
 * the isLarge flag. Each row carries edit and delete buttons whose clicks go to the Context, which
 * must implement View.OnClickListener. The row position is stored in each button's tag. Buttons
 * are enabled only for products the global data store knows, and editing also needs a raw
 * condition type of 0 or 1. Any exception inside getView is logged and the view as filled so far
 * is returned.
 */
package cc.quarovo.tdfutures.ViewController;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.quarovo.tdfutures.Common.OrderBookOptions;
import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.OrderBookRequest;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.Tools.StringTools;

import java.util.List;

public class OrderBookAdapter extends ArrayAdapter<OrderBookRequest.OrderBookEntry>
{
	private int resourceID;
	private boolean isLargeListItem;
	private Context myContext;
	private int[] _listLayout = { R.drawable.at_trans_list_even, R.drawable.at_trans_list_odd };
	/**
	 * Original status text size in pixels, captured from the first status view filled; -1 means
	 * not yet captured.
	 */
	private float statusTextSizePx = -1;

	public OrderBookAdapter(Context context, int textViewResourceId, Boolean isLarge, List<OrderBookRequest.OrderBookEntry> objects)
	{
		super(context, textViewResourceId, objects);
		this.resourceID = textViewResourceId;
		this.myContext = context;
		this.isLargeListItem = isLarge;
	}

	public int getBackgroundResource(int position)
	{
		return _listLayout[position % 2];
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		String tmpDate = "";

		View viewObj = convertView;
		try{
			if ( getCount() > position) {
				if (viewObj == null) {
					LayoutInflater inflatObj = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					viewObj = inflatObj.inflate(this.resourceID, null);

					//Init edit and delete button listeners
					ImageButton imgBtnObj = (ImageButton) viewObj.findViewById(R.id.obEditBtn);
					// The cast throws if the Context does not implement View.OnClickListener; the
					// outer catch then logs it and the row stays unfilled.
					imgBtnObj.setOnClickListener((View.OnClickListener) myContext);
					// Non-focusable buttons let the ListView row itself still receive item clicks.
					imgBtnObj.setFocusable(false);
					imgBtnObj.setFocusableInTouchMode(false);

					imgBtnObj = (ImageButton) viewObj.findViewById(R.id.obDeleteBtn);
					imgBtnObj.setOnClickListener((View.OnClickListener) myContext);
					imgBtnObj.setFocusable(false);
					imgBtnObj.setFocusableInTouchMode(false);
				}

				OrderBookRequest.OrderBookEntry item;
				try
				{
					item = getItem(position);
				}
				catch (Exception e)
				{	// position is over listview's maximum, then return
					TDFutureLog.w("TimDebug","OrderBookAdapter getItem exception with position=" + position);
					return viewObj;
				}

				viewObj.setBackgroundResource(_listLayout[position % 2]);

				if (item != null)
				{
					// Only an exact "B" counts as buy; any other value is shown as sell.
					boolean isBuy = item.buySell.equals("B");
					// Master BG color
					int buysellColor = StringTools.GetBuySellColor(myContext,isBuy);

					// Net order
					TextView textViewObj = (TextView) viewObj.findViewById(R.id.transOBtbl_netorder);
                    String netOrderString = item.netOrder;
                    // E.g. "5@100 (*)" becomes "5 @100".
                    netOrderString = netOrderString.replace("@", " @").replace(" (*)", "");
					textViewObj.setText(netOrderString);
					if (!isLargeListItem) {
						textViewObj.setTextColor(buysellColor);
					}
					else
					{
						textViewObj.setTextColor(Color.BLACK);

						// buy/sell text and color
						textViewObj = (TextView) viewObj.findViewById(R.id.transOBtbl_buysell);
						textViewObj.setText(StringTools.GetBuySellString(myContext, isBuy));
						textViewObj.setTextColor(Color.BLACK);

						textViewObj = (TextView) viewObj.findViewById(R.id.transOBtbl_productcode);
						textViewObj.setText(item.prodCode);

						View layoutObj = (View) viewObj.findViewById(R.id.transOBtbl_backlayout);
						layoutObj.setBackgroundColor(buysellColor);
					}

					boolean btnEnabled = TDFutureApplication.GetGlobalFutureDataStore().IsProductExist(item.prodCode);
					//edit button
					ImageButton imgBtnObj = (ImageButton) viewObj.findViewById(R.id.obEditBtn);
					// The tag holds the row position as a string so a click can be traced to its
					// row; it is reset on every bind because rows are recycled.
					imgBtnObj.setTag("" + position);
					if (btnEnabled)
                    {
                        // Edit needs both a known product and a raw condition type of "0" or "1";
                        // delete below needs only the known product.
                        if (item.rawCondType.equals("0") || item.rawCondType.equals("1"))
                        {
                            imgBtnObj.setEnabled(btnEnabled);
                        }
                        else
                            imgBtnObj.setEnabled(false);
                    }
                    else
                        imgBtnObj.setEnabled(btnEnabled);

					//delete button
					imgBtnObj = (ImageButton) viewObj.findViewById(R.id.obDeleteBtn);
					imgBtnObj.setTag("" + position);
					imgBtnObj.setEnabled(btnEnabled);

					// Show Order no.
					textViewObj = (TextView) viewObj.findViewById(R.id.transOBtbl_orderno);
					textViewObj.setText("#" + item.accOrderNumber);

					// show T+1 icon
					TextView textViewTplus1 = (TextView) viewObj.findViewById(R.id.t_plus_1);
					textViewTplus1.setVisibility(OrderBookOptions.isTPlus1(item.options)?View.VISIBLE:View.GONE);
					if (OrderBookOptions.isTPlus1(item.options)){
						textViewObj.setBackgroundColor(StringTools.GetTPlus1BackColor(myContext));
						textViewObj.setTextColor(StringTools.GetTPlus1ForeColor(myContext));
					}else{
						textViewObj.setBackgroundColor(Color.TRANSPARENT);
						textViewObj.setTextColor(Color.LTGRAY);
					}

					String serverTime = StringTools.ServerTimeToTime(item.GetTime(), "yy-MM-dd HH:mm:ss");
					if (serverTime != null)
					{
						// Doubling the single space lets the compact branch split the date from
						// the time on two spaces.
						tmpDate = serverTime.replace(" ","  ");
					}
					// Date
					textViewObj = (TextView) viewObj.findViewById(R.id.transOBtbl_datetime);
					if (isLargeListItem) {
						textViewObj.setText(tmpDate);

						// Status
						textViewObj = (TextView) viewObj.findViewById(R.id.transOBtbl_status);
						textViewObj.setText(item.statusString);
						// Cached once before any resize, so a recycled row that was shrunk to 12
						// sp can be restored to the layout's own size in pixels.
						if (statusTextSizePx < 0)
							statusTextSizePx = textViewObj.getTextSize();
						// Status text longer than five characters is shrunk to 12 sp.
						if (textViewObj.getText().length()>5)
							textViewObj.setTextSize(12);
						else
							textViewObj.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusTextSizePx);

						textViewObj = (TextView) viewObj.findViewById(R.id.transOBtbl_datetime2);
						String nameTextString = TDFutureApplication.GetGlobalFutureDataStore().GetProductName(myContext, item.prodCode);
						textViewObj.setText(nameTextString);
						if (nameTextString.length() > 6 && TDFutureAppInfo.IsChinese())
							textViewObj.setTextSize(14);
						else
							textViewObj.setTextSize(18);
					}
					else {
						// Drops the two-digit year and its dash, so yy-MM-dd  HH:mm:ss splits into
						// MM-dd and HH:mm:ss. An empty tmpDate gives one element, and reading
						// index 1 then throws into the catch.
						if (tmpDate.length()>0)
							tmpDate = tmpDate.substring(3);
						String[] dateStringArr = tmpDate.split("  ");
						textViewObj.setText(dateStringArr[0]);

						textViewObj = (TextView) viewObj.findViewById(R.id.transOBtbl_datetimetime);
						textViewObj.setText(dateStringArr[1]);
					}

					textViewObj = (TextView) viewObj.findViewById(R.id.transOBtbl_condition);
					// The condition view is shown only for a non-empty condType and hidden
					// otherwise, so recycled rows keep no old condition.
					if (item.condType != null && item.condType.length()>0)
                    {
						textViewObj.setText(item.condType);
						if (isLargeListItem) {
							textViewObj.setTextColor(Color.BLACK);
						} else {
							textViewObj.setTextColor(buysellColor);
						}
						textViewObj.setVisibility(View.VISIBLE);
					}
					else
						textViewObj.setVisibility(View.GONE);
				}
			}
		}
		catch (Exception ex)
		{
            ex.printStackTrace();
			TDFutureLog.w("TimDebug","OrderBookAdapter getView exception with position=" + position + " Exception: " + ex.toString() );
		}
		return viewObj;
	}

}
