/*
 * Shows the result of a finished round, its elapsed time and total error count, and offers a way
 * back to the round list or on to the round's wall. The round is loaded from storage by the id
 * passed in the intent, for the current session user, before the view reads it. Opening the wall
 * needs a nickname in the session; without one, a dialog collects a nickname and birth year and
 * sends them as an account update. A not-logged-in user is redirected to login.
 */
package com.welvabex.brainchampion.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.welvabex.brainchampion.App;
import com.welvabex.brainchampion.R;
import com.welvabex.brainchampion.SessionManager;
import com.welvabex.brainchampion.model.UserRound;
import com.welvabex.brainchampion.xml.XMLHandler;
import com.welvabex.lib.Helper;

public class RoundCompletedActivity extends BaseActivity implements View.OnClickListener  {
	
	private Button buttonClose, buttonWall;
  	private UserRound ur;
    private SessionManager session;
    private EditText etNickname;
    private EditText etAge;
    private int roundId;
    private TextView elapsedTime, errorCount;
	/**
	 * Time of the last accepted tap; onClick drops taps within 500 ms of it.
	 */
	private long mLastClickTime = 0; //to prevent multiple startactivity clicks
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_round_completed);
		super.initActionBar();
				
		// The intent must carry extras, because the round id is read before the login check.
		roundId = getIntent().getExtras().getInt(App.ONAME_ROUND_ID);
		session = new SessionManager(this); 
		if(!session.isLoggedIn()){
			Intent i = new Intent(getBaseContext(), LoginActivity.class);
			startActivity(i);
			finish();	
		} else {
			ur = new UserRound(roundId, session.getUserId());
			// The round must be loaded before buildView, which reads its duration and error count.
			ur.load();
		    buildView();
		}				
	}
	
	@Override
	public void onResume() {
		super.onResume();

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
        Typeface typeLight = Typeface.createFromAsset (getAssets(), App.DEFAULT_FONT_LIGHT);
        Typeface typefaceBold = Typeface.createFromAsset (getAssets(), App.DEFAULT_FONT_BOLD);			
        
        TextView roundCompleted = (TextView) findViewById(R.id.TextRoundCompleted);
        roundCompleted.setTypeface(typeLight);
        
        TextView roundCongratulations = (TextView) findViewById(R.id.TextCongratulations);
        roundCongratulations.setTypeface(typeLight);
        
        TextView tElapsedTime = (TextView) findViewById(R.id.TextElapsedTime);
        tElapsedTime.setTypeface(typeLight);
        TextView tErrorCount = (TextView) findViewById(R.id.TextErrorCount);
        tErrorCount.setTypeface(typeLight);        
    
		long[] time = Helper.getFormatedStopwatchTime(ur.getDuration());    	
		elapsedTime = (TextView) findViewById(R.id.TextElapsedTimeVal);            
        // The first three entries of the stopwatch array are zero-padded, so values 1, 5 and 9
        // show as 01:05:09.
        elapsedTime.setText(String.format("%02d:%02d:%02d", time[0], time[1], time[2]));             
      	errorCount = (TextView)  findViewById(R.id.TextErrorCountVal);
      	errorCount.setText(String.valueOf(ur.getUserTotalErrorCount()));
      	
 		buttonClose = (Button) findViewById(R.id.ButtonClose);
 		buttonClose.setOnClickListener(this);
 		buttonClose.setTypeface(typefaceBold);
 		buttonWall = (Button) findViewById(R.id.ButtonWallList);
 		buttonWall.setOnClickListener(this);
 		buttonWall.setTypeface(typefaceBold);        
    }    
	

	
	@Override
    public void onClick(View v) {
        if ((SystemClock.elapsedRealtime()-mLastClickTime) < 500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();		
	    switch (v.getId()) {
	        case R.id.ButtonClose:
        		Intent i = new Intent(getBaseContext(), MainActivity.class);
        		// Returns to the round list as the top of a fresh stack and closes this screen.
        		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_NEW_TASK);
        		startActivity(i);
        		finish();
        		break;
	        case R.id.ButtonWallList:
	        	// With an empty nickname, the dialog is shown; show() does not wait, so the second
	        	// check is evaluated straight away on the same nickname.
	        	if("".equals(session.getNickName()))//Show user information dialog for nickname creating
	        		openUserInfoDialog();	 
	        	if(!"".equals(session.getNickName())){
	        		Intent in = new Intent(getBaseContext(), WallListActivity.class);
	        		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_NEW_TASK);
	        		// The round id is passed on so the wall shows this round.
	        		in.putExtra(App.ONAME_ROUND_ID, roundId);
	        		startActivity(in);
	        		finish();	
	        	}
        		break;
	    }		
    }	
	
	private void openUserInfoDialog(){
		final DialogUserInfo dialog = new DialogUserInfo(this);
		dialog.setOnButtonClickListener(new DialogUserInfo.OnButtonClickListener() { 
				@Override 
				public void OnButtonClick(boolean okButton) { 
					// Cancel only closes the dialog; OK sends the nickname and birth year before
					// closing it.
					if(okButton){
	                	XMLHandler xmlHandler = new XMLHandler(RoundCompletedActivity.this, true);
	                	xmlHandler.updateAccount(dialog.getNickname(), dialog.getBirthYear());						
					}
					dialog.dismiss();
				}
		});			
		dialog.show();
	}
}
