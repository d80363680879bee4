/*
 * Lists the logged-in user's rounds and routes a tapped round to play, the wall, or a message
 * depending on its state. Rounds are read from local storage on every resume, and a server fetch
 * started in onCreate reloads the list again when it answers. Each load also re-sends finished
 * rounds that have no send timestamp yet. A not-logged-in user is sent to the login screen
 * instead. The billing helper is created only for a logged-in user, and it gets first claim on
 * activity results.
 */
package com.welvabex.brainchampion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.welvabex.brainchampion.App;
import com.welvabex.brainchampion.R;
import com.welvabex.brainchampion.SessionManager;
import com.welvabex.brainchampion.data.UserRoundDAO;
import com.welvabex.brainchampion.model.EnumUserState;
import com.welvabex.brainchampion.model.UserRound;
import com.welvabex.brainchampion.xml.XMLHandler;
import com.welvabex.lib.inapp.InAppBilling;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    private SessionManager session;
	private ListView listView;
	private List<UserRound> rounds;
	private RoundListAdapter adapter;
	private TextView tvNoAvailable;	
	private ImageView imgWallChamps;
	private InAppBilling inapp;
	/**
	 * Time of the last accepted tap; onClick ignores taps within 500 ms of it.
	 */
	private long mLastClickTime = 0; //to prevent multiple startactivity clicks

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		super.initActionBar();

		session = new SessionManager(this);
		if(!session.isLoggedIn()){
			// Not logged in: go to login and finish, so none of the fields below are set up.
			Intent i = new Intent(getBaseContext(), LoginActivity.class);
			startActivity(i);
			finish();
		} else {	 
			inapp = new InAppBilling(this);	
			XMLHandler xmlHandler = new XMLHandler(this, true);
	    	// When the server answers, the list is rebuilt from local storage, so the handler's
	    	// results appear through the DAO rather than through the callback's object.
	    	xmlHandler.setOnXMLHandlerChangeListener(new XMLHandler.OnXMLHandlerChangeListener() { 
					@Override 
					public void onChange(Object object) { 
						loadData();	
						buildView(); 
					}			
			});	
			// The round list is fetched for the current user and app language; onResume has
			// already shown the locally stored rounds by the time this answers.
			xmlHandler.getRounds(session.getUserId(), App.getLang());			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up progress made in the step and completion screens.
		loadData();
		buildView(); 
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper sees each result first; only results it does not handle reach the
		// base class.
		if (!inapp.getIabHelper().handleActivityResult(requestCode, resultCode, data))  
			super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
    public void onDestroy() 
    {
        super.onDestroy(); // Always call the superclass
        // inapp is only created on the logged-in path, so it can be null here.
        if (inapp != null)
            inapp.destroy();
    }	
	
	private void buildView() {
        listView = (ListView) findViewById(R.id.ListViewRound);
        // An empty list leaves the ListView without a new adapter.
        if(!rounds.isEmpty()){
	    	adapter = new RoundListAdapter(this, R.layout.round_list_item, rounds);
	        listView.setAdapter(adapter);
	        listView.setClickable(true);
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	@Override
	        	public void onItemClick(AdapterView<?> parent, View view, int position,
	        			long id) {
	        	
	        		UserRound round = (UserRound) listView.getAdapter().getItem(position);
	        		int roundId = round.getRoundId();
	        		
	        		// Enabled, enabled-all and in-progress rounds all open the step screen with
	        		// the round id.
	        		if(Arrays.asList(EnumUserState.ENABLED, EnumUserState.ENABLED_ALL, EnumUserState.IN_PROGRESS).contains(round.state)){                
	            		Intent i = new Intent(view.getContext(), StepActivity.class);
	            		i.putExtra(App.ONAME_ROUND_ID, roundId);
	            		startActivity(i);        		        			
	        		}else if(round.state == EnumUserState.GIVE_UP){         
	                	Toast.makeText(MainActivity.this, getString(R.string.msg_round_gave_up), Toast.LENGTH_LONG).show();      	        			        			
	        		}else if(round.state == EnumUserState.DISABLED){
					
	        		}else if(round.state == EnumUserState.COMPLETED){                
	            		// A completed round opens its wall list instead of replaying.
	            		Intent i = new Intent(getBaseContext(), WallListActivity.class);
	            		i.putExtra(App.ONAME_ROUND_ID, roundId);
	            		startActivity(i);        		        			             	
	        		}
	        	}
	        });             

        } 		

        tvNoAvailable = (TextView) findViewById(R.id.TextViewNoRounds);
	}
	
	private void loadData(){
		UserRoundDAO userRoundDAO = new UserRoundDAO();
		rounds = userRoundDAO.loadAll(session.getUserId());
		
		// Every load also retries submission, so a finished round that failed to send is tried
		// again on the next resume or server refresh.
		if(rounds != null){//send any completed rounds to server
			submitCompletedRoundsToServer();
		}

	}
	
	@Override
    public void onClick(View v) {
        if ((SystemClock.elapsedRealtime()-mLastClickTime) < 500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();		
    }
	
	private void submitCompletedRoundsToServer(){
		
		//Check if we should submit to server finished rounds
		for (int i = 0; i < rounds.size(); i++) {
			UserRound round = rounds.get(i);
			// A send timestamp below 1 means not yet sent; it is recorded once the server has the
			// finished round.
			if(round.isFinalized() && round.getDateServerSentTstamp() < 1){
				new XMLHandler(this, false).roundFinished(round);
			}
		}	
		
	}

}
