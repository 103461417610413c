/*
 * Plays the video at the intent's "link" extra in a VideoView, with play/pause, stop, 3-second
 * skip buttons and a seek bar from 0 to 99. The duration is cached in
 * mediaFileLengthInMilliseconds by the prepared listener and on every play/pause click, and the
 * skip and seek logic reads it from there. Starting playback begins a once-per-second chain of bar
 * updates on the handler, which onDestroy cancels. onPause goes through the same play/pause
 * method, so the icon and state stay consistent.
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
import android.widget.SeekBar;
import android.widget.VideoView;

public class VideoPlayer extends Activity{
	
	/**
	 * Created with the activity on the main thread, so the posted bar updates touch views there.
	 */
	private final Handler handler = new Handler();
	private VideoView videodisplay;
	private SeekBar bar;
	private ImageButton nextbutton, playpausebutton, stopbutton, prevbutton;
	/**
	 * 0 until the video is prepared or play/pause is clicked; skip, seek and progress all divide
	 * or compare against it.
	 */
	private int mediaFileLengthInMilliseconds;
	/**
	 * Skip distance in milliseconds for the next and previous buttons.
	 */
	private static int skipStep = 3000;
	
	private void init(){
        videodisplay=(VideoView)findViewById(R.id.videoView1);
        playpausebutton = (ImageButton) findViewById(R.id.Vplaupausbutt);
        stopbutton = (ImageButton) findViewById(R.id.Vstopbutt);
        nextbutton = (ImageButton) findViewById(R.id.Vnextbutt);
        prevbutton = (ImageButton) findViewById(R.id.Vprevbutt);
        playpausebutton.setImageResource(R.drawable.play);
        stopbutton.setImageResource(R.drawable.stop);
        nextbutton.setImageResource(R.drawable.next);
        prevbutton.setImageResource(R.drawable.prev);
        prevbutton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        playpausebutton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        stopbutton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        nextbutton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bar = (SeekBar) findViewById(R.id.VseekBar);
        bar.setThumbOffset(R.drawable.thumb_transparent);
        // The progress is a percentage; a full 100 at the very end is clamped by the SeekBar to
        // 99.
        bar.setMax(99);
        bar.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
            	seekMediaPlayerToSeekBarTouch(v);
                // Returns false so the SeekBar still handles the touch itself and moves its thumb.
                return false;
            }
        });
        playpausebutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) { buttonPlayPauseClick(); }
        });
        stopbutton.setOnClickListener(new View.OnClickListener() {

            // Stop is pause plus rewind to 0; the icon returns to play so the next click starts
            // playback again.
            public void onClick(View v) {
            	playpausebutton.setImageResource(R.drawable.play);
            	videodisplay.pause();
            	videodisplay.seekTo(0);           	
            }
        });
        nextbutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) { buttonNextClick(); }
        });
        prevbutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) { buttonPrevClick(); }
        });
        
	}
	
	
	@Override
	protected void onPause() {
		// Pausing through the click method also switches the icon back to play.
		if (videodisplay.isPlaying()) {
			buttonPlayPauseClick();
		}
		super.onPause();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);
        String url = getIntent().getStringExtra("link");
        String Title = getIntent().getStringExtra("title");
        setTitle(Title);
        init();
        // Playback does not start on its own; the user has to press play.
        videodisplay.setVideoPath(url);
        videodisplay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) { videoPlayingComplete(); }
        });
        videodisplay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // Caches the length as soon as it is known, so skip works before play/pause is
            // clicked.
            public void onPrepared(MediaPlayer mp) { mediaFileLengthInMilliseconds = videodisplay.getDuration(); }
        });
        
	}
	@Override
    protected void onDestroy() {
		// Drops the pending bar update and releases the underlying player.
		handler.removeCallbacksAndMessages(null);
		videodisplay.stopPlayback();
       super.onDestroy();
    }
	
	
	private void buttonNextClick(){
        int position = videodisplay.getCurrentPosition();
        // With less than 3 s left, it jumps to the end instead of past it. The length is read
        // once the video is prepared.
        if (mediaFileLengthInMilliseconds-position < skipStep)
            videodisplay.seekTo(mediaFileLengthInMilliseconds);
        else videodisplay.seekTo(skipStep + position);
    }
    /**
     * Example: at 2,000 ms it rewinds to 0; at 10,000 ms it goes to 7,000.
     */
    private void buttonPrevClick() {
        int position = videodisplay.getCurrentPosition();
        if (position < skipStep)
            videodisplay.seekTo(0);
        else videodisplay.seekTo(position - skipStep);
    }
    private void buttonPlayPauseClick() {
    	Log.d("Duration", Integer.toString(mediaFileLengthInMilliseconds));
    // Starting also starts the progress chain; pausing leaves that chain running.
    if (!videodisplay.isPlaying()) {
        videodisplay.start();
        playpausebutton.setImageResource(R.drawable.pause);
        primarySeekBarProgressUpdater();
    } else {
        videodisplay.pause();
        playpausebutton.setImageResource(R.drawable.play);
    }
    // Reread after either branch. Before the player is prepared the value can be invalid, which
    // the updater checks again.
    mediaFileLengthInMilliseconds = videodisplay.getDuration();	
    Log.d("Duration", Integer.toString(mediaFileLengthInMilliseconds));
    }
    
    private void primarySeekBarProgressUpdater() {
        // Rereads the length when it is not yet positive, so the bar is not computed against 0.
        if ( mediaFileLengthInMilliseconds <= 0 ) mediaFileLengthInMilliseconds = videodisplay.getDuration();
        Log.d("Duration", Integer.toString(mediaFileLengthInMilliseconds));
        	// Example: at 45,000 ms of 90,000 the ratio is 0.5, so the progress is 50.
        	bar.setProgress((int)(((float) videodisplay.getCurrentPosition() / mediaFileLengthInMilliseconds)*100) );
        Runnable notification = new Runnable() {
            public void run() {
                primarySeekBarProgressUpdater();
                // The buffer percentage drives the bar's secondary progress on every tick.
                secondarySeekBarProgressUpdater(videodisplay.getBufferPercentage());
            }
        };
        // Each run posts the next one 1000 ms later until onDestroy. A pending update is dropped
        // first, so repeated play clicks keep a single chain.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(notification, 1000);
    }
    
    private void seekMediaPlayerToSeekBarTouch(View v) {
        
        if (videodisplay.isPlaying()) {
            SeekBar sb = (SeekBar) v;
            // The length is divided by 100 first: 90,550 / 100 = 905, and 905 × 50 = 45,250 ms.
            // The seek happens only while playing.
            int playPositionInMilliseconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
            videodisplay.seekTo(playPositionInMilliseconds);
        }
    }
    
    private void secondarySeekBarProgressUpdater(int percent) {
	        bar.setSecondaryProgress(percent);
    }
    
    private void videoPlayingComplete(){
        // On completion only the icon is reset; the updater chain keeps ticking until onDestroy.
        playpausebutton.setImageResource(R.drawable.play);
    }

}
