/*
 * A single-choice dialog that shows up to ten options in a fixed set of RadioButtons from its
 * layout. SetInputText fills and preselects the buttons, and show stores the handler and applies a
 * minimum size of 80% of the display width and 50% of its height. Confirming reports the chosen
 * index through IAppDialogRadio.OnOK_Click, but only when it differs from the preselected index;
 * with confirmation turned off, checking a button confirms at once.
 */
package cc.quarovo.tdfutures.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.quarovo.tdfutures.R;

import java.util.ArrayList;
import java.util.List;

public class AppDialogRadio extends Dialog implements View.OnClickListener,
		DialogInterface.OnCancelListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * The radio group's children 0 to 9 are read by index, so the layout must hold at least this
	 * many RadioButtons.
	 */
	private static final int maxElement = 10;
	private int fixedWidth;
	private int fixedHeight;

	private View topLevelView;
	private IAppDialogRadio interfaceHandle;
	private RadioGroup radioGroup;
	/**
	 * Maps each option index to the id of the RadioButton showing it.
	 */
	private List<Integer>radioButtonIDList; 
	private int numOfRadio=0;
	/**
	 * The index given to SetInputText; confirming reports only a different index.
	 */
	private int oldSelectedIndex=-1;
	private boolean isNeedConfirm = true;

	public AppDialogRadio(Context iContext) {
		this(iContext, R.style.TradeDialog_Style);
	}

	public AppDialogRadio(Context iContext, int iTheme) {
		super(iContext, iTheme);

		this.setContentView(R.layout.app_dialog_radio);
		this.SetClickableObject();

		Display d = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		topLevelView = (View)findViewById(R.id.app_dialog_radio_top_layout);
		radioGroup = (RadioGroup) this.findViewById(R.id.dialog_radiogroup);
		radioGroup.setOnCheckedChangeListener(this);
		radioButtonIDList = new ArrayList<Integer>();

		fixedWidth = (int)(d.getWidth()*0.8);
		fixedHeight = (int)(d.getHeight()*0.5);
	}

	protected void SetClickableObject() {
		findViewById(R.id.dialog_radioBackBut)
				.setOnClickListener(this);
		findViewById(R.id.dialog_radiogroup)
				.setOnClickListener(this);
		findViewById(R.id.app_dialog_okcancel_OKButton)
				.setOnClickListener(this);
		findViewById(R.id.app_dialog_okcancel_CancelButton)
				.setOnClickListener(this);
		this.setOnCancelListener(this);
	}

	public void SetTitleText(int iTitleStringID) {
		((TextView) this.findViewById(R.id.dialog_radioTitle))
				.setText(iTitleStringID);
	}

	public void SetTitleText(String iTitleText) {
		((TextView) this.findViewById(R.id.dialog_radioTitle))
				.setText(iTitleText);
	}

	public void SetNeedConfirm(boolean isNeedFirm) {
		isNeedConfirm = isNeedFirm;
	}

	/**
	 * Entries past ten are dropped. Children 0 to n-2 get the first entries, the rest up to child
	 * 8 are hidden, and child 9 always gets the last entry. E.g. three entries fill children 0, 1
	 * and 9, giving ids [id0, id1, id9]. An out-of-range selection falls back to 0; with no
	 * entries every button is hidden and none is checked.
	 */
	public void SetInputText(String[] iInputText, int iSelectedIndex) {
		RadioButton theButton;
		oldSelectedIndex = iSelectedIndex;
		radioButtonIDList.clear();
		numOfRadio = 0;
		if(iInputText != null){
			numOfRadio = iInputText.length;
			if(numOfRadio>maxElement){
				numOfRadio = maxElement;
			}
		}
		int i=0;
		for(;i<numOfRadio-1;i++){
			theButton = (RadioButton)radioGroup.getChildAt(i);
			theButton.setText(iInputText[i]);
			theButton.setVisibility(View.VISIBLE);
			radioButtonIDList.add(theButton.getId());
		}
		for(;i<(maxElement-1);i++){
			theButton = (RadioButton)radioGroup.getChildAt(i);
			theButton.setVisibility(View.GONE);
		}
		// The last radio button always holds the last entry
		theButton = (RadioButton)radioGroup.getChildAt(i);
		if(numOfRadio>0){
			theButton.setText(iInputText[numOfRadio-1]);
			theButton.setVisibility(View.VISIBLE);
			radioButtonIDList.add(theButton.getId());
			
		}else{
			theButton.setVisibility(View.GONE);
		}
		if(numOfRadio>0){
			i=((iSelectedIndex>=0 && iSelectedIndex<numOfRadio) ?  iSelectedIndex: 0);
			// check() fires onCheckedChanged, so SetNeedConfirm(false) before this call would
			// confirm and close the dialog at once.
			radioGroup.check(radioButtonIDList.get(i));
		}
	}

	public void show(IAppDialogRadio iInterfaceHandle, boolean iCancelable) {
		interfaceHandle = iInterfaceHandle;
		this.setCancelable(iCancelable);

		showWithMinWidthHeight();
	}

	public void showWithMinWidthHeight() {
		topLevelView.setMinimumWidth(fixedWidth);
		topLevelView.setMinimumHeight(fixedHeight);
		
		show();
	}
	/**
	 * Returns -1 when no button is checked or the checked id is not in the list.
	 */
	private int getSelectedIndex(int iCheckedButtonID){
		int indexFound=radioButtonIDList.indexOf(iCheckedButtonID);
		return ((indexFound >= 0) && (indexFound < numOfRadio))?indexFound:-1;
	}
	/**
	 * Dismisses first, then reports only a changed index; e.g. preselected 2 with 2 still checked
	 * gives no callback.
	 */
	private void actionConfirmed(){
		this.dismiss();
		if (this.interfaceHandle != null) {
			int newIndex=getSelectedIndex(radioGroup
					.getCheckedRadioButtonId());
			if(newIndex!=oldSelectedIndex){
				this.interfaceHandle.OnOK_Click(this,newIndex);
			}
		}
	}
	@Override
	public void onClick(View iViewObj) {
		switch (iViewObj.getId()) {
		case R.id.app_dialog_okcancel_OKButton:
		// The back button confirms the current choice rather than cancelling.
		case R.id.dialog_radioBackBut:
			actionConfirmed();
			break;
		case R.id.app_dialog_okcancel_CancelButton:
			this.dismiss();
			if (this.interfaceHandle != null) {
				this.interfaceHandle.OnCancel_Click(this);
			}
			break;
		}
	}

	public interface IAppDialogRadio {
		void OnDialogCancel(DialogInterface iDialog);

		void OnOK_Click(DialogInterface iDialog, int iIndex);

		void OnCancel_Click(DialogInterface iDialog);
	}

	@Override
	public void onCancel(DialogInterface iDialog) {
		iDialog.dismiss();

		if (this.interfaceHandle != null) {
			this.interfaceHandle.OnDialogCancel(iDialog);
		}
	}

	/**
	 * With confirmation off, every change of the checked button confirms and closes the dialog.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (!isNeedConfirm) {
			actionConfirmed();
		}
		
	}
}
