package me.kazan.radabot;

import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The robot for the tests: a server on 127.0.0.1 that queues every line it receives and can
 * answer on its latest connection. Also the tests' ways to start and wait for the app.
 */
class TestRobot {
    final ServerSocket server;
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    volatile Socket client;

    TestRobot() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    client = socket;
                    Thread reader = new Thread(() -> {
                        try {
                            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                            for (String line; (line = in.readLine()) != null; ) received.add(line);
                        } catch (IOException ignored) {
                        }
                    });
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (IOException ignored) {
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    String port() {
        return String.valueOf(server.getLocalPort());
    }

    /** The next line received, or null after 10 s. */
    String next() throws InterruptedException {
        return received.poll(10, TimeUnit.SECONDS);
    }

    void send(String line) throws IOException {
        client.getOutputStream().write((line + "\n").getBytes("UTF-8"));
    }

    /** Checks that the robot receives the setup lines and then YES_CODE, as on every connect. */
    void expectSetup() throws InterruptedException {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 6; i++) lines.add(next());
        List<String> expected = new ArrayList<>(Arrays.asList(Config.SETUP_CODE.split("\r\n")));
        expected.add(Config.YES_CODE);
        assertEquals(expected, lines);
    }

    /** A fresh default Config pointed at this robot, as the app's settings would. */
    Config pointAppHere() {
        Config.setConfig(null);
        Config config = Config.getDefaultConfig();
        config.setAddress("127.0.0.1");
        config.setPort(port());
        return config;
    }

    /** Starts MainActivity on this robot and waits until it has connected. */
    MainActivity startMain() throws InterruptedException {
        pointAppHere();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        expectSetup();
        return main;
    }

    /** Runs the main looper, in real time, until the condition holds (10 s at most). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** Opens the Settings tab and waits until its log holds the text; returns the log. */
    static String waitForLog(MainActivity main, String text) throws InterruptedException {
        main.findViewById(R.id.navigation_notifications).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView log = (TextView) main.findViewById(R.id.settings_log);
        assertTrue("log lacks " + text + ":\n" + log.getText(), waitFor(() -> log.getText().toString().contains(text)));
        return log.getText().toString();
    }
}
