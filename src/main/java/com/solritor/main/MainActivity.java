/*
 * Hosts the Unity player and adds Wi-Fi scanning and a bound background service to its lifecycle.
 * onCreate gets the WifiManager, registers a WifiBroadcastReceiver for scan results and starts the
 * first scan. Scan data comes in only through the public setters, and the getters hand it back
 * out. Each onResume starts (if needed) and binds CommunicationBridge, and each onPause unbinds
 * it. Both also forward to the Parameters singleton once that singleton has been given a context.
 */
package com.solritor.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;

import com.solritor.parameters.Parameters;
import com.solritor.serialport.communication.arduino.CommunicationBridge;
import com.solritor.wifi.WifiBroadcastReceiver;
import com.solritor.wifi.WifiHandler;
import com.solritor.wifi.WifiItem;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MainActivity extends UnityPlayerActivity {
    //** WiFi **//
    private WifiManager mWifiManager;
    /**
     * connectToSelectedNetwork and getCurrentAPName delegate to this handler, which is built from
     * this activity in onCreate.
     */
    private WifiHandler mWifiHandler;

    private List<WifiItem> mListWifiItem;
    private int[] mWifiLevel;
    private String[] mWifiNames;
    /**
     * Cleared by startWifiScan and set only through setReceived; callers poll hasReceivedWifi to
     * see whether it has been set since the last scan request.
     */
    private boolean mWifiReceived;
    private WifiBroadcastReceiver mWifiReceiver;
    /**
     * Replaced with a new connection on every onResume; onPause unbinds whichever one is current,
     * so the two lifecycle calls must stay paired.
     */
    private ServiceConnection mServiceConnection;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //** WiFi **//
        mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        mListWifiItem = new ArrayList<WifiItem>();

        mWifiReceiver = new WifiBroadcastReceiver();
        // Registered here and unregistered only in onDestroy, so scan results keep arriving while
        // the activity is paused.
        registerReceiver(mWifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mWifiHandler = new WifiHandler(this);
        mWifiManager.startScan();
    }

    @Override
    protected void onPause() {
        // Forwarded only after setContext has run; before that the singleton has no sensors or
        // Bluetooth helper to pause.
        if(Parameters.instance().isInitialized()) {
            Parameters.instance().onPause();
        }
        // Unbinds the connection created by the matching onResume; Android calls onResume before
        // any onPause, so the field is set by this point.
        unbindService(mServiceConnection);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mWifiReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Called on every resume and unbound in onPause; the connection callbacks are empty, so
        // binding yields no reference to the service.
        startService(CommunicationBridge.class, mServiceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className,
                                           IBinder iService) {
            }

            public void onServiceDisconnected(ComponentName className) {
            }
        }, null);

        if(Parameters.instance().isInitialized()) {
            Parameters.instance().onResume();
        }
        super.onResume();
    }

    //** WiFi **//
    public void startWifiScan() {
        mWifiManager.startScan();
        // Reset after the scan request so hasReceivedWifi reports false until setReceived(true) is
        // called again.
        mWifiReceived = false;
    }

    public void connectToSelectedNetwork(String iNetworkSSID, String iNetworkPassword) {
        // The security protocol is fixed to WifiHandler.SecurityProtocol.WAP whichever network is
        // chosen.
        mWifiHandler.connectToSelectedNetwork(iNetworkSSID, iNetworkPassword, WifiHandler.SecurityProtocol.WAP);
    }

    public WifiManager getCurrentWifiManager() {
        return mWifiManager;
    }

    public List<WifiItem> getListWifiItem() {
        return mListWifiItem;
    }

    public void setReceived(boolean iWifiR) {
        mWifiReceived = iWifiR;
    }

    public boolean hasReceivedWifi() {
        return mWifiReceived;
    }

    public int getWifiItemCount() {
        return mListWifiItem.size();
    }

    public String[] getWifiAPNames() {
        // Returns the same array reference last passed to setWifiNames, or null if none has been
        // set yet.
        return mWifiNames;
    }

    public int[] getWifiItemLevel() {
        return mWifiLevel;
    }

    public void setWifiLevel(int[] iLevel) {
        mWifiLevel = iLevel;
    }

    public String getCurrentAPName() {
        return mWifiHandler.getCurrentAPName();
    }

    public void setWifiNames(String[] iAPNames) {
        mWifiNames = iAPNames;
    }

    private void startService(Class<?> iService, ServiceConnection iServiceConnection, Bundle iExtras)
    {
        // Only start the service when it is not already connected; binding happens in every case
        if(!CommunicationBridge.SERVICE_CONNECTED) {
            Intent lStartService = new Intent(this, iService);
            if (iExtras != null && !iExtras.isEmpty()) {
                Set<String> lKeys = iExtras.keySet();
                for (String lKey : lKeys) {
                    // Each value is read with getString, so the copy assumes string-valued extras;
                    // onResume passes null extras, so this loop does not run on that path.
                    String lExtra = iExtras.getString(lKey);
                    lStartService.putExtra(lKey, lExtra);
                }
            }
            startService(lStartService);
        }

        Intent lBindingIntent = new Intent(this, iService);
        // BIND_AUTO_CREATE creates the service if it is not running, so binding still succeeds
        // when the start above was skipped.
        bindService(lBindingIntent, iServiceConnection, Context.BIND_AUTO_CREATE);
    }
}
