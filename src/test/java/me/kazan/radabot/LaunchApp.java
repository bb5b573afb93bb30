package me.kazan.radabot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not a test: surefire's default names leave it out). Run with
 * -Dtest=LaunchApp -Drobot.port=PORT while stubs/robot.py listens on that port: the saved config
 * points the app at 127.0.0.1:PORT, the launcher activity starts, MainActivity follows, and the
 * Settings tab's log is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Config saved = Config.getDefaultConfig();
        saved.setAddress("127.0.0.1");
        saved.setPort(System.getProperty("robot.port", "3333"));
        save(context, saved);

        MainActivity main = (MainActivity) next(launch(context));
        System.out.println("Screen: " + main.getClass().getSimpleName() + ", home grid of "
                + ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount() + " buttons");
        GridTest.tab(main, R.id.navigation_notifications);
        TextView log = (TextView) main.findViewById(R.id.settings_log);
        TestRobot.waitFor(() -> log.getText().toString().contains("[RX] #POOL;"));
        System.out.println("Title: " + main.getTitle() + "\nSettings: " + ((TextView) main.findViewById(R.id.settings_address)).getText()
                + ":" + ((TextView) main.findViewById(R.id.settings_port)).getText() + "\nLog:\n" + log.getText());
    }

    /**
     * Stores the config where the app keeps it between runs, and forgets the one in memory.
     */
    static void save(Context context, Config config) {
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("last_config", new Gson().toJson(config)).commit();
        Config.setConfig(null);
    }

    /**
     * Starts the manifest's launcher activity and waits until it has started the next one.
     */
    static Activity launch(Context context) throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity loading = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // The loading screen times itself with System.currentTimeMillis(), which runs in real time.
        for (int i = 0; i < 50 && shadowOf(loading).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return loading;
    }

    /**
     * Creates and shows the activity that the given one started.
     */
    static Activity next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }
}
