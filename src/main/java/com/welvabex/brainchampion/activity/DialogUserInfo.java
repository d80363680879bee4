/*
 * Shows a dialog with nickname and birth-year fields plus OK and Cancel buttons. OK closes the
 * dialog only once Helper.isValidNickname accepts the nickname; otherwise it shows a toast and
 * stays open. Both buttons report through the listener, after which the caller reads the values
 * with getNickname and getBirthYear. setOnButtonClickListener must be called before either button
 * is pressed.
 */
package com.welvabex.brainchampion.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvabex.brainchampion.App;
import com.welvabex.brainchampion.R;
import com.welvabex.lib.Helper;

/**OK / Cancel dialog asking for user nickname and birth year.**/
public class DialogUserInfo extends Dialog implements android.view.View.OnClickListener {

	private TextView title;
	private Button buttonOK, buttonCancel;
	private EditText nickname;
	private EditText birthYear;
    
    public void setOnButtonClickListener(OnButtonClickListener l) {
        listener = l;
    }
    public interface OnButtonClickListener {
        public void OnButtonClick(boolean isYes);
    }
    private OnButtonClickListener listener;
    // ---------------------------------------------
    
	public DialogUserInfo(Context context) {
		super(context, R.style.MyDialog);
		// The content view must be set before buildView looks up its controls.
		setContentView(R.layout.dialog_user_info);
		buildView();
	}
	/**Get dialog controls, set up visual properties, bind default event handler.**/
	private void buildView() {
		// declare fonts used later
		Typeface typeLight = Typeface.createFromAsset(App.getContext().getAssets(),App.DEFAULT_FONT_LIGHT);
		Typeface typefaceBold = Typeface.createFromAsset(App.getContext().getAssets(),App.DEFAULT_FONT_BOLD);
		// button 1
		buttonOK =  (Button)findViewById(R.id.ButtonOK);
		buttonOK.setOnClickListener(this);
		buttonOK.setTypeface(typefaceBold);
		// button 2
		buttonCancel = (Button)findViewById(R.id.ButtonCancel);
		buttonCancel.setOnClickListener(this);
		buttonCancel.setTypeface(typefaceBold);
		// title
		title = (TextView)findViewById(R.id.DialogTitleUserInfo);
		title.setTypeface(typeLight);
		// establish nickname EditText
		nickname = (EditText)findViewById(R.id.EditTextNickname);
		nickname.setTypeface(typeLight);
		
		// establish birth year EditText
		birthYear = (EditText)findViewById(R.id.EditTextBirthYear);
		birthYear.setTypeface(typeLight);
		
	}
    
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ButtonOK) {
			// An invalid nickname leaves the dialog open with a toast and never calls the
			// listener, so the user can correct the text.
			if (!Helper.isValidNickname(nickname.getText().toString())) {
				 Toast.makeText(App.getContext(), App.getContext().getString(R.string.msg_min_nickname_length), Toast.LENGTH_LONG).show();
			}
			else {
				listener.OnButtonClick(true);
				dismiss();
			}
		}
		else if (v.getId() == R.id.ButtonCancel) {
			// Cancel skips nickname validation entirely.
			listener.OnButtonClick(false);
			dismiss();
		}
	}
	
	public String getNickname() {
		return nickname.getText().toString();
	}

	public int getBirthYear() {
		// An empty field gives 0, matching SessionManager's default birth year. Any other text
		// goes to Integer.parseInt, so "42" gives 42, while non-digit text or a value beyond int
		// range throws NumberFormatException.
		return (birthYear.getText().toString().matches("")) ? 0:Integer.parseInt(birthYear.getText().toString());
	}
}
