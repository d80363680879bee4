/*
 * Shows the champions list for one round, filtered by a period chosen in a spinner. buildView runs
 * on every onResume. It re-finds the views and sets a new spinner adapter, and the spinner's
 * reported selection calls loadData with the mapped filter. The XMLHandler callback stores the
 * returned champions in list and calls onRestart directly to bind them to the ListView. onRestart
 * also runs when the user comes back to the screen, and it shows the list loaded last.
 */
package com.welvabex.brainchampion.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.welvabex.brainchampion.App;
import com.welvabex.brainchampion.R;
import com.welvabex.brainchampion.model.Champion;
import com.welvabex.brainchampion.xml.WallResponse;
import com.welvabex.brainchampion.xml.XMLHandler;

import java.util.List;

public class WallListActivity extends BaseActivity implements View.OnClickListener{
    private WallListAdapter adapter;
	/**
	 * Stays null until the first response arrives. buildView and onRestart bind it only when it is
	 * non-null.
	 */
	private List<Champion> list;
	private TextView tvNoRecords;
	private ListView listView;
	private Button bBack;
	private Spinner spinnerOrderBy;
	private int roundId;
	public static final String DEFAULT_FILTER = "month"; //possible values: month, year, all
	private long mLastClickTime = 0;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall_list);
		super.initActionBar();
		// The intent must carry extras, because getExtras() returns null otherwise and this line
		// throws.
		roundId = getIntent().getExtras().getInt(App.ONAME_ROUND_ID);
    }
	
	@Override
	public void onResume(){
		super.onResume();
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
	protected void onRestart() {
		super.onRestart();
		// Called both by the framework on return to this screen and by the loadData callback to
		// rebind fresh data.
		if(list != null){
			listView.setVisibility(View.VISIBLE);
			adapter = new WallListAdapter(this, R.layout.wall_list_item, list);
    		listView.setAdapter(adapter);
		}
	}
	
	private void buildView(){
		
		listView = (ListView)findViewById(R.id.ListViewWall);
		bBack = (Button)findViewById(R.id.ButtonBackToMain);
		bBack.setOnClickListener(this);
		
		// Shows the previously loaded list again at once on resume, while a new load is pending.
		if(list != null){
			this.adapter = new WallListAdapter(this, R.layout.wall_list_item, list);
    		listView.setAdapter(this.adapter);
    		listView.setClickable(false);
		}
		spinnerOrderBy = (Spinner)findViewById(R.id.SpinnerWallListOrderBy);
		// This local adapter belongs to the spinner. Within this method it hides the list adapter
		// field.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.wall_list_order_by, R.layout.spinner_general_item);
		adapter.setDropDownViewResource(R.layout.spinner_general_list);
		spinnerOrderBy.setAdapter(adapter);
		spinnerOrderBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) 
	        {
	        	((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
	        	((TextView) parent.getChildAt(0)).setTextSize(16);
	        	
	        	loadData(getFilter(pos));
	        	
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {

	        }
	    });
		
	}
	
	@Override
	public void onClick(View v) {
		// mis-clicking prevention, using threshold of 500 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
		
		if(v.getId() == R.id.ButtonBackToMain){
			Intent i = new Intent(getBaseContext(), MainActivity.class);
			// CLEAR_TASK empties the current task before MainActivity starts, and finish() closes
			// this screen as well.
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
	        finish();
		}
		
	}
	
	private void loadData(String filter){
		XMLHandler xmlHandler = new XMLHandler(this,true);
        xmlHandler.setOnXMLHandlerChangeListener(new XMLHandler.OnXMLHandlerChangeListener(){
			@Override
			public void onChange(Object object) {
				WallResponse wallData = (WallResponse)object;
				// Replaces the whole list with the response. The direct onRestart call rebinds it
				// with a new adapter.
				list = wallData.getChampions();
				onRestart();
			}
        });
        
        xmlHandler.getWall(filter,roundId);
	}
	
	/**
	 * Maps spinner positions 0, 1 and 2 to "month", "year" and "all". Any other position gives an
	 * empty string.
	 */
	private String getFilter(int pos){
		String ret = "";
		switch(pos){
			case 0:
				ret = "month";
				break;
			case 1:
				ret = "year";
				break;
			case 2:
				ret = "all";
				break;
		}
		return ret;
	}
}
