package apk.my3arts.com.srivishnusahasranamastotram;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The main screen: play, pause and stop controls, a seek bar with the current and total time, and
 * a button that opens the lyrics on lyricsPage. Both screens act on the shared audioPlay.mplayer.
 */
public class MainActivity extends Activity implements SeekBar.OnSeekBarChangeListener
{
	static Button startPause;
	static SeekBar pbar;
	static utilsmplayer utils = new utilsmplayer();
	Button stop, lyrics;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;
	// Handler to update UI timer, progress bar etc,.
	private Handler mHandler = new Handler();

	private final Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			long totalDuration = audioPlay.mplayer.getDuration();
			long currentDuration = audioPlay.mplayer.getCurrentPosition();
			songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration));
			songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
			pbar.setProgress(utils.getProgressPercentage(currentDuration, totalDuration));

			// Running this task again after 100 milliseconds
			mHandler.postDelayed(this, 100);

			// Same rules as lyricsPage: the button label doubles as the state.
			if(audioPlay.mplayer.isPlaying())
			{
				startPause.setText("Pause");
				pbar.setEnabled(true);
			}
			else if(!startPause.getText().equals("Resume"))
			{
				startPause.setText("Play");
				pbar.setEnabled(false);
				pbar.setProgress(0);
			}
			else
			{
				pbar.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		startPause = (Button) findViewById(R.id.buttonPlay);
		stop = (Button) findViewById(R.id.buttonStop);
		lyrics = (Button) findViewById(R.id.buttonLyrics);
		pbar = (SeekBar) findViewById(R.id.seekBar);
		songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);

		// lyricsPage uses the shared player at once, so one exists from the start.
		if(audioPlay.mplayer==null)
		{
			audioPlay.mplayerCreate(getApplicationContext(), R.raw.vs_f);
		}
		pbar.setOnSeekBarChangeListener(this);
		pbar.setMax(100);
		// Runs for as long as the app does, so Play and Resume need not start it.
		updateProgressBar();

		startPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(startPause.getText().equals("Pause"))
				{
					audioPlay.mplayer.pause();
					startPause.setText("Resume");
					pbar.setEnabled(false);
				}
				else
				{
					// "Play" builds a new player from R.raw.vs_f; "Resume" goes on where it paused.
					if(startPause.getText().equals("Play"))
					{
						audioPlay.mplayerCreate(getApplicationContext(), R.raw.vs_f);
					}
					audioPlay.mplayer.start();
					startPause.setText("Pause");
					pbar.setEnabled(true);
				}
			}
		});

		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				audioPlay.mplayer.stop();
				startPause.setText("Play");
				pbar.setEnabled(false);
			}
		});

		lyrics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), lyricsPage.class);
				intent.putExtra("id", 0);
				intent.putExtra("seekbarlyStatus", pbar.getProgress());
				intent.putExtra("startButtonText", startPause.getText().toString());
				startActivity(intent);
			}
		});
	}

	/**
	 * Update timer on seekbar
	 * */
	public void updateProgressBar()
	{
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = audioPlay.mplayer.getDuration();
		audioPlay.mplayer.seekTo(utils.progressToTimer(seekBar.getProgress(), totalDuration));
		// update timer progress again
		updateProgressBar();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}
}
