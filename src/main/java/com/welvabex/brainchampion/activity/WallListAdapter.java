/*
 * Binds Champion entries to wall rows, showing nickname, location, error count, duration and
 * completion date. With no recycled view, getView inflates the stored layout into a new
 * LinearLayout. Otherwise it reuses the given view, which must therefore be a LinearLayout. Rows
 * alternate between two background colours by position, and the duration is formatted as three
 * zero-padded fields.
 */
package com.welvabex.brainchampion.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvabex.brainchampion.App;
import com.welvabex.brainchampion.R;
import com.welvabex.brainchampion.model.Champion;
import com.welvabex.lib.Helper;

import java.util.List;

public class WallListAdapter extends ArrayAdapter<Champion> {
	Context context;
	/**
	 * The row layout id, kept for inflation in getView and also handed to the superclass.
	 */
	int resource;
	String response;

	public WallListAdapter(Context context, int resource, List<Champion> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    
		Champion champion = getItem(position);
		LinearLayout view;
	   
		// A recycled view is reused without inflating, and only its texts and background are
		// reset. It must be a LinearLayout that this adapter created.
		if(convertView == null)   {
	        view = new LinearLayout(getContext());
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        vi.inflate(resource,  view, true);
		}else{
			view = (LinearLayout) convertView;
		}
		
		// Even positions such as 0 and 2 use the plain background, and odd positions use the
		// round-list colour.
		if(position%2==0){
			view.setBackgroundResource(R.color.background);
		}else{
			view.setBackgroundResource(R.color.background_round_list);
		}
			
		// The typeface is created from assets on every getView call.
		Typeface typefaceLite = Typeface.createFromAsset(App.getContext().getAssets(),App.DEFAULT_FONT_LIGHT);
		
		TextView nickname = (TextView) view.findViewById(R.id.TextViewNickname);
		nickname.setText(champion.getNickname());
		nickname.setTypeface(typefaceLite);
		
		TextView location = (TextView) view.findViewById(R.id.TextViewLocation);
		location.setText(champion.getLocation());
		location.setTypeface(typefaceLite);
		
		TextView errorCount = (TextView) view.findViewById(R.id.TextViewErrorCountVal);
		errorCount.setText(String.valueOf(champion.getErrorCount()));
		errorCount.setTypeface(typefaceLite);
		
		TextView duration = (TextView) view.findViewById(R.id.TextViewDurationVal);
		// For example, a returned {0, 12, 3} shows as 00:12:03.
		long[] time = Helper.getFormatedStopwatchTime(champion.getDuration());
		duration.setText(String.format("%02d:%02d:%02d", time[0], time[1],time[2]));
		duration.setTypeface(typefaceLite);
		
		TextView dateCompleted = (TextView) view.findViewById(R.id.TextViewDateCompletedVal);
		dateCompleted.setText(champion.getDateTimeCompleted());
		dateCompleted.setTypeface(typefaceLite);
		
		return view;
	 }
}
