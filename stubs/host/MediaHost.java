package host;

import android.content.Context;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the device's media decoder, not a real one: tells Robolectric's MediaPlayer how
 * long a raw audio resource plays, read from the WAV file itself.
 */
public final class MediaHost {

    public static void add(Context context, int resId) throws Exception {
        try (AudioInputStream audio = AudioSystem.getAudioInputStream(
                new BufferedInputStream(context.getResources().openRawResource(resId)))) {
            int millis = (int) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + resId),
                    new ShadowMediaPlayer.MediaInfo(millis, 0));
        }
    }
}
