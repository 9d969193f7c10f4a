package apk.my3arts.com.srivishnusahasranamastotram;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Holds the one player that MainActivity and lyricsPage share.
 */
public class audioPlay
{
	static MediaPlayer mplayer;

	/**
	 * Replaces the shared player with a new one made from the raw resource, ready to start.
	 */
	public static void mplayerCreate(Context context, int resId)
	{
		if(mplayer!=null)
		{
			mplayer.release();
		}
		mplayer = MediaPlayer.create(context, resId);
	}
}
