/*
 * Turns each Wi-Fi broadcast into data for MainActivity. It reads scan results from the activity's
 * WifiManager, refills the activity's shared WifiItem list, and hands back parallel arrays of
 * SSIDs and levels plus a received flag. The context must be a MainActivity, or the casts throw
 * ClassCastException. With Wi-Fi off, it shows a toast and sets the flag false; with a null
 * manager, nothing changes.
 */
package com.solritor.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.solritor.main.MainActivity;

import java.util.List;

public class WifiBroadcastReceiver extends BroadcastReceiver {

    private WifiManager mWifiManager = null;

    private List<WifiItem> mListWifiItem;

    private String [] mWifiNames;
    private int [] mWifiLevel;


    public void onReceive(Context iContext, Intent iIntent) {

        // Both the manager and the list are fetched again on every broadcast rather than kept from
        // an earlier call.
        mWifiManager = ((MainActivity)iContext).getCurrentWifiManager();
        mListWifiItem = ((MainActivity)iContext).getListWifiItem();
        if(mWifiManager != null) {
            if (mWifiManager.isWifiEnabled()) {
                List<ScanResult> listeScan = mWifiManager.getScanResults();
                // The list is cleared and refilled in place, so any code holding this same list
                // reference sees the new scan.
                mListWifiItem.clear();
                mWifiNames = new String[listeScan.size()];
                // Both arrays match the scan size and share indexes with the list; three results
                // give length-3 arrays, with index 1 taken from the second result.
                mWifiLevel = new int[listeScan.size()];

                for(int compt=0; compt < listeScan.size(); compt++) {
                    ScanResult scanResult = listeScan.get(compt);
                    WifiItem wifiItem = new WifiItem();
                    wifiItem.setAdresseMac(scanResult.BSSID);
                    wifiItem.setAPName(scanResult.SSID);
                    wifiItem.setForceSignal(scanResult.level);
                    Log.d("FormationWifi", scanResult.SSID + " LEVEL " + scanResult.level);
                    mListWifiItem.add(wifiItem);
                    mWifiNames[compt] = scanResult.SSID;
                    mWifiLevel[compt] = scanResult.level;
                }

                ((MainActivity)iContext).setWifiNames(mWifiNames);
                ((MainActivity)iContext).setWifiLevel(mWifiLevel);
                ((MainActivity)iContext).setReceived(true);

            } else {
                Toast.makeText(iContext, "Vous devez activer votre WiFi", Toast.LENGTH_SHORT).show();
                ((MainActivity)iContext).setReceived(false);
            }
        }
    }
}
