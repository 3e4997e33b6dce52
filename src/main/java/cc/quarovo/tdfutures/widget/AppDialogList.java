/*
 * Shows a list of product rows in a dialog and reports the one the user picks. SetInputText fills
 * the table with one tagged row per code. listClickListener tracks a single selection in
 * selectedProduct and lastSelectedView. The choice reaches the caller through the IAppDialogList
 * handle given to show, either from the OK button or straight from the row tap when confirmation
 * is off. Cancel, the back button and a framework cancel each dismiss the dialog before calling
 * their own callback.
 */
package cc.quarovo.tdfutures.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.TDFutureApplication;

import java.util.List;

public class AppDialogList extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener{
	
	public interface IAppDialogList {
		void OnOK_Click(DialogInterface di, String iStringValue);
		void OnCancel_Click(DialogInterface di);
		void OnDialogCancel(DialogInterface di);
	}
	
	/**
	 * When true, a row tap only marks the row and OK must confirm it; SetOkCancelEnabled(false)
	 * turns this off.
	 */
	private              boolean             isNeedConfirm    = true;
	private              View                topLevelView;
	private              int                 fixedWidth; 
	private              int                 fixedHeight;
	private              TableLayout         theTableLayout;
	/**
	 * Tag of the selected row, or null when nothing is selected; OK passes this null on if it is
	 * pressed with no selection.
	 */
	private              String              selectedProduct  = null;
	private              View                lastSelectedView = null;
	private              IAppDialogList      interfaceHandle;

	/**
	 * All rows share this listener. A row's tag is the product code set in SetInputText, and a
	 * view without a tag is ignored.
	 */
	private View.OnClickListener listClickListener = new View.OnClickListener() { 	
		public void onClick(View iViewObj) {
			String markID = (String)iViewObj.getTag();
			if (markID == null)
				return;
			
			if (selectedProduct == null) {
				selectedProduct = markID;

				if (lastSelectedView != null) 
					lastSelectedView.setSelected(false);
				lastSelectedView = iViewObj;
				lastSelectedView.setSelected(true);
				
				// With confirmation off, the first tap ends the dialog at once through
				// actionConfirmed.
				if (isNeedConfirm==false)
					actionConfirmed();
			} // if selectProduct == null
			else {
				// Any click while a row is selected clears the selection rather than moving it,
				// whether on the same row or another, so picking a different row takes two taps.
				selectedProduct = null;
				if (lastSelectedView != null) {
					lastSelectedView.setSelected(false);
					lastSelectedView = null;
				}
			}
		} // onClick
	}; // List View	
			
	public AppDialogList(Context iContext, int style) {
		super(iContext, style);
		
		setContentView(R.layout.app_dialog_list);
		
		SetClickableObject();
				
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// Top level layout for the dialog
		topLevelView = findViewById(R.id.app_dialog_radio_top_layout);

		// The minimum size is a fraction of the screen: on a 1080 x 1920 display the dialog is
		// held to at least 864 x 960 pixels, applied in showWithMinWidthHeight.
		fixedWidth  = (int)(0.8 * display.getWidth());
		fixedHeight = (int)(0.5 * display.getHeight());
						
		theTableLayout = (TableLayout)findViewById(R.id.app_dialog_list_table);
	}
	public AppDialogList(Context iContext) {
		this(iContext, R.style.TradeDialog_Style);
	}
	
	protected void SetClickableObject() {
		// Sets up the event handlers
		View clickableObj = findViewById(R.id.dialog_BackBut); {
			clickableObj.setOnClickListener(this);
		}
		
		clickableObj = findViewById(R.id.app_dialog_okcancel_OKButton); {
			clickableObj.setOnClickListener(this);
		}
		
		clickableObj = findViewById(R.id.app_dialog_okcancel_CancelButton); {
			clickableObj.setOnClickListener(this);
		}
		
		this.setOnCancelListener(this);
	}
	
	public void SetTitleText(int iStringId) {
		TextView titleTV = (TextView)findViewById(R.id.dialog_radioTitle);
		titleTV.setText(iStringId);
	}

	public void SetNeedConfirm(boolean isNeedFirm) {
		isNeedConfirm = isNeedFirm;
	}
	
	/**
	 * Shows either the OK/Cancel pair or the single back button. Hiding OK also turns confirmation
	 * off, so a row tap then confirms on its own.
	 */
	public void SetOkCancelEnabled(boolean okCancelEnabled) {
		if (okCancelEnabled) {
			findViewById(R.id.dialog_OkCancel).setVisibility(View.VISIBLE);
			findViewById(R.id.dialog_BackBut).setVisibility(View.INVISIBLE);
		} else {
			SetNeedConfirm(false);
			
			findViewById(R.id.dialog_OkCancel).setVisibility(View.GONE);
			findViewById(R.id.dialog_BackBut).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rebuilds the table from scratch. iEnabled is read at the same index as iInputText, so it
	 * needs at least as many entries when the row layout has the enabled icon.
	 */
	public void SetInputText(List<String> iInputText, List<Boolean> iEnabled) {
		int[] panelResID = {
				R.drawable.at_buysellindexlist_evenbut,
				R.drawable.at_buysellindexlist_oddbut,
		};
		
		int   itemID = 0;
				
		theTableLayout.removeAllViews();
		
		int noOfItem = iInputText.size();
		for ( ; itemID < noOfItem ; ++itemID) {
			View newViewObj = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.app_dialog_alert_prodsel_listitem, null);
			
			String      markID = iInputText.get(itemID);
			TextView textViewObj;
			
			View rowLayoutObj = newViewObj.findViewById(R.id.app_dialog_alert_listitemLayout);
			// Rows alternate backgrounds: index 0 gets the even drawable, 1 the odd, and 2 the
			// even again.
			rowLayoutObj.setBackgroundResource(panelResID[itemID%2]);
			
			newViewObj.setTag(markID);

			ImageView enabledView = (ImageView)newViewObj.findViewById(R.id.app_dialog_alert_enabled);
			if (enabledView != null) {
				enabledView.setImageResource(iEnabled.get(itemID) ? 
						R.drawable.img_alert_enabled :
						R.drawable.img_alert_disabled);
			}
				
			// Show mark ID
			textViewObj = (TextView)newViewObj.findViewById(R.id.app_dialog_alert_prodsel_Product);
			if (textViewObj != null)
				textViewObj.setText(markID);
				
			// Product name
			textViewObj = (TextView)newViewObj.findViewById(R.id.app_dialog_alert_prodsel_Name);
			if (textViewObj != null)
				textViewObj.setText(TDFutureApplication.GetGlobalFutureDataStore().NameMapGet(markID, true));

			// Associated handler
			newViewObj.setOnClickListener(listClickListener);
			
			theTableLayout.addView(newViewObj);
		} // for itemID
	} // SetInputText
	/**
	 * Set the handle here, before showing, because every later callback goes through it; with a
	 * null handle the dialog closes with no callback.
	 */
	public void show(IAppDialogList iInterfaceHandle, boolean iCancelable) {
		interfaceHandle = iInterfaceHandle;
		setCancelable(iCancelable);
		showWithMinWidthHeight();
	}
	public void showWithMinWidthHeight() {
		topLevelView.setMinimumWidth (fixedWidth);
		topLevelView.setMinimumHeight(fixedHeight);
		
		show();
	}
	private void actionConfirmed() {
		dismiss();
		if (interfaceHandle != null)
			interfaceHandle.OnOK_Click(this, selectedProduct);
	}
	@Override
	public void onClick(View iViewObj) {
		int objID = iViewObj.getId();
		
		switch (objID) {
			case R.id.app_dialog_okcancel_OKButton: {
				actionConfirmed();
				break;
			} // OK button				
			case R.id.app_dialog_okcancel_CancelButton: {
				dismiss();
				if (interfaceHandle != null)
					interfaceHandle.OnCancel_Click(this);
				break;
			}// Cancel Button
			case R.id.dialog_BackBut: {
				// The back button takes the same path as a framework cancel, so the caller gets
				// OnDialogCancel rather than OnCancel_Click.
				onCancel(this);
				break;
				} // Back button
		} // switch
	} // onClick
	
	// OnCancelListener
	public void onCancel(DialogInterface iDialog) {
		// Reached both from a framework cancel and from the back button above.
		iDialog.dismiss();
		if (interfaceHandle != null)
			interfaceHandle.OnDialogCancel(iDialog);
	}
} // class AppDialogList
