/*
 * Works through the press steps against the screen on top of a stack, advancing the paused main
 * looper one simulated second after each step, so a posted 100 ms refresh runs at once and with no
 * real wait, unlike on a device.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import apk.my3arts.com.srivishnusahasranamastotram.R;
import com.startapp.networkTest.c.a.a;
import com.startapp.networkTest.c.a.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for an Android device, run under Robolectric (see README). start() launches the app from
 * its manifest's launcher entry, as Android does, and prints each screen it shows; -Dpress lists
 * steps: a view id clicks it, id=N picks item N of a spinner or releases a bar at N, "back" closes
 * the screen and destroys it, "wait" does nothing; one second passes after each. probe() runs the
 * echo probe over LoopbackNetwork.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaHost.add(app, R.raw.vs_f);
        show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (String step : System.getProperty("press", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            String[] idValue = step.split("=");
            View view = screens.peek().get().findViewById(app.getResources().getIdentifier(idValue[0], "id", app.getPackageName()));
            if (step.equals("back")) {
                screens.pop().pause().stop().destroy();
            } else if (view instanceof Spinner) {
                ((Spinner) view).setSelection(Integer.parseInt(idValue[1]));
            } else if (view instanceof SeekBar) {
                SeekBar bar = (SeekBar) view;
                bar.setProgress(Integer.parseInt(idValue[1]));
                shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            } else if (view != null) {
                view.performClick();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(screens.peek().get()).getNextStartedActivity();
            System.out.println("after " + step + ":");
            if (next != null) {
                show(next);
            } else {
                print(screens.peek().get().findViewById(android.R.id.content), "  ");
            }
        }
    }

    private void show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The screen beneath stays resumed, unlike Android, which pauses and stops a covered
        // activity; only "back" takes a screen through pause, stop and destroy.
        screens.push(Robolectric.buildActivity(type, intent).setup());
        System.out.println("screen " + type.getSimpleName() + ":");
        print(screens.peek().get().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " id/" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ProgressBar) {
            line += " " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax();
        }
        System.out.println(line + (view.isEnabled() ? "" : " (disabled)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    @Config(shadows = LoopbackNetwork.class)
    public void probe() throws Exception {
        a probe = new a(InetAddress.getByName(System.getProperty("address", "127.0.0.1")), 3, 200, 1000, 56);
        probe.a(new c() {
            @Override
            public void a(long sinceStartMillis, long roundTripMillis) {
                System.out.println("report: " + sinceStartMillis + " ms since start, round trip " + roundTripMillis + " ms");
            }
        });
        probe.a();
    }
}
