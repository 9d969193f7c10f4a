/*
 * Runs MainActivity and lyricsPage together under Robolectric with a paused main looper, so time
 * moves only inside idle(). Both screens act on the static audioPlay.mplayer and on the static
 * startPause, pbar, startPauseLy and pbarly fields, and the tests rely on that sharing. MediaHost
 * gives the player the WAV's real length, which the tests read as 0:05. The utils rules are fixed
 * at the end: whole seconds, with leftover milliseconds dropped.
 */
package apk.my3arts.com.srivishnusahasranamastotram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import host.MediaHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private MainActivity main;

    @Before
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The player is static and would carry over from the previous test; with null, onCreate
        // builds a fresh one.
        audioPlay.mplayer = null;
        // Must come before setup, so that the player made in onCreate reports the WAV's own
        // length.
        MediaHost.add(app, R.raw.vs_f);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so the 100 ms refresh is
        // already posted.
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static void idle(long millis) {
        // Posted callbacks run only as simulated time passes here; idle(200) lets the 100 ms
        // refresh tick at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private ActivityController<lyricsPage> lyrics;

    private lyricsPage openLyrics() {
        main.findViewById(R.id.buttonLyrics).performClick();
        // The shadow only records the started intent; building the page from it hands the page the
        // extras that MainActivity put.
        lyrics = Robolectric.buildActivity(lyricsPage.class, shadowOf(main).getNextStartedActivity()).setup();
        idle(200);
        return lyrics.get();
    }

    @Test
    public void launcherEntryOpensMainScreenWithSharedPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        assertEquals("Play", MainActivity.startPause.getText().toString());
        assertEquals("Stop", text(R.id.buttonStop));
        assertNotNull(main.findViewById(R.id.buttonLyrics));
        assertNotNull(audioPlay.mplayer);
        idle(200);
        // Only the refresh fills the total label, hence the idle before reading it.
        assertEquals("0:05", text(R.id.songTotalDurationLabel));
        // Disabled because the refresh finds the player stopped and the label still "Play", not
        // "Resume".
        assertFalse(MainActivity.pbar.isEnabled());
    }

    @Test
    public void mainPlayPauseResumeStop() {
        MainActivity.startPause.performClick();
        assertEquals("Pause", MainActivity.startPause.getText().toString());
        assertTrue(audioPlay.mplayer.isPlaying());
        MainActivity.startPause.performClick();
        // The refresh runs during this idle but leaves "Resume" in place, because its middle
        // branch skips that label.
        idle(300);
        assertEquals("Resume", MainActivity.startPause.getText().toString());
        assertFalse(audioPlay.mplayer.isPlaying());
        MainActivity.startPause.performClick();
        assertEquals("Pause", MainActivity.startPause.getText().toString());
        assertTrue(audioPlay.mplayer.isPlaying());
        main.findViewById(R.id.buttonStop).performClick();
        // After Stop the label is "Play" and the player is idle, so the refresh disables the bar
        // and sets it to 0.
        idle(300);
        assertEquals("Play", MainActivity.startPause.getText().toString());
        assertFalse(audioPlay.mplayer.isPlaying());
        assertFalse(MainActivity.pbar.isEnabled());
    }

    /** Two seconds after play, the time label reads 0:02 and the bar 40; the refresh leaves a dragged bar alone; releasing it at 80 seeks to 4 s. */
    private static void playThenSeek(Button play, TextView current, SeekBar bar, SeekBar.OnSeekBarChangeListener screen) {
        play.performClick();
        // The tick at 2100 ms reads a 2 s position of a 5 s length: 2 of 5 whole seconds gives 40,
        // and the label shows 0:02.
        idle(2100);
        assertEquals("0:02", current.getText().toString());
        assertEquals(40, bar.getProgress());
        // This removes the refresh, so the 500 ms idle below cannot overwrite the 80.
        screen.onStartTrackingTouch(bar);
        bar.setProgress(80);
        idle(500);
        assertEquals(80, bar.getProgress());
        // progressToTimer(80, 5000) works in whole seconds: 80% of 5 s is 4 s, so 4000 ms.
        screen.onStopTrackingTouch(bar);
        // idle(0) runs only callbacks that are already due, without advancing time, so the
        // position read is the seek point itself.
        idle(0);
        assertEquals(4000, audioPlay.mplayer.getCurrentPosition());
    }

    @Test
    public void mainProgressFollowsPlaybackAndReleasingBarSeeks() {
        playThenSeek(MainActivity.startPause, (TextView) main.findViewById(R.id.songCurrentDurationLabel), MainActivity.pbar, main);
    }

    @Test
    public void lyricsButtonHandsOnBarAndLabel() {
        MainActivity.startPause.performClick();
        idle(2100);
        main.findViewById(R.id.buttonLyrics).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(lyricsPage.class.getName(), intent.getComponent().getClassName());
        assertEquals(40, intent.getIntExtra("seekbarlyStatus", -1));
        assertEquals("Pause", intent.getStringExtra("startButtonText"));
        // Only the presence of "id" is checked, not its value of 0.
        assertTrue(intent.hasExtra("id"));
    }

    @Test
    public void spinnerShowsEachLanguage() {
        lyricsPage page = openLyrics();
        Spinner spinner = (Spinner) page.findViewById(R.id.spinner_times_lyrics);
        String[] lyrics = {"Om Namo Narayanaya", "ఓం నమో నారాయణాయ", "ಓಂ ನಮೋ ನಾರಾಯಣಾಯ", "ॐ नमो नारायणाय", "ஓம் நமோ நாராயணாய"};
        for (int i = 0; i < lyrics.length; i++) {
            spinner.setSelection(i);
            // The idle lets any posted selection callback run before tV is read.
            idle(100);
            assertEquals(lyrics[i] + "\n", page.tV.getText().toString());
        }
    }

    @Test
    public void lyricsControlsKeepMainScreenInStep() {
        lyricsPage page = openLyrics();
        // There is no idle between clicks, so the main label must change in the click path itself
        // and not through MainActivity's refresh, which cannot run before the next idle.
        lyricsPage.startPauseLy.performClick();
        assertTrue(audioPlay.mplayer.isPlaying());
        assertEquals("Pause", MainActivity.startPause.getText().toString());
        lyricsPage.startPauseLy.performClick();
        assertFalse(audioPlay.mplayer.isPlaying());
        assertEquals("Resume", MainActivity.startPause.getText().toString());
        assertFalse(MainActivity.pbar.isEnabled());
        lyricsPage.startPauseLy.performClick();
        assertEquals("Pause", MainActivity.startPause.getText().toString());
        page.stopLy.performClick();
        idle(300);
        assertFalse(audioPlay.mplayer.isPlaying());
        assertEquals("Play", lyricsPage.startPauseLy.getText().toString());
        assertEquals("Play", MainActivity.startPause.getText().toString());
    }

    @Test
    public void lyricsProgressFollowsPlaybackAndReleasingBarSeeks() {
        lyricsPage page = openLyrics();
        TextView current = (TextView) page.findViewById(R.id.songCurrentDurationLabel1);
        playThenSeek(lyricsPage.startPauseLy, current, lyricsPage.pbarly, page);
        // Once the page is left, its refresh stops while playback goes on.
        lyrics.pause().stop().destroy();
        // Read after destroy: any tick the page still had posted would change this within the next
        // 500 ms.
        String shown = current.getText().toString();
        idle(500);
        assertEquals(shown, current.getText().toString());
    }

    @Test
    public void timeAndProgressRules() {
        utilsmplayer utils = MainActivity.utils;
        // 3725000 ms is 1 h 2 min 5 s; hours and minutes are not padded, but seconds always take
        // two digits.
        assertEquals("1:2:05", utils.milliSecondsToTimer(3725000));
        // 150999 ms truncates to 150 s, which is 2 min 30 s.
        assertEquals("2:30", utils.milliSecondsToTimer(150999));
        // 2999 ms truncates to 2 s of 5 s, which is 40, not 59.
        assertEquals(40, utils.getProgressPercentage(2999, 5000));
        assertEquals(0, utils.getProgressPercentage(0, 999));
        // 185400 ms truncates to 185 s; 50% gives 92.5 s, which truncates to 92 s, so 92000.
        assertEquals(92000, utils.progressToTimer(50, 185400));
    }
}
