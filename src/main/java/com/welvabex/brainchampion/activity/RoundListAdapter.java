/*
 * Builds one list row per user round: striped background, difficulty stars, name, description,
 * progress, error count and elapsed time, plus an overlay for rounds that are not yet open. Rows
 * are reused through the ListView's convertView, so every value a row can show is reset or set on
 * each call. The state decides the status text: an in-progress round shows its percent of steps
 * done, and any other state shows that state's text. Fonts are loaded from the app's assets for
 * every row.
 */
package com.welvabex.brainchampion.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvabex.brainchampion.App;
import com.welvabex.brainchampion.R;
import com.welvabex.brainchampion.model.EnumUserState;
import com.welvabex.brainchampion.model.UserRound;
import com.welvabex.lib.Helper;

import java.util.List;

public class RoundListAdapter extends ArrayAdapter<UserRound> {
	
	/**
	 * Layout resource inflated into each new row.
	 */
	int resource;
	String response;
	Context context;

	//Initialize adapter
	public RoundListAdapter(Context context, int resource, List<UserRound> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row, including disabled ones, can be clicked; MainActivity decides what a tap does
		// from the round's state.
		return true;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout taskView;

		UserRound round = getItem(position);

		//Inflate the view
		if (convertView == null) {
			taskView = new LinearLayout(getContext());
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// New rows are a LinearLayout wrapper holding the inflated layout, which is why a
			// recycled convertView can be cast back to LinearLayout.
			vi.inflate(resource, taskView, true);
		} else {
			taskView = (LinearLayout) convertView;
		}
		
		// Even positions use the default background and odd positions the alternate colour, giving
		// striped rows.
		if(position%2 == 0)
			taskView.setBackgroundResource(R.color.background);
		else
			taskView.setBackgroundResource(R.color.background_round_list);
		
        Typeface typefaceLite = Typeface.createFromAsset (App.getContext().getAssets(), App.DEFAULT_FONT_LIGHT);
        Typeface typefaceBold = Typeface.createFromAsset (App.getContext().getAssets(), App.DEFAULT_FONT_BOLD);			
        
        ImageView imgStar = (ImageView) taskView.findViewById(R.id.IconStar);
        // Difficulty 1 to 5 picks a star image; any other value leaves the image unchanged.
        switch(round.getDifficulty()){
	        case 1: 
	        	imgStar.setImageResource(R.drawable.star_1s);
	        	break;
	        case 2: 
	        	imgStar.setImageResource(R.drawable.star_2s);
	        	break;
	        case 3: 
	        	imgStar.setImageResource(R.drawable.star_3s);
	        	break;	
	        case 4: 
	        	imgStar.setImageResource(R.drawable.star_4s);
	        	break;
	        case 5: 
	        	imgStar.setImageResource(R.drawable.star_5s);
	        	break;
        }         
		TextView name = (TextView) taskView.findViewById(R.id.TextViewRoundName);                                     
        name.setTypeface(typefaceLite);
		TextView description = (TextView) taskView.findViewById(R.id.TextViewRoundDescription);
		description.setTypeface(typefaceLite);
		TextView duration = (TextView)taskView.findViewById(R.id.TextViewRoundDuration);
		duration.setTypeface(typefaceLite);
		// Reset first, so a recycled row does not keep another round's time when this round has
		// not started.
		duration.setText("00:00:00");
		TextView gameState = (TextView) taskView.findViewById(R.id.TextViewRoundState);
		gameState.setTypeface(typefaceBold);
		if(round.getState() == EnumUserState.IN_PROGRESS){
			// The multiplication is in float, so 3 of 8 steps gives 37.5, truncated to 37%.
			int percentCompleted = (int)((round.getStepsCompleted()* 100f)/round.getStepsCount());
	        gameState.setText(new StringBuilder().append(String.valueOf(percentCompleted)).append("%").toString());
		} else {
			gameState.setText(round.getState().getStateText());  
		}
		TextView stepsCount = (TextView)taskView.findViewById(R.id.TextViewStepsCountVal);
		stepsCount.setTypeface(typefaceLite);
		stepsCount.setText(new StringBuilder().append(String.valueOf(round.getStepsCompleted())).append("/").append(String.valueOf(round.getStepsCount())).toString());
		TextView errorCount = (TextView) taskView.findViewById(R.id.TextViewErrorCountVal);
		errorCount.setTypeface(typefaceLite);
		errorCount.setText(String.valueOf(round.getUserTotalErrorCount()));	
		// A start timestamp of 0 or less means the round has not started, and the 00:00:00 reset
		// stays.
		if(round.getDateStartedTstamp() > 0){
			long[] time = Helper.getFormatedStopwatchTime(round.getDuration());    	
			duration.setText(String.format("%02d:%02d:%02d", time[0], time[1], time[2]));             
		}
		name.setText(round.getName());
		description.setText(round.getDescription());
		ImageView imgClickToBy = (ImageView) taskView.findViewById(R.id.IconClickToBy);
		RelativeLayout overlay = (RelativeLayout) taskView.findViewById(R.id.Overlay);
		// A disabled round is dimmed by the overlay; a paid one also shows the buy icon.
		if(round.getState() == EnumUserState.DISABLED){
			overlay.setVisibility(View.VISIBLE);
			if(round.isPaid()){
				imgClickToBy.setVisibility(View.VISIBLE);
			}
		}else{
			overlay.setVisibility(View.GONE);
		   
		}
		return taskView;
	}

}
