/*
 * Builds a general confirmation dialog from a title and a message, with Yes and No buttons whose
 * text and visibility callers may change after construction. An empty title hides the header
 * container. Each button press reports true or false to the listener and then dismisses the
 * dialog, so a listener must be set before the dialog is shown.
 */
package com.welvabex.brainchampion.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvabex.brainchampion.App;
import com.welvabex.brainchampion.R;

/**Standard OK / Cancel dialog with possible title.**/
public class DialogYesNo extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Kept only for buildView, which runs inside the constructor.
	 */
	private String title, message;
	private TextView tvTitle, tvMessage;
	private Button buttonYes, buttonNo;
    
    public void setOnButtonClickListener(OnButtonClickListener l) {
        listener = l;
    }
    public interface OnButtonClickListener {
        public void OnButtonClick(boolean isYes);
    }
    private OnButtonClickListener listener;
    // ---------------------------------------------
    
	public DialogYesNo(Context context, String title, String message) {
		super(context, R.style.MyDialog);
		this.title = title;
		this.message = message;
		setContentView(R.layout.dialog_yes_no);
		buildView();
	}
	/**Get dialog controls, set up visual properties, bind default event handler.**/
	private void buildView() {
		// declare fonts used later
		Typeface typeLight = Typeface.createFromAsset(App.getContext().getAssets(),App.DEFAULT_FONT_LIGHT);
		Typeface typefaceBold = Typeface.createFromAsset(App.getContext().getAssets(),App.DEFAULT_FONT_BOLD);
		// container of the title
		final RelativeLayout titleContainer = (RelativeLayout)findViewById(R.id.DialogHeaderContainer);
		tvMessage = (TextView)findViewById(R.id.TextViewDialogMessage);
		tvMessage.setText(message);
		tvMessage.setTypeface(typeLight);
		tvTitle = (TextView)findViewById(R.id.DialogTitle);
		tvTitle.setTypeface(typeLight);
		tvTitle.setText(title);
		// The title must be non-null. An empty one hides the whole header, as the help and about
		// dialogs in BaseActivity do.
		if (title.isEmpty()) titleContainer.setVisibility(View.GONE);
		// button 1
		buttonYes =  (Button)findViewById(R.id.ButtonYes);
		buttonYes.setOnClickListener(this);
		buttonYes.setTypeface(typefaceBold);
		// button 2
		buttonNo = (Button)findViewById(R.id.ButtonNo);
		buttonNo.setOnClickListener(this);
		buttonNo.setTypeface(typefaceBold);
	}
    
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ButtonYes) {
			// The listener runs before dismiss, so it can still read the dialog; with no listener
			// set, this throws NullPointerException.
			listener.OnButtonClick(true);
			dismiss();
		}
		else if (v.getId() == R.id.ButtonNo) {
			listener.OnButtonClick(false);
			dismiss();
		}
	}

	/**
	 * Changes only the label; a click on this button is still reported as true.
	 */
	public void setButtonYesText(String buttonYes) {
		this.buttonYes.setText(buttonYes);
	}
	
	public void setButtonNoText(String buttonNo) {
		this.buttonNo.setText(buttonNo);
	}
	
	public void hideButtonYes() {
		// GONE also frees the button's space in the layout, unlike INVISIBLE.
		this.buttonYes.setVisibility(View.GONE);
	}
	public void hideButtonNo() {
		this.buttonNo.setVisibility(View.GONE);
	}
}
