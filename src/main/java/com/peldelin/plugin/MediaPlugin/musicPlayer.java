/*
 * An activity that streams one audio source, named by the intent's "link" extra and titled by its
 * "title" extra, with play/pause, stop, 3-second skip buttons and a seek bar. onCreate prepares
 * the player synchronously and starts it through the play/pause handler, which caches the duration
 * and starts a once-a-second chain on the shared Handler that moves the bar. The seek bar shows
 * playback as a percent (0–99), and the buffering percent as its secondary progress. If the source
 * fails to open, the player is released and set to null, a toast appears and the activity finishes
 * 5 seconds later. onDestroy drops pending bar updates and releases any player left.
 */
package com.peldelin.plugin.MediaPlugin;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.SeekBar;
import android.widget.Toast;

public class musicPlayer extends Activity{
	private SeekBar bar;
	/**
	 * The player is null after a failed open; the button, touch and destroy paths check for this
	 * before using it.
	 */
	private MediaPlayer musicplayer;
	/**
	 * Created with the activity on the main thread, so its callbacks run there, where the bar and
	 * player are touched.
	 */
	private final Handler handler = new Handler();
	private ImageButton playpausebutton;
	private ImageButton stopbutton;
	private ImageButton nextbutton;
	private ImageButton prevbutton;
	/**
	 * Zero until the first play/pause click, which re-reads it from getDuration; the next button
	 * and bar touches scale by it.
	 */
	private int mediaFileLengthInMilliseconds;
	/**
	 * Skip distance in milliseconds (3 seconds), shared by next and previous.
	 */
	private static int skipStep=3000;
	private void init()
	{
		ImageView background= (ImageView) findViewById(R.id.imageView1);
		background.setImageResource(R.drawable.background);
		background.setScaleType(ScaleType.FIT_XY);
		playpausebutton = (ImageButton) findViewById(R.id.plaupausbutt);
		stopbutton= (ImageButton) findViewById(R.id.stopbutt);
		nextbutton= (ImageButton) findViewById(R.id.nextbutt);
		prevbutton= (ImageButton) findViewById(R.id.prevbutt);
		playpausebutton.setImageResource(R.drawable.play);
		stopbutton.setImageResource(R.drawable.stop);
		nextbutton.setImageResource(R.drawable.next);
		prevbutton.setImageResource(R.drawable.prev);
		prevbutton.setScaleType(ScaleType.FIT_CENTER);
		playpausebutton.setScaleType(ScaleType.FIT_CENTER);
		stopbutton.setScaleType(ScaleType.FIT_CENTER);
		nextbutton.setScaleType(ScaleType.FIT_CENTER);
		bar =(SeekBar) findViewById(R.id.seekBar);
		bar.setThumbOffset(R.drawable.thumb_transparent);
		// Progress is a percent of the duration, e.g. 45000 ms of 180000 ms gives 25.
		bar.setMax(99);
		bar.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				seekMediaPlayerToSeekBarTouch(v);
				// Returning false lets the SeekBar still handle the touch and move its thumb.
				return false;
			}
		});
		playpausebutton.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				buttonPlayPauseClick();
			}
		});
		stopbutton.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if (musicplayer == null)
					return;
				// Stop is a pause plus a rewind, so the prepared player stays usable and play
				// resumes from the start.
				playpausebutton.setImageResource(R.drawable.play);
				musicplayer.pause();
				musicplayer.seekTo(0);
			}
		});
		nextbutton.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				buttonNextClick();
			}
		});
		prevbutton.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				buttonPrevClick();
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Pending bar updates are dropped. The player was already released and cleared when the
		// source could not be opened.
		handler.removeCallbacksAndMessages(null);
		if (musicplayer != null)
		{
			musicplayer.stop();
			musicplayer.release();
		}
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musicplayer);
		String url=getIntent().getStringExtra("link");
		String Title=getIntent().getStringExtra("title");
		setTitle(Title);
		init();
		// Listeners are set before prepare so buffering updates reach the bar from the start.
		musicplayer = new MediaPlayer();
		musicplayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) 
			{
				secondarySeekBarProgressUpdater(percent);
			}
		});
		musicplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp)
			{
				songPlayingComplete();
			}
		});
		try 
		{
			musicplayer.setDataSource(url);
			// prepare() blocks until the source is ready, so playback can start right after it.
			musicplayer.prepare();
			// Starting through the play/pause handler reads the length, shows the pause icon and
			// starts the bar updates.
			buttonPlayPauseClick();
		}
		catch(final Exception ex)
		{
			try
			{
				// Release sits in its own try so a failure there still clears the field in
				// finally.
				musicplayer.release();
			}
			catch(Exception e)
			{}
			finally
			{
				musicplayer=null;
			}
			Log.d("Error media player",ex.toString());
			ex.printStackTrace();
			Toast.makeText(musicPlayer.this, "Invalid audio source", Toast.LENGTH_LONG).show();
			// Finishing is delayed 5000 ms so the toast can be read first.
			Handler disControll= new Handler();
			disControll.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					musicPlayer.this.finish();
				}
			}, 5000);
		}
	}
	private void buttonNextClick()
	{
		// The player is null once the source has failed to open.
		if (musicplayer == null)
			return;
		// Forward skip clamps at the end: with length 180000, position 178500 leaves 1500 < 3000
		// and seeks to 180000; position 100000 seeks to 103000.
		int position=musicplayer.getCurrentPosition();
		if((mediaFileLengthInMilliseconds-position)<skipStep)
			musicplayer.seekTo(mediaFileLengthInMilliseconds);
		else
			musicplayer.seekTo(position+skipStep);
	}
	private void buttonPrevClick()
	{
		if (musicplayer == null)
			return;
		{
			int position=musicplayer.getCurrentPosition();
			// Back skip clamps at zero: position 2000 seeks to 0, position 10000 to 7000.
			if(position<skipStep)
				musicplayer.seekTo(0);
			else
				musicplayer.seekTo(position-skipStep);
		}
	}
	private void buttonPlayPauseClick() 
	{
		if (musicplayer == null)
			return;
		mediaFileLengthInMilliseconds = musicplayer.getDuration(); 
		if (!musicplayer.isPlaying()) 
		{
			musicplayer.start();
			playpausebutton.setImageResource(R.drawable.pause);
		} 
		else 
		{
			musicplayer.pause();
			playpausebutton.setImageResource(R.drawable.play);
		}
		primarySeekBarProgressUpdater();
	}
	private void primarySeekBarProgressUpdater()
	{
		// Float division comes before scaling; integer division would give 0 everywhere short of
		// the end.
		bar.setProgress((int) (((float) musicplayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); 
		// The update re-posts itself every second only while playing, so a pause ends the chain.
		// A pending update is dropped first, so repeated play clicks keep a single chain.
		if (musicplayer.isPlaying())
		{
			Runnable notification = new Runnable() 
			{
				public void run() 
				{
					primarySeekBarProgressUpdater();
				}
				};
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(notification,1000);
		}
	}
	private void seekMediaPlayerToSeekBarTouch(View v)
	{
		if (musicplayer == null)
			return;
		if (musicplayer.isPlaying()) 
		{
			SeekBar sb = (SeekBar) v;
			// The length is divided by 100 first, so positions fall on truncated steps: 180500 ms
			// at progress 50 gives 1805 * 50 = 90250 ms.
			int playPositionInMilliseconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
			musicplayer.seekTo(playPositionInMilliseconds);
		}
	}
	private void secondarySeekBarProgressUpdater(int percent) 
	{
		// The buffering listener supplies a percent, so buffered and played share one scale.
		bar.setSecondaryProgress(percent);
	}
	private void songPlayingComplete() 
	{
		// Only the icon resets; the bar chain stops by itself since isPlaying is false at its next
		// tick.
		playpausebutton.setImageResource(R.drawable.play);
	}
}
