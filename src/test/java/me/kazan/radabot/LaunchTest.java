/*
 * Tests the app's start path through LoadingActivity, the launcher activity. It shows an image,
 * waits at least two seconds of real time, starts MainActivity exactly once and finishes itself.
 * The tests also check the config saved as JSON under "last_config" in the "config" preferences.
 * That config is read at start, replaced by defaults when it is malformed, and written when
 * MainActivity is destroyed. Finally, the saved Wi-Fi network must be re-enabled only when a
 * different network is current.
 */
package me.kazan.radabot;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import me.kazan.radabot.activity.LoadingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the same preferences file and key that LaunchApp.save writes, so tests can plant
     * or inspect the stored JSON directly.
     */
    final SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);

    @Test
    public void launcherShowsLoadingThenOpensMainWithHomeGrid() throws Exception {
        TestRobot robot = new TestRobot();
        LaunchApp.save(context, robot.pointAppHere());
        long start = System.currentTimeMillis();
        Activity loading = LaunchApp.launch(context);
        // Wall-clock time is measured because the loading screen times itself with real time; it
        // must last at least 2000 ms.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertTrue(loading instanceof LoadingActivity);
        // The loading screen finishes itself once it has started MainActivity.
        assertTrue(loading.isFinishing());
        assertNotNull(((ImageView) loading.findViewById(R.id.loading_view)).getDrawable());
        // By this point the port stored in preferences has been loaded into the in-memory Config.
        assertEquals(robot.port(), Config.getDefaultConfig().getPort());
        MainActivity main = (MainActivity) LaunchApp.next(loading);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        // The home grid shows the 12 default items, with "Tiến" at position 1.
        assertEquals(12, grid.getAdapter().getItemCount());
        assertEquals("Tiến", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_name)).getText());
        robot.expectSetup();
    }

    @Test
    public void recreatedLoadingScreenOpensMainOnce() throws Exception {
        // Recreating the activity mid-wait must still result in a single start. After the delay,
        // one started intent is queued and the second read finds none.
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().recreate().get();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(shadowOf(loading).getNextStartedActivity());
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void brokenSavedJsonFallsBackToDefaults() {
        Config.setConfig(null);
        prefs.edit().putString("last_config", "{\"address\": [").commit();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertEquals("192.168.4.1", Config.getDefaultConfig().getAddress());
        assertEquals(12, Config.getDefaultConfig().getHomeConfigs().length);
    }

    @Test
    public void destroySavesConfigAndNextLaunchRestoresIt() throws Exception {
        TestRobot robot = new TestRobot();
        Config config = robot.pointAppHere();
        Config.ItemsConfig kick = new Config.ItemsConfig("Đá", "#K;", "#k;");
        // The press code is changed after construction, so the restore below proves that the
        // setter's value is the one saved.
        kick.setItemStartCode("#K2;");
        config.setExtConfigs(new Config.ItemsConfig[]{kick});
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        robot.expectSetup();
        // Destroying the activity writes the config, and the port is stored as a JSON string.
        first.pause().stop().destroy();
        assertTrue(prefs.getString("last_config", "").contains("\"port\":\"" + robot.port() + "\""));

        // Clearing the in-memory config forces the next launch to read it back from preferences.
        Config.setConfig(null);
        Activity loading = LaunchApp.launch(context);
        Config restored = Config.getDefaultConfig();
        assertEquals(robot.port(), restored.getPort());
        LaunchApp.next(loading);
        robot.expectSetup();
        assertEquals("Đá", restored.getExtConfigs()[0].getItemName());
        assertEquals("#K2;", restored.getExtConfigs()[0].getItemStartCode());
    }

    @Test
    public void rejoinsSavedWifiUnlessItIsCurrent() throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        network(wifi, "Office");
        int robotNet = network(wifi, "RobotNet");
        Config config = new TestRobot().pointAppHere();
        // The SSID is stored with surrounding quotes, the same form network() gives saved
        // networks.
        config.setLastWifi("\"RobotNet\"");
        LaunchApp.save(context, config);

        connectedTo(wifi, "Office");
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // While connected to another network, starting the loading screen enables the saved
        // network's id.
        assertEquals(robotNet, (int) shadowOf(wifi).getLastEnabledNetwork().first);

        // Enabling id -1 resets the last-enabled record, so the next check shows whether the app
        // enabled anything.
        wifi.enableNetwork(-1, false);
        connectedTo(wifi, "RobotNet");
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // The record is still -1, so nothing was rejoined while already on the saved network.
        assertEquals(-1, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    /**
     * Registers a network with its SSID in quotes and returns the id the fake WifiManager assigns.
     */
    static int network(WifiManager wifi, String ssid) {
        WifiConfiguration network = new WifiConfiguration();
        network.SSID = "\"" + ssid + "\"";
        return wifi.addNetwork(network);
    }

    /**
     * Makes the fake WifiManager report the given SSID as the current connection.
     */
    static void connectedTo(WifiManager wifi, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }
}
