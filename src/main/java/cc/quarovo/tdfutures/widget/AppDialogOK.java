/*
 * Shows a message with a single button and tells the caller when it is pressed or the dialog is
 * cancelled. Set the content and button text before show, which stores the IAppDialogOK handle and
 * enforces a minimum size of 80% by 50% of the screen. The button dismisses the dialog and calls
 * OnOK_Click; a framework cancel dismisses it and calls OnDialogCancel.
 */
package cc.quarovo.tdfutures.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cc.quarovo.tdfutures.R;

public class AppDialogOK extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener{
	
	public interface IAppDialogOK {
		void OnOK_Click(DialogInterface di);
		void OnDialogCancel(DialogInterface di);
	}
	
	private              View                topLevelView;
	private              int                 fixedWidth; 
	private              int                 fixedHeight;
	private              IAppDialogOK        interfaceHandle;
			
	public AppDialogOK(Context iContext) {
		this(iContext, R.style.TradeDialog_Style);
	}
	
	public AppDialogOK(Context iContext, int style) {
		super(iContext, style);
		
		setContentView(R.layout.app_dialog_ok);
		
		SetClickableObject();
				
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// Top level layout for the dialog
		topLevelView = findViewById(R.id.app_dialog_ok_top_layout);

		// For example, a 720 x 1280 screen gives a minimum of 576 x 640 pixels.
		fixedWidth  = (int)(0.8 * display.getWidth());
		fixedHeight = (int)(0.5 * display.getHeight());
	}
	
	protected void SetClickableObject() {
		// Sets up the event handlers
		Button clickableObj;
		
		clickableObj = (Button)findViewById(R.id.app_dialog_ok_OKButton); {
			clickableObj.setOnClickListener(this);
		}		
		
		this.setOnCancelListener(this);
	} // SetClickableObject
	
	public void SetButtonText(int iStringId) {
		TextView tvOK = (TextView)findViewById(R.id.app_dialog_ok_OKButton);
		tvOK.setText(iStringId);
	} // SetButtonText
	
	public void SetButtonText(String iOKText) {
		TextView tvOK = (TextView)findViewById(R.id.app_dialog_ok_OKButton);
		tvOK.setText(iOKText);
	}
	public void SetTextContent(String iContent) {
		TextView contentTV  = (TextView)findViewById(R.id.app_dialog_ok_Content);
	
		// A null message shows as empty, and each two-character sequence of a backslash followed
		// by n becomes a real line break.
		contentTV.setText(iContent == null? "": iContent.replace("\\n", "\n"));
	} // SetTextContent
		
	public void SetTextContent(int iStringId) {
		Resources res = getContext().getResources();
		
		// Resolves the resource id to its string so it goes through the same null and line-break
		// handling.
		String tmpString = res.getString(iStringId);
		SetTextContent(tmpString);
	} // SetTextContent
	
	/**
	 * The handle may be null; the dialog then just closes with no callback.
	 */
	public void show(IAppDialogOK iInterfaceHandle, boolean iCancelable) {
		interfaceHandle = iInterfaceHandle;
		
		setCancelable(iCancelable);
		showWithMinWidthHeight();
	} // May set the interface Handle
	
	public void showWithMinWidthHeight() {
		topLevelView.setMinimumWidth (fixedWidth);
		topLevelView.setMinimumHeight(fixedHeight);
		
		show();
	}
	
	@Override
	public void onClick(View iViewObj) {
		int objID = iViewObj.getId();
		
		switch (objID) {
			// Only the OK button is registered, so this is the single case.
			case R.id.app_dialog_ok_OKButton: {
				dismiss();
				if (interfaceHandle != null)
					interfaceHandle.OnOK_Click(this);
				
				break;
			} // OK button				
		} // Switch
	} // onClick
	
	// OnCancelListener
	public void onCancel(DialogInterface iDialog) {
		// Dismisses before notifying, the same order as the OK path.
		iDialog.dismiss();
		if (interfaceHandle != null)
			interfaceHandle.OnDialogCancel(iDialog);
	}
	
} // class AppDialogOK
