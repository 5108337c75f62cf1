/*
 * Launcher screen with three buttons: Send opens WIFISendActivity, About opens AboutActivity, and
 * Receive connects a CUserClient to the sender. Connection events come in through the client's
 * listener, and showState posts them to the status text on the UI thread. At most one client is
 * held at a time; closeClient detaches and closes it before each new connection and when the
 * screen is destroyed.
 */
package com.ixvatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.ixvatia.netty.CUserClient;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.Constant;
import com.dorberia.bugu.R;

import java.util.List;

/**
 * Launcher: Send opens the send screen, Receive connects to the sender, About opens the About
 * screen.
 */
public class MainActivity extends Activity {

    private TextView mStateText;
    private CUserClient mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixvatia_activity_main);
        mStateText = (TextView) findViewById(R.id.tipmessage);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WIFISendActivity.class));
            }
        });
        findViewById(R.id.btnReceive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receive();
            }
        });
        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
            }
        });
    }

    /**
     * Builds a fresh client aimed at the Wi-Fi gateway on Constant.MESSAGE_PORT and shows the
     * connecting text before starting the connection.
     */
    private void receive() {
        // Any earlier client is closed first, so pressing Receive twice leaves only the newest
        // connection open.
        closeClient();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The sender runs the hotspot, so it is the gateway of the Wi-Fi link.
        String host = Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
        mClient = new CUserClient(host, Constant.MESSAGE_PORT);
        mClient.mConnectionListener = new CUserClient.ConnectionListener() {
            @Override
            public void onClose() {
                showState(getString(R.string.ixvatia_receive_exit_receive_data));
            }

            @Override
            public void onReceiveFiles(List<FileInfo> fileInfos) {
                // The shown number is the size of the announced list, so a batch of three files
                // reads as three items.
                showState(getString(R.string.ixvatia_receiving, fileInfos.size()));
            }
        };
        mStateText.setText(R.string.ixvatia_receive_connect_to_friend);
        mClient.connect();
    }

    /**
     * Posting through runOnUiThread lets this be called from any thread, including the client's
     * callbacks, while the view is only touched on the UI thread.
     */
    private void showState(final String state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStateText.setText(state);
            }
        });
    }

    private void closeClient() {
        if (mClient != null) {
            // The listener is cleared before closing so that later events from the old client no
            // longer reach this screen.
            mClient.mConnectionListener = null;
            mClient.onClose();
        }
    }

    @Override
    protected void onDestroy() {
        // The connection ends with the screen rather than outliving it.
        closeClient();
        super.onDestroy();
    }
}
