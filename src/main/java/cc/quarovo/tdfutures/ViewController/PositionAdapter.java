/*
 * Fills position list rows from position entries. Each row's five text views are cached in a
 * ViewHolder stored as the view's tag, so recycled rows skip the lookups. Colours come from the
 * leading sign of the net and P&L strings, and the product name comes from the global data store.
 * Exceptions are logged and the current view is returned.
 */
package cc.quarovo.tdfutures.ViewController;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.Services.PositionRequest;
import cc.quarovo.tdfutures.TDFutureApplication;
import cc.quarovo.tdfutures.Tools.StringTools;

import java.util.List;

public class PositionAdapter extends ArrayAdapter<PositionRequest.PositionEntry>
{
	private int resourceID;
	private Context mContext;

	private int[] _listLayout = { R.drawable.at_trans_list_even, R.drawable.at_trans_list_odd };

	public PositionAdapter(Context context, int textViewResourceId, List<PositionRequest.PositionEntry> objects)
	{
		super(context, textViewResourceId, objects);
		this.resourceID = textViewResourceId;
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View viewObj = convertView;
		// Check listView position
	    try
		{
			if (getCount() > position)
			{
				// A recycled view must have been inflated by this adapter, since its tag is cast
				// straight to ViewHolder.
				ViewHolder holder = null;

				if (viewObj == null)
				{
					LayoutInflater inflatObj = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					viewObj = (View) inflatObj.inflate(this.resourceID, null);
					holder = new ViewHolder(viewObj);
					viewObj.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) viewObj.getTag();
				}

				PositionRequest.PositionEntry item;
				try
				{
					item = getItem(position);
				}
				catch (Exception e)
				{	// position is over listview's maximum, then return
					TDFutureLog.w("TimDebug","PositionAdapter getItem exception with position=" + position);
					return viewObj;
				}

				viewObj.setBackgroundResource(_listLayout[position % 2]);
				if (item != null)
				{
					// A net string starting with '-' gets the sell colour; the P&L colour uses the
					// same leading '-' test on pnl.
					boolean isBuy = (item.net.indexOf("-") != 0);  // Check net positive or nagative
					int buysellColor = StringTools.GetBuySellColor( mContext, isBuy);
					int profitLossColor = StringTools.GetProfitLossColor( mContext,  (item.pnl.indexOf("-") != 0) );

					holder.prductCodeTV.setText(item.prodCode );
					String netOrderString = item.net;
					// Only adds a space before '@'; e.g. "2@100" becomes "2 @100".
					netOrderString = netOrderString.replace("@", " @");
					holder.netorderTV.setText( netOrderString );
					holder.netorderTV.setTextColor(Color.BLACK);

					holder.netorderTV.setBackgroundColor(buysellColor);
					holder.marketPriceTV.setText( item.mktPrice );

					String nameTextString = TDFutureApplication.GetGlobalFutureDataStore().GetProductName(mContext, item.prodCode);
					holder.productNameTV.setText(nameTextString);
					// Long Chinese names use 14 sp and others use 18 sp; both branches set a size
					// because holders are reused across positions.
					if (nameTextString.length() > 6 && TDFutureAppInfo.IsChinese() )
						holder.productNameTV.setTextSize(14);
					else
						holder.productNameTV.setTextSize(18);

					holder.pnlTV.setText(  StringTools.FormatDollarString(item.pnl));
					holder.pnlTV.setTextColor(profitLossColor);
				}
			}
		}
		catch (Exception ex)
		{
			TDFutureLog.w("TimDebug","PositionAdapter getView exception with position=" + position);
		}
		return viewObj;
	}

	/**
	 * Holds one row's text views, looked up once when the row is inflated and reused on every
	 * later bind of that view.
	 */
	private class ViewHolder
	{
		public TextView prductCodeTV;
		public TextView netorderTV;       
		public TextView marketPriceTV;
		public TextView productNameTV;
		public TextView pnlTV;

	    public ViewHolder(View base)
	    {
	        this.prductCodeTV = (TextView) base.findViewById(R.id.transPostbl_productcode);
	        this.netorderTV = (TextView) base.findViewById(R.id.transPostbl_netorder);
	        this.marketPriceTV = (TextView) base.findViewById(R.id.transPostbl_mktprice);
	        this.productNameTV = (TextView) base.findViewById(R.id.transPostbl_datetime2);
	        this.pnlTV = (TextView) base.findViewById(R.id.transPostbl_pnl);
	    }
	}
}
