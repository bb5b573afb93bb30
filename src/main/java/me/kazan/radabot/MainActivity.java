/*
 * Shows three fragments behind a bottom navigation bar and keeps a single socket link to the bot
 * through the WifiSocketTask singleton. onCreate loads the home fragment and calls connect2Socket,
 * which takes the shared Config, registers an event callback and starts the connection. Every
 * event message is appended to a running log, shown in whatever TextView a fragment hands to
 * setMessageTextView, and commands go out through sendButtonPressed. On destroy the Config is
 * saved as JSON in preferences and the callback is removed.
 */
package me.kazan.radabot;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import me.kazan.radabot.callback.ResultCallback;
import me.kazan.radabot.fragment.ExtConfigFragment;
import me.kazan.radabot.fragment.HomeConfigFragment;
import me.kazan.radabot.fragment.SettingsFragment;

public class MainActivity extends AppCompatActivity {
    private TextView mTextMessage;
    private static final String TAG = "RA.DIY.BOT";
    /**
     * The log grows by one line per non-empty event message and is never trimmed. It starts with
     * the tag.
     */
    private String responseText = TAG + "\n";
    private Toast mToast;
    private Config mConfig;
    private boolean saveWifiConfig = false;
    private ResultCallback<WifiSocketTask.DataObject> mSocketCallback;
    /**
     * Starts as home to match the fragment that onCreate loads. Choosing the tab already shown
     * falls through to return false and keeps the current fragment.
     */
    int selectedMenu = R.id.navigation_home;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    if (selectedMenu != R.id.navigation_home) {
                        selectedMenu = R.id.navigation_home;
                        getSupportFragmentManager().beginTransaction().replace(R.id.content, new HomeConfigFragment()).commit();
                        return true;
                    }
                    break;
                case R.id.navigation_dashboard:
                    if (selectedMenu != R.id.navigation_dashboard) {
                        selectedMenu = R.id.navigation_dashboard;
                        getSupportFragmentManager().beginTransaction().replace(R.id.content, new ExtConfigFragment()).commit();
                        return true;
                    }
                    break;
                case R.id.navigation_notifications:
                    if (selectedMenu != R.id.navigation_notifications) {
                        selectedMenu = R.id.navigation_notifications;
                        getSupportFragmentManager().beginTransaction().replace(R.id.content, new SettingsFragment()).commit();
                        return true;
                    }
                    break;
            }
            return false;
        }

    };

    @Override
    protected void onDestroy() {
        // commit() writes synchronously, so the JSON is stored before the activity finishes. It
        // goes under the key "last_config" in the "config" preferences file.
        SharedPreferences pref = getSharedPreferences("config", MODE_PRIVATE);
        pref.edit().putString("last_config", new Gson().toJson(mConfig)).commit();
        // WifiSocketTask outlives the activity, so without this its callback list would keep
        // calling into a destroyed activity.
        WifiSocketTask.getInstance().removeEventCallback(mSocketCallback);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppsUtils.lockOrientationPortrait(this);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new HomeConfigFragment()).commit();

        connect2Socket();
    }

    /**
     * An empty or null txt only redraws the view. The trailing "_" is added to the displayed text,
     * not to the stored log.
     */
    public void addResponseText(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            responseText += txt + "\n";
        }
        if (mTextMessage != null) {
            mTextMessage.setText(responseText + "_");
        }
    }

    /**
     * Calling addResponseText("") shows the log gathered before this view existed.
     */
    public void setMessageTextView(TextView view) {
        mTextMessage = view;
        addResponseText("");
    }

    /**
     * A non-numeric port such as "abc" makes parseInt throw. The failure is shown as a status
     * instead of reaching WifiSocketTask.
     */
    public void connectButtonPressed(View v) {
        try {
            String host = mConfig.getAddress();
            int port = Integer.parseInt(mConfig.getPort());
            WifiSocketTask.getInstance().connect(host, port);
        } catch (Exception e) {
            e.printStackTrace();
            setStatus("Invalid address/port!");
        }
    }

    public void sendButtonPressed(String msg) {
        Log.v(TAG, "[TX] " + msg);
        WifiSocketTask.getInstance().send(msg);
    }

    /**
     * Cancelling the previous toast shows only the newest status instead of queuing them. The
     * message also becomes the activity title.
     */
    private void setStatus(String msg) {
        Log.v(TAG, msg);
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        mToast.show();
        setTitle(msg);
    }

    private void gotMessage(String msg) {

    }

    private void setWifiConfig() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        Log.v("save last wifi", ssid);
        mConfig.setLastWifi(ssid);
    }

    /**
     * The config must be set before connectButtonPressed reads the address and port. The callback
     * is registered first so that the "Connecting to" status reaches it.
     */
    private void connect2Socket() {
        mConfig = Config.getDefaultConfig();
        WifiSocketTask.getInstance().setEventCallback(mSocketCallback = new ResultCallback<WifiSocketTask.DataObject>() {
            @Override
            public void onResult(WifiSocketTask.DataObject result) {
                if (result != null) {
                    // Only the first received line after this activity's creation records the
                    // current SSID.
                    if (result.getCode() == WifiSocketTask.SOCKET_RX_CODE && !saveWifiConfig) {
                        setWifiConfig();
                        saveWifiConfig = true;
                    }
                    gotMessage(result.getData());
                    addResponseText(result.getMessage());
                }
            }
        });
        connectButtonPressed(null);
    }
}
