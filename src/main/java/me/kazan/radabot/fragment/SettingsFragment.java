/*
 * Builds the Settings tab from the shared default Config and wires it to MainActivity. The address
 * and port fields start from the Config values. Connect writes the typed text back into that
 * Config before asking MainActivity to connect. The log TextView is handed to MainActivity, which
 * is where the [STATUS], [TX] and [RX] lines the tests wait for appear. The host must be a
 * MainActivity, or the cast fails.
 */
package me.kazan.radabot.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import me.kazan.radabot.Config;
import me.kazan.radabot.MainActivity;
import me.kazan.radabot.R;

/**
 * Settings tab: the robot's address and port, a Connect button and the connection log.
 */
public class SettingsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Kept final so the click listener below can reach it; the cast ties this fragment to
        // MainActivity as its only possible host.
        final MainActivity mainActivity = (MainActivity) getActivity();
        final Config config = Config.getDefaultConfig();

        final EditText inputAddress = (EditText) view.findViewById(R.id.settings_address);
        final EditText inputPort = (EditText) view.findViewById(R.id.settings_port);
        inputAddress.setText(config.getAddress());
        inputPort.setText(config.getPort());

        // The typed values go into the config, which connectButtonPressed reads.
        view.findViewById(R.id.settings_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are stored unchecked and before the connect call, so the connection
                // uses exactly what was just typed; a non-numeric port such as "33x" is left for
                // MainActivity to reject.
                config.setAddress(inputAddress.getText().toString());
                config.setPort(inputPort.getText().toString());
                mainActivity.connectButtonPressed(v);
            }
        });

        // Runs on every creation of this view, so MainActivity always writes its log into the
        // newest Settings view.
        mainActivity.setMessageTextView((TextView) view.findViewById(R.id.settings_log));
        return view;
    }
}
