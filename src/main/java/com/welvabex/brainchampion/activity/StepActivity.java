/*
 * Runs one round of the quiz one step at a time. It builds a Game from the round id in the
 * launching intent, shows the current step's hints and any stored image or audio, and checks typed
 * answers. Answer, give-up and play clicks all go through onClick, which asks Game to judge the
 * answer and opens dialogs to continue, pause or give up. A BackgroundTask wakes every 250 ms and
 * calls callbackGUIUpdate on the UI thread to redraw the step's elapsed time. It stops once
 * onDestroy sets finished. Step media files are looked up in the app's files directory under names
 * built from the user id, round id and step id.
 */
package com.welvabex.brainchampion.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.welvabex.brainchampion.App;
import com.welvabex.brainchampion.Game;
import com.welvabex.brainchampion.R;
import com.welvabex.brainchampion.SessionManager;
import com.welvabex.brainchampion.model.StepData;
import com.welvabex.brainchampion.model.UserRoundStep;
import com.welvabex.lib.Helper;

import java.io.File;
import java.io.FileInputStream;

public class StepActivity extends BaseActivity implements View.OnClickListener{
	private TextView hint1;
	private TextView hint2;
	private Button bAnswer;
	private Button bGiveUp;
	private ImageButton imgbtnPlay;
	private ImageView imgQuestion;
	private RelativeLayout imageContainer;
	private ProgressBar progressBar;
	private TextView timer;
	private TextView errorCount;
	private EditText eTextAnswer;
	/**
	 * Read from the intent extras. It is used for media file names and passed on to
	 * RoundCompletedActivity.
	 */
	private int roundId;
	/**
	 * Elapsed-realtime time of the last click that onClick accepted. Clicks closer than 500 ms to
	 * it are dropped.
	 */
	private long mLastClickTime = 0;
	/**
	 * The step shown by displayQuestion. playAudio and loadImage read its step id, so it must be
	 * set before either of them runs.
	 */
	private UserRoundStep urs;
	private SessionManager session;
	private BackgroundTask backgroundTask;
	/**
	 * The timer loop in BackgroundTask runs while this is false. onDestroy sets it.
	 */
	private boolean finished = false;
	private MediaPlayer mediaPlayer;
	private Game game;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step);
		super.initActionBar();
		
		// The launching intent must carry extras, because getExtras() returns null otherwise and
		// this line then throws.
		roundId = getIntent().getExtras().getInt(App.ONAME_ROUND_ID);
		session = new SessionManager(this);
		
		this.game = new Game(roundId,session);
		// Must run before displayQuestion, which reads game.getCurrentStep().
		this.game.loadFirstStep();
		
		// One player is reused for every step. playAudio resets it before each file, and onDestroy
		// releases it.
		mediaPlayer = new MediaPlayer();
		buildView();
		displayQuestion();
		
        // Started after buildView because each tick writes to the timer view.
        backgroundTask = new BackgroundTask();
        backgroundTask.execute();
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
	 public void onDestroy(){
		super.onDestroy();
		// cancel(true) interrupts the sleep, but the loop catches the interrupt and keeps going.
		// Setting finished is what ends it. After cancellation AsyncTask no longer delivers
		// onProgressUpdate, so no tick reaches the destroyed views.
		backgroundTask.cancel(true);
		finished = true;
		mediaPlayer.release();
	 }
	
	private void buildView(){
		
		// Both typefaces are created once here and shared by all the views below.
		Typeface typefaceLight = Typeface.createFromAsset(getAssets(),App.DEFAULT_FONT_LIGHT);
		Typeface typefaceBold = Typeface.createFromAsset(getAssets(),App.DEFAULT_FONT_BOLD);
		
		hint1 = (TextView)findViewById(R.id.TextHint1);
		hint1.setTypeface(typefaceLight);
		
		hint2 = (TextView)findViewById(R.id.TextHint2);
		hint2.setTypeface(typefaceLight);
		
		eTextAnswer = (EditText)findViewById(R.id.EditTextAnswer);
		eTextAnswer.setTypeface(typefaceLight);
		
		
		imgQuestion = (ImageView) findViewById(R.id.ImageQuestion);
		
		imgbtnPlay = (ImageButton) findViewById(R.id.ImageButtonPlay);
		imgbtnPlay.setOnClickListener(this);
		
		bAnswer = (Button)findViewById(R.id.ButtonAnswer);
		bAnswer.setOnClickListener(this);
		bAnswer.setTypeface(typefaceBold);
		
		bGiveUp = (Button)findViewById(R.id.ButtonGiveUp);
		bGiveUp.setOnClickListener(this);
		bGiveUp.setTypeface(typefaceBold);
		
		imageContainer = (RelativeLayout) findViewById(R.id.ImageContainer);
		progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
		
		timer = (TextView)findViewById(R.id.TextViewRoundDuration);
		timer.setTypeface(typefaceLight);
		
		errorCount = (TextView)findViewById(R.id.TextViewErrorCountVal);
		errorCount.setTypeface(typefaceLight);

	}
	
	@Override
	public void onClick(View v) {
		// mis-clicking prevention, using threshold of 500 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
            return;
        }
        // For example, if a click was accepted at 10,000 ms, a tap at 10,300 is ignored and a tap
        // at 10,600 is accepted and becomes the new reference.
        mLastClickTime = SystemClock.elapsedRealtime();
		
		if(v.getId() == R.id.ButtonAnswer){
			
			// After a wrong answer, the error count is read back from the current step, so the
			// label shows whatever evaluateAnswer recorded.
			if(game.evaluateAnswer(eTextAnswer.getText().toString())){
				
				// On the last question the success dialog is skipped and the round is closed at
				// once.
				if(game.isLastQuestion()){
					openRoundCompleted();
				}else{
					String msg = game.getCurrentStep().getSuccessMessage();
					openCorrectAnswerDialog(msg);
				}
				
			}else{
				this.errorCount.setText(String.valueOf(game.getCurrentStep().getErrorCount()));
				Toast t = Toast.makeText(this,getString(R.string.msg_wrong_answer), Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);
				t.show();
			}
		}else if(v.getId() == R.id.ButtonGiveUp){
			openGiveUpDialog();
		}else if(v.getId() == R.id.ImageButtonPlay){
			playAudio();
		}
		
	}
	
	private void displayQuestion(){
		this.urs = game.getCurrentStep();
		
		hint1.setText(urs.getHint());
		hint2.setText(urs.getAdditionalHint());
		
		
		eTextAnswer.setText("");
		this.errorCount.setText(String.valueOf(game.getCurrentStep().getErrorCount()));
		// Step ids are treated as 1-based, so the first step shows 0%. For example, step 3 of 5
		// gives 100 * 2 / 5 = 40. Multiplying by a float first keeps the division from truncating
		// to 0.
		int progress = (int)((100.0f * (game.getCurrentStep().getStepId()-1))/game.getUserRound().getStepsCount());
		progressBar.setProgress(progress);
		
		
		if(urs.isImageData()){
			loadImage();
		}else{
			imgQuestion.setVisibility(View.GONE);
		}
		
		// The play button appears only when the step has audio and its file exists. In that case
		// the audio also starts by itself when the step is shown.
		if(urs.isAudioData()){
			String filepath = getFilesDir().getAbsolutePath();
			File f = new File(filepath+"/"+StepData.getAudioFileName(session.getUserId(), roundId, urs.getStepId()));
			if(f.exists()){
				imgbtnPlay.setVisibility(View.VISIBLE);
				playAudio();
			}else{
				imgbtnPlay.setVisibility(View.GONE);
			}
		}else{
			imgbtnPlay.setVisibility(View.GONE);
		}
	}
	
	private void openGiveUpDialog(){
        DialogYesNo dialog = new DialogYesNo(this, "", getString(R.string.dialog_quit_game));
        dialog.setButtonYesText(getString(R.string.button_give_up));
        dialog.setButtonNoText(getString(R.string.button_cancel));
        dialog.setOnButtonClickListener(new DialogYesNo.OnButtonClickListener() {
			
			@Override
			public void OnButtonClick(boolean isYes) {
				if(isYes){
					// Giving up records the give-up, closes the round through finishRound and
					// leaves without showing RoundCompletedActivity.
					game.roundGiveUp();
					game.finishRound(StepActivity.this);
					StepActivity.this.finish();
				}
			}
		});
        dialog.show();
    }
	
	private void openCorrectAnswerDialog(String msg){
        DialogYesNo dialog = new DialogYesNo(this, getString(R.string.msg_correct_answer), msg);
        dialog.setButtonYesText(getString(R.string.button_continue));
        dialog.setButtonNoText(getString(R.string.button_pause));
        dialog.setOnButtonClickListener(new DialogYesNo.OnButtonClickListener() {
			
			@Override
			public void OnButtonClick(boolean isYes) {
				if(isYes){
					// loadNextStep returns false when no further step exists, and the round is
					// then completed instead. Choosing pause closes the activity without calling
					// finishRound.
					boolean exists = game.loadNextStep();
					
					if(exists){
						displayQuestion();
					}else{
						openRoundCompleted();
					}
				}else{
					StepActivity.this.finish();
				}
			}
		});
        dialog.show();
    }
	
	 private void playAudio() {
		
	   String filepath = getFilesDir().getAbsolutePath();
	   File f = new File(filepath+"/"+StepData.getAudioFileName(session.getUserId(), roundId, urs.getStepId()));
	   // try-with-resources closes the stream once setDataSource returns. Any exception, such as a
	   // missing file, is printed and playback is skipped.
	   try (FileInputStream inputStream = new FileInputStream(f)) {
	       mediaPlayer.reset();
	       mediaPlayer.setDataSource(inputStream.getFD());
	       // prepareAsync returns at once. The prepared listener starts playback when the player
	       // is ready.
	       mediaPlayer.prepareAsync();
	       mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	    	    @Override
	    	    public void onPrepared(MediaPlayer mp) {
	    	    	mediaPlayer.start();
	    	    }
	    	});
	      } catch (Exception e) {
	       e.printStackTrace();
	      }
	}
	
	private void loadImage(){
        String filepath = getFilesDir().getAbsolutePath();
        File f = new File(filepath+"/"+StepData.getImageFileName(session.getUserId(), roundId, urs.getStepId()));
        // If no image file exists, the image view is hidden even though the step is marked as
        // having image data.
        if(f.exists()){
        	
        	this.imgQuestion.setVisibility(View.VISIBLE);
        	
        	Bitmap origBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
        	Bitmap resizedBitmap = null;
        	Display display = getWindowManager().getDefaultDisplay(); 
	        int width = display.getWidth();
	        int height = display.getHeight();
	        
	        // scale the image down to a quarter of the screen height
	        if((height*0.25) < origBitmap.getHeight()){
	        	float ratio = (float)((height*0.25)/origBitmap.getHeight());
	        	resizedBitmap = Bitmap.createScaledBitmap(origBitmap, (int)(origBitmap.getWidth()*ratio), (int)(origBitmap.getHeight()*ratio), false);
	        }
	        
        	this.imgQuestion.setImageBitmap(resizedBitmap == null ? origBitmap : resizedBitmap);
        	
        }else{
        	this.imgQuestion.setVisibility(View.GONE);
        }
	}
	
	private void openRoundCompleted(){
		// The round is finished before RoundCompletedActivity starts. finish() then removes this
		// activity so back does not return to the round.
		game.finishRound(this);
		Intent i = new Intent(getBaseContext(), RoundCompletedActivity.class);
		i.putExtra(App.ONAME_ROUND_ID, roundId);
        startActivity(i);
        finish();
	}
	
	 /**
	  * A ticker that owns no data. It only paces calls to callbackGUIUpdate.
	  */
	 private class BackgroundTask extends AsyncTask<String, Void, String> { 
	     
		 	@Override
	        protected void onPreExecute() { 
	         
	        } 
	   
	        @Override
	        protected String doInBackground(String... params) {
	        	while(!finished){
	        		try {
	        			Thread.sleep(250);
						
						// publishProgress hands the tick to onProgressUpdate, which runs on the UI
						// thread where views may be touched.
						publishProgress();
							
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	        	}
	            // The result is ignored, because onPostExecute does nothing.
	            return "";
	        } 
	   
	        @Override
	        protected void onProgressUpdate(Void... values) {
	            callbackGUIUpdate();
	        } 
	 
	    @Override
	    protected void onPostExecute(String result) {
	         
	    } 
	}
	 
	 public void callbackGUIUpdate(){
		 // Each of the three returned fields is zero-padded to two digits. For example, {1, 5, 9}
		 // shows as 01:05:09.
		 long[] time = Helper.getFormatedStopwatchTime(this.game.getCurrentStep().getElapsedTime());
		 this.timer.setText(String.format("%02d:%02d:%02d", time[0], time[1],time[2]));
	 }
 
}
