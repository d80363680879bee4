/*
 * Shows the sign-in screen, or skips straight to the round list when the stored session is already
 * logged in. It offers three routes: a Facebook button whose fetched user becomes a new account, a
 * Google button, and an email and password form that either creates an account or logs in. The
 * form fields are checked locally before any request is made, and the email field is pre-filled
 * from the session or from the device's accounts. The Facebook lifecycle helper is built in
 * onCreate and then receives the state-saving and activity-result callbacks.
 */
package com.welvabex.brainchampion.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.welvabex.brainchampion.App;
import com.welvabex.brainchampion.R;
import com.welvabex.brainchampion.SessionManager;
import com.welvabex.brainchampion.model.UserProfile;
import com.welvabex.brainchampion.xml.XMLHandler;
import com.welvabex.lib.Helper;

import java.util.Arrays;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Facebook lifecycle helper; it is created only on the not-logged-in path of onCreate.
	 */
	private UiLifecycleHelper uiHelper;
	private SessionManager session;
	private LoginButton buttonLoginFB;
	private ImageButton buttonLoginGoogle;
	private Button buttonAccount;
	private EditText username;
	private EditText password;
	/**
	 * Time of the last accepted tap in onClick; taps within 500 ms of it are dropped.
	 */
	private long mLastClickTime = 0; //to prevent multiple startactivity clicks

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		session = new SessionManager(this);

		// A logged-in user never sees this layout; the view setup and Facebook helper below are
		// skipped entirely.
		if (session.isLoggedIn()) {
			Intent i = new Intent(getBaseContext(), MainActivity.class);
			// CLEAR_TOP with NEW_TASK, plus finish(), keeps the login screen out of the back
			// stack, so Back from the round list does not return here.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();				
		} else {
			setContentView(R.layout.activity_login);
			super.initActionBar();

			// statusCallback is a field initializer, so it is already assigned by the time
			// onCreate passes it here.
			this.uiHelper = new UiLifecycleHelper(this, statusCallback);
			this.uiHelper.onCreate(savedInstanceState);

			buildView();
			setDefaultEmail();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		// Lets the Facebook helper store its session state alongside the activity's own state.
		uiHelper.onSaveInstanceState(savedState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result so the Facebook login flow can finish after its own screen returns.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
	  super.onStart();
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	  GoogleAnalytics.getInstance(this).setDryRun(true);
	}


	@Override
	public void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}	
	
	
	private void buildView(){
		Typeface typefaceLite = Typeface.createFromAsset (getAssets(), App.DEFAULT_FONT_LIGHT);
		Typeface typefaceBold = Typeface.createFromAsset (getAssets(), App.DEFAULT_FONT_BOLD);
	
		TextView txtLoginInfo = (TextView) findViewById(R.id.TextLoginInfo);
		txtLoginInfo.setTypeface(typefaceLite);		
		TextView txtLoginWithSocial = (TextView) findViewById(R.id.TextLoginWithSocialAccount);
		txtLoginWithSocial.setTypeface(typefaceLite);		
		TextView txLoginAppAccount = (TextView) findViewById(R.id.TextLoginWithAppAccount);
		txLoginAppAccount.setTypeface(typefaceLite);		
		
		
		//Facebook login
		buttonLoginFB = (LoginButton) findViewById(R.id.ButtonLoginFacebook);
		// Only the email permission is requested, because the fetched email becomes the account
		// name below.
		buttonLoginFB.setReadPermissions(Arrays.asList("email"));
	    buttonLoginFB.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
	        @Override
	        public void onUserInfoFetched(GraphUser user) {
	            if (user != null) {
	            	Session session = Session.getActiveSession();
	                if (session != null) {
	                    XMLHandler xmlHandler = new XMLHandler(LoginActivity.this, true);
	                    // A Facebook sign-up passes a null password, and the profile is built from
	                    // the Graph user; a missing email property arrives as null.
	                    xmlHandler.createAccount((String)user.getProperty("email"), null, new UserProfile(user) );
	                }
	            }
	        }
	    });		

	    //Google login
		buttonLoginGoogle = (ImageButton) findViewById(R.id.ButtonLoginGoogle);
		buttonLoginGoogle.setOnClickListener(this);
		
		//Login with app account
		buttonAccount = (Button) findViewById(R.id.ButtonCreateAccount);
		buttonAccount.setOnClickListener(this);
		buttonAccount.setTypeface(typefaceBold);		
		// The field is reused, so after this line buttonAccount refers to the login button; both
		// buttons share the same listener.
		buttonAccount = (Button) findViewById(R.id.ButtonLogin);
		buttonAccount.setOnClickListener(this);
		buttonAccount.setTypeface(typefaceBold);				
		
		//Input fields
		username = (EditText) findViewById(R.id.EditTextUsername);
		username.setTypeface(typefaceLite);
		password = (EditText) findViewById(R.id.EditTextPassword);
		password.setTypeface(typefaceLite);
	}

	@Override
    public void onClick(View v) {
        // Debounce: taps at 1000 ms and 1300 ms let only the first through; the ignored tap does
        // not move mLastClickTime, so a tap at 1600 ms passes.
        if ((SystemClock.elapsedRealtime()-mLastClickTime) < 500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();		
	    switch (v.getId()) {
	        case R.id.ButtonLoginFacebook:
	        	break;
	        case R.id.ButtonLoginGoogle:
                	break;	
	        // Create-account and login share the same email and password checks; only the final
	        // request differs, chosen by the clicked view's id.
	        case R.id.ButtonCreateAccount:
	        case R.id.ButtonLogin:
	        	// The email format is checked first, so an input with a bad email and a short
	        	// password only shows the email message.
	        	if(!Helper.isValidEmail(username.getText().toString()))
                	Toast.makeText(this, getString(R.string.msg_invalid_email_format), Toast.LENGTH_LONG).show();    
	        	else if (!Helper.isValidPassword(password.getText().toString()))
                	Toast.makeText(this, getString(R.string.msg_min_password_length), Toast.LENGTH_LONG).show();                        	
	        	else{    	
                    	XMLHandler xmlHandler = new XMLHandler(this, true);
                	if(v.getId() == R.id.ButtonCreateAccount)
                    	xmlHandler.createAccount(username.getText().toString(), password.getText().toString(), null);
                	else
                    	xmlHandler.login(username.getText().toString(), password.getText().toString());
	        	}
	        	break;
	    }		
    }

	private void setDefaultEmail(){
        Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
        // A stored session username that looks like an email wins; otherwise a device account name
        // is used.
        if (emailPattern.matcher(session.getUsername()).matches())
        	username.setText(session.getUsername());
        else{
        	 Account[] accounts = AccountManager.get(this).getAccounts();
        	 // No break: when several device accounts look like emails, the last match in the
        	 // array is the one left in the field.
        	 for (Account account : accounts) {
        	    if (emailPattern.matcher(account.name).matches()) {
        	        username.setText(account.name);
        	    }
        	 }
        }			
	}
	
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Only logs the open and closed states; navigation after Facebook login comes from the
			// user-info callback in buildView.
			if (state.isOpened()) {
               Log.d("MainActivity", "Facebook session opened.");
           } else if (state.isClosed()) {
               Log.d("MainActivity", "Facebook session closed.");
           }
       }
   };    	
	
}
