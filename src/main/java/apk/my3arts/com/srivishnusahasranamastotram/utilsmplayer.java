package apk.my3arts.com.srivishnusahasranamastotram;

/**
 * Time formatting and conversion between playback position and a 0 to 100 progress value.
 */
public class utilsmplayer 
{
	/**
	 * for the time converstion
	 * @param milliseconds
	 * @return
	 */
	public String milliSecondsToTimer(long milliseconds)
	{
		String finalTimerString = "";
		String secondsString = "";		
		// Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        // Minutes are not zero-padded. For example, 3,725,000 ms gives "1:2:05".
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);

        // Add hours only if there are any
        if (hours > 0)
        {
            finalTimerString = hours + ":";
        }
 
        if (seconds < 10)
            secondsString = "0" + seconds;
        else
        secondsString = "" + seconds;
         
		finalTimerString = finalTimerString + minutes + ":" + secondsString;
		return finalTimerString;
	}
	
	/**
	 * Function to get Progress percentage
	 * 
	 * @param currentDuration,
	 * @param totalDuration
	 * @return
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration)
	{
		Double percentage = (double) 0;
		
		// Both values are cut to whole seconds. A total under 1 s makes totalSeconds 0. Then 0/0
		// gives NaN, so the result is 0, and a nonzero current gives Infinity, so the result is
		// Integer.MAX_VALUE.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);
		
		// calculating percentage
		percentage =(((double)currentSeconds) / totalSeconds) * 100;
		
		// return percentage
		return percentage.intValue();
	}
	

	public int progressToTimer(int progress, int totalDuration) 
	{
        int currentDuration = 0;
        // Works in whole seconds. For example, 50 with 185,400 ms gives 92 s, so it returns
        // 92,000.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);
        
        // return current duration in milliseconds
        return currentDuration * 1000;
    }
}
