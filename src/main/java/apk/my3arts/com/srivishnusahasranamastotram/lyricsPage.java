package apk.my3arts.com.srivishnusahasranamastotram;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the lyrics in the language picked on the spinner, with play, pause and stop controls that
 * mirror the ones in MainActivity and act on the shared audioPlay.mplayer.
 */
public class lyricsPage extends Activity implements
 SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener
{
	static Button startPauseLy;
	static SeekBar pbarly;
	Button   stopLy;
	
	TextView tV;
	ScrollView sv;
	 private TextView songCurrentDurationLabel1;
	    private TextView songTotalDurationLabel1;
	    int position,pybarStatus;
	    String playText ;
	    // Handler to update UI timer, progress bar etc,.
	    private Handler mHandlerL = new Handler();
	
	    /**
	     * The Thread is never started. It is only posted to mHandlerL as a Runnable. get() on the
	     * main thread always returns the same instance, so removeCallbacks cancels exactly what
	     * updateProgressBar posted.
	     */
	    private final ThreadLocal<Thread> mUpdateTimeTask = new ThreadLocal<Thread>() {
	    		@Override
	    	    protected Thread initialValue() {
	    	      return new Thread(new Runnable() {
	    	        @Override
	    	        public void run() {
	    	        	// With both values at 1 ms, both round down to 0 seconds. 0/0 gives NaN,
	    	        	// and intValue turns that into 0, so the bar shows 0.
	    	        	long totalDuration=1;long currentDuration=1;
	    	        try{
	    	        		// Throws NullPointerException until a player has been created with
	    	        		// mplayerCreate.
	    	        		totalDuration = audioPlay.mplayer.getDuration();
	    	        }
	    	        catch (NullPointerException e) {
	    	        	totalDuration=1;
	    	            // Print info for discovery
	    	            System.out.println("NullPointerException thrown!");
	    	        }
	    	        	// Displaying Total Duration time
	    	            songTotalDurationLabel1.setText(""+ MainActivity.utils.milliSecondsToTimer(totalDuration));
	    	            // Displaying time completed playing
	    	        try{
	    	            	currentDuration = audioPlay.mplayer.getCurrentPosition();
	    	        }
	    	        catch (NullPointerException e) {
	    	        	currentDuration=1;
    	            // Print info for discovery
    	            System.out.println("NullPointerException thrown!");
	    	        }  	           
	    	            songCurrentDurationLabel1.setText(""+ MainActivity.utils.milliSecondsToTimer(currentDuration));
	    	            // Updating progress bar
	    	            int progress = MainActivity.utils.getProgressPercentage(currentDuration, totalDuration);
	    	            pbarly.setProgress(progress);
	    	 
	    	            // Running this thread after 100 milliseconds. The Thread is posted, not this
	    	            // Runnable, so removeCallbacks(mUpdateTimeTask.get()) stops the loop.
	    	            mHandlerL.postDelayed(mUpdateTimeTask.get(), 100);
	    	            
	    	            // The button label doubles as the state. Playing means "Pause". Not
	    	            // playing and not "Resume" means stopped, so the bar resets to 0.
	    	            // Otherwise the player is paused.
	    	            if(audioPlay.mplayer.isPlaying()){
		    	    			startPauseLy.setText("Pause");
		    	    			pbarly.setEnabled(true);
	    	        MainActivity.pbar.setEnabled(true);


	    	    			}
	    	        	
	    	    		else
	    	    		if(!audioPlay.mplayer.isPlaying()&&!startPauseLy.getText().equals("Resume")){
	    	    			
	    	    			startPauseLy.setText("Play");
	    	    			pbarly.setEnabled(false);
	    	    			pbarly.setProgress(0);
	    	    	        MainActivity.pbar.setEnabled(false);
	    	    		
	    	    	    			
	    	    		    			}
	    	    		else{
	    	    			
	    	    			startPauseLy.setText("Resume");
	    	    			pbarly.setEnabled(true);
	    	    	        MainActivity.pbar.setEnabled(true);

	    	    		}
	    	        }
	    	      });
	    	    }
	    	  };
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyricslayout);
	   
		// The starting intent must carry extras, or getExtras() is null. Missing int keys read as
		// 0.
		Intent intent = getIntent();
	   position =intent.getExtras().getInt("id");
	   pybarStatus =intent.getExtras().getInt("seekbarlyStatus");
	   playText =intent.getExtras().getString("startButtonText");
	   
	   pbarly = (SeekBar) findViewById(R.id.seekBarly);
	   startPauseLy= (Button) findViewById(R.id.buttonPlayly);
	   stopLy= (Button) findViewById(R.id.buttonStoply);
	   tV=(TextView) findViewById(R.id.textView);
	   sv=(ScrollView) findViewById(R.id.scrollView);
       songCurrentDurationLabel1 = (TextView) findViewById(R.id.songCurrentDurationLabel1);
       songTotalDurationLabel1 = (TextView) findViewById(R.id.songTotalDurationLabel1);
       
	  
	   tV.setText(showLyrics(3,position));
	   sv.setBackgroundResource(R.drawable.vishnu2);
	   // This reads the layout's default label, because startPauseLy is only set to playText
	   // further down.
	   if(!(pybarStatus==0) ||startPauseLy.getText().equals("Play"))
       {	
   	   
   	   }
   	   else
   	   {
   		   
   		pbarly.setEnabled(false);
   	   }
	                                           
	   pbarly.setOnSeekBarChangeListener(this);
	   pbarly.setProgress(0);
	   // setProgress is clamped to the current max, so pybarStatus is applied only after the max
	   // becomes 100.
	   pbarly.setMax(100);
	   pbarly.setProgress(pybarStatus);
	   startPauseLy.setText(playText);
	   
	   // Starts the refresh loop whether or not anything is playing.
	   updateProgressBar();
	   Spinner spinner = (Spinner) findViewById(R.id.spinner_times_lyrics);
       
       // Spinner click listener
       spinner.setOnItemSelectedListener(this);
        
       // Spinner Drop down elements
       List<String> categories = new ArrayList<String>();
       categories.add("English");
       categories.add("Telugu");
       categories.add("Kannada");
       categories.add("Hindi");     
       categories.add("Tamil");
        
       
       // Creating adapter for spinner
       ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories) {
    	    @Override
    	    public View getDropDownView(int position, View convertView,ViewGroup parent) {
    	        View view = super.getDropDownView(position, convertView, parent);
    	        TextView tv = (TextView) view;
    	        tv.setTextColor(Color.parseColor("#000000"));
    	        tv.setBackgroundResource(R.drawable.newbutton);

    	        return view;
    	    }
    	};
       
       // Drop down layout style - list view with radio button
       dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
       // attaching data adapter to spinner
       spinner.setAdapter(dataAdapter);
       startPauseLy.setOnClickListener(new View.OnClickListener()
       {
           @Override
           /**
            * toggle function for Play/Pause/Resume
            * if Play pressed, the song is created from the audio file and started,
            * the progress bar updates are started and the button text will be set to Pause,
            * if Pause pressed, song will get pause, button text will be set to Resume
            * if Resume pressed, song will continue playing from the position at which it has paused and the
            * button text will be set to Pause.
            *
            * The button text and slider on the Main activity are kept in step.
            * @param view
            */
           public void onClick(View view) {
           	// These labels must match the strings checked in the update task and set on
           	// MainActivity.startPause.
           	if(startPauseLy.getText().equals("Pause"))
           	{
           		// The label only reads "Pause" after a player has been started, so mplayer is
           		// non-null here.
           		audioPlay.mplayer.pause();
           		startPauseLy.setText("Resume");
           		MainActivity.startPause.setText("Resume");
           		pbarly.setEnabled(false);
           		MainActivity.pbar.setEnabled(false);
           	}
           	else if (startPauseLy.getText().equals("Resume"))
           	{
           		audioPlay.mplayer.start();
           		startPauseLy.setText("Pause");
          		MainActivity.startPause.setText("Pause");
           		updateProgressBar();
           		pbarly.setEnabled(true);
      	        MainActivity.pbar.setEnabled(true);
       }
       else if (startPauseLy.getText().equals("Play"))
       {
       	    // "Play" builds a new player from R.raw.vs_f, so playback starts from the beginning.
       	    audioPlay.mplayerCreate(getApplicationContext(), R.raw.vs_f);
       		audioPlay.mplayer.start();
       		startPauseLy.setText("Pause");
      		MainActivity.startPause.setText("Pause");
       		updateProgressBar();
       		pbarly.setEnabled(true);
	        MainActivity.pbar.setEnabled(true);


       }
           }
        });
       
       stopLy.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
        	   // After stop the label goes back to "Play", so the next press recreates the player
        	   // instead of calling start on a stopped one.
        	   audioPlay.mplayer.stop();
        	   startPauseLy.setText("Play");
	    	   pbarly.setEnabled(false);
        	   MainActivity.pbar.setEnabled(false);
       		MainActivity.startPause.setText("Play");

           	
           }
       });
	}

	@Override
	protected void onDestroy()
	{
		// Stops the refresh loop, so it no longer runs for a page that is gone.
		mHandlerL.removeCallbacks(mUpdateTimeTask.get());
		super.onDestroy();
	}
	// function to read the from the text files to show lyrics on text view dependent on the
	// language of choice set from the spinner
	private String showLyrics(int slang,int id)
	{
		// The slang values come from onItemSelected: 1 Telugu, 2 English, 3 Hindi, 4 Kannada, 5
		// Tamil. Any other value also loads l_h. id is not used.
		InputStream is2;
		if(slang==1)
		{
			is2= getResources().openRawResource(R.raw.l_t);
		}
		else if(slang==2)
		{
			is2= getResources().openRawResource(R.raw.l_e);
		}
		else if(slang==3)
		{
			is2= getResources().openRawResource(R.raw.l_h);
		}
		else if(slang==4)
		{
			is2= getResources().openRawResource(R.raw.l_kannada);
		}
		else if(slang==5)
		{
			is2= getResources().openRawResource(R.raw.vs_tamil);
		}
		else
		{
		    is2= getResources().openRawResource(R.raw.l_h);

		}
		 System.out.println(is2);
		  	      // Reads one byte at a time. toString() decodes with the platform default
		  	      // charset, UTF-8 on Android, so the files must be UTF-8. On IOException the
		  	      // bytes read so far are returned.
		  	      ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
		  	        int k;
		  	        try {
		  	           
						while ((k = is2.read()) != -1) {
		  	                byteArrayOutputStream2.write(k);
		  	            }
		  	            is2.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		  	        return byteArrayOutputStream2.toString();
	}


    /**
     * Update timer on seekbar
     * */
    public void updateProgressBar() 
   {
        mHandlerL.postDelayed(mUpdateTimeTask.get(), 100);        
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
    	mHandlerL.removeCallbacks(mUpdateTimeTask.get());
    }
 
    /**
     * When user stops moving the progress hanlder
     * */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stops the refresh so it can't move the bar while the seek is applied. It is restarted
        // right after.
        mHandlerL.removeCallbacks(mUpdateTimeTask.get());
        int totalDuration = 0;
    	totalDuration = audioPlay.mplayer.getDuration();

        // For example, progress 50 of a 185,400 ms track seeks to 92,000 ms.
        int currentPosition = MainActivity.utils.progressToTimer(seekBar.getProgress(), totalDuration);
 
        // forward or backward to certain seconds
        audioPlay.mplayer.seekTo(currentPosition);
 
        // update timer progress again
        updateProgressBar();
    }

	@Override
	// show lyrics on text view respective of the spinner selection
	public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) 
	{
		
		// Matches by label, so these strings must stay identical to the spinner entries.
		String item=parent.getItemAtPosition(pos).toString();
		
	if(item.equals("English"))
	     {
	                   
	            tV.setText(showLyrics(2,position));
	}
	else if(item.equals("Telugu"))
	{
		           
	           
	           tV.setText(showLyrics(1,position));
	}
	else if(item.equals("Kannada"))
	{
		           
	      
	           tV.setText(showLyrics(4,position));
	}
	else if(item.equals("Hindi"))
	{
		               
	          
	          tV.setText(showLyrics(3,position));
	}
	else if(item.equals("Tamil"))
	{
		               
	         
	          tV.setText(showLyrics(5,position));
	}
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) 
	{
		
	}

	/**
	 * Seeking happens only when the touch ends, not on every drag step.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}
	
	
}
