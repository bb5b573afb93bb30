/*
 * Runs MainActivity under Robolectric against a local TestRobot server and checks the connection
 * from both ends. The tests cover the setup lines and YES_CODE sent on connect, a received line
 * reaching the log along with the current Wi-Fi being saved, and a reconnect to a port typed in
 * Settings. They also cover recovery after the robot closes its side, and the status shown for a
 * malformed port and for a port nobody listens on. Each test waits on the real socket, either by
 * polling the Settings log or by reading the robot's queue.
 */
package me.kazan.radabot;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    @Test
    public void connectsAtStartAndSendsSetupThenYes() throws Exception {
        TestRobot robot = new TestRobot();
        MainActivity main = robot.startMain();
        // Waiting for the YES_CODE line guarantees the whole connect sequence is logged, so the
        // order Connecting, Connected!, then #ECHO0; as the first sent line can be checked in one
        // string.
        String log = TestRobot.waitForLog(main, "[TX] " + Config.YES_CODE);
        assertTrue(log, log.contains("[STATUS] Connecting to 127.0.0.1:" + robot.port() + "\n[STATUS] Connected!\n[TX] #ECHO0;"));
    }

    @Test
    public void receivedLineReachesLogAndSavesWifi() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The fake Wi-Fi is in place before the activity starts; its SSID is expected in Config's
        // last Wi-Fi once the robot's line has been logged.
        LaunchTest.connectedTo(wifi, "RobotNet");
        TestRobot robot = new TestRobot();
        MainActivity main = robot.startMain();
        robot.send("OK 42");
        TestRobot.waitForLog(main, "[RX] OK 42");
        assertEquals(wifi.getConnectionInfo().getSSID(), Config.getDefaultConfig().getLastWifi());
        assertTrue(Config.getDefaultConfig().getLastWifi().contains("RobotNet"));
    }

    @Test
    public void settingsConnectMovesToTypedAddress() throws Exception {
        TestRobot first = new TestRobot();
        TestRobot second = new TestRobot();
        MainActivity main = first.startMain();
        TestRobot.waitForLog(main, "[TX] " + Config.YES_CODE);
        assertEquals("127.0.0.1", ((EditText) main.findViewById(R.id.settings_address)).getText().toString());
        ((EditText) main.findViewById(R.id.settings_port)).setText(second.port());
        main.findViewById(R.id.settings_connect).performClick();
        // The second robot receiving the full setup sequence proves a new connection was made to
        // it.
        second.expectSetup();
        assertEquals(second.port(), Config.getDefaultConfig().getPort());
        String log = TestRobot.waitForLog(main, "[STATUS] Connecting to 127.0.0.1:" + second.port());
        // The log as a whole must contain no "error" line after switching robots.
        assertTrue(log, !log.contains("error"));
    }

    @Test
    public void robotClosingIsSeenAndNextPressReconnectsAndSends() throws Exception {
        TestRobot robot = new TestRobot();
        MainActivity main = robot.startMain();
        // Closing the robot's end makes the app's read fail, which is logged as Receive data
        // error.
        robot.client.close();
        TestRobot.waitForLog(main, "[STATUS] Receive data error");
        GridTest.tab(main, R.id.navigation_home);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Pressing item 1 of the home grid after the failure is expected to reconnect. Six lines
        // are read in any order, and both the item's press code and #FA1; must be among them.
        GridTest.touch(grid, MotionEvent.ACTION_DOWN, GridTest.centerX(grid, 1), GridTest.centerY(grid, 1));
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 6; i++) lines.add(robot.next());
        assertTrue(lines.toString(), lines.contains("#DW20H;#DW21H;") && lines.contains("#FA1;"));
    }

    @Test
    public void badPortGivesInvalidStatus() throws Exception {
        TestRobot robot = new TestRobot();
        // A non-numeric port is rejected before any connection; the message shows both as the
        // title and as a toast.
        robot.pointAppHere().setPort("33x");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Invalid address/port!", main.getTitle().toString());
        assertEquals("Invalid address/port!", ShadowToast.getTextOfLatestToast());
        // Pending main-thread work is run first, so any send it would trigger has had its chance
        // before the queue is checked for emptiness.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(robot.received.poll());
    }

    @Test
    public void nothingListeningGivesOpenSocketError() throws Exception {
        // Binding port 0 and closing at once yields a free port that nothing listens on, so the
        // connect attempt must end in Open socket error.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Config config = new TestRobot().pointAppHere();
        config.setPort(String.valueOf(closed.getLocalPort()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestRobot.waitForLog(main, "[STATUS] Open socket error");
    }
}
