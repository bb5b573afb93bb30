package me.kazan.radabot.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.gson.Gson;

import java.util.List;

import me.kazan.radabot.Config;
import me.kazan.radabot.MainActivity;
import me.kazan.radabot.R;

/**
 * Application loading screen
 */

public class LoadingActivity extends AppCompatActivity{

    /**
     * Minimum time in milliseconds the loading screen stays up. With the 100 ms polling below,
     * MainActivity opens between about 2000 and 2100 ms after mWaitingTime is taken.
     */
    final int MAX_WAIT = 2000;
    long mWaitingTime;
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        //animate text
        loadingAnimate();

        //setup app config
        loadAndConfig();

        //get current time millis
        mWaitingTime = System.currentTimeMillis();

        // The runnable below reposts itself every 100 ms and starts MainActivity once. It clears
        // the handler first, so at most one pending copy sits in the queue.
        mHandler = new Handler();

        //loop running
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                //remove all callback and message to handler
                mHandler.removeCallbacksAndMessages(null);

                // When the activity is already finishing, the loop ends without reposting, so
                // MainActivity is not opened after the user has left.
                if(LoadingActivity.this != null && !LoadingActivity.this.isFinishing()){

                    //get current time
                    if(System.currentTimeMillis() - mWaitingTime > MAX_WAIT ){

                        //start main activity
                        Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                        startActivity(intent);

                        //stop loading activity
                        LoadingActivity.this.finish();
                    }
                    else {

                        //continue loop
                        mHandler.postDelayed(this, 100);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed without finishing, as on rotation, must not open MainActivity too.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    void loadingAnimate(){

        //get screen size
        getResources().getDisplayMetrics();

        ImageView loadingView = (ImageView) findViewById(R.id.loading_view);

        //set alpha from 0 to 1
        loadingView.setAlpha(0);
        // Fades in from 1000 ms to 1500 ms, so the image is fully shown before the 2000 ms switch.
        loadingView.animate().setStartDelay(1000).setDuration(500).alpha(1).start();

        //load gif drawable
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(loadingView);
        Glide.with(this)
                .load(R.drawable.loading)
                .crossFade()
                .into(imageViewTarget);
    }

    /**
     * Restores the saved config from the "config" preferences. If parsing fails or yields null,
     * the default config is used here instead. Only a parsed config is passed to Config.setConfig.
     */
    void loadAndConfig(){

        Config config;
        try {

            //get last saved configuration (convert from JSON to object and set it)
            String strConfig = getSharedPreferences("config", MODE_PRIVATE)
                    .getString("last_config", "");
            config = new Gson().fromJson(strConfig, Config.class);

            //throw exception cause null object
            if(config == null) throw new Exception();

            //apply loaded configuration
            Config.setConfig(config);
        } catch (Exception e) {

            // set default home configuration
            e.printStackTrace();
            config = Config.getDefaultConfig();
        }

        //last wifi
        String lastWifi = config.getLastWifi();
        if(!TextUtils.isEmpty(lastWifi)){

            //get access to wifi
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            //get connect wifi info
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            // getSSID normally returns the name wrapped in double quotes, so a substring check is
            // used instead of equality. The same holds for the configured SSIDs below.
            if(!connectionInfo.getSSID().contains(lastWifi)){

                //get list of wifi config
                List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

                //no list while wifi is turned off
                if(list == null) return;

                //for each wifi config item
                for( WifiConfiguration wifiConfig : list) {
                    // The first configured network whose SSID contains the saved name is chosen. A
                    // saved name that is part of several SSIDs picks whichever is listed first.
                    if(wifiConfig.SSID != null && wifiConfig.SSID.contains(lastWifi)) {
                        // Passing true to enableNetwork disables the other configured networks,
                        // which steers the reconnect to this one.
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(wifiConfig.networkId, true);
                        wifiManager.reconnect();

                        //log out wifi name for connect
                        Log.v("connect to last wifi", lastWifi);

                        break;
                    }
                }
            }
        }

    }
}
