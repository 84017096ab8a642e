package com.solritor.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.solritor.main.MainActivity;

import java.util.List;

/**
 * Holds the WifiManager taken from MainActivity when constructed, so the context must be a
 * MainActivity.
 */
public class WifiHandler {

    public enum SecurityProtocol {
        WEP,
        WAP,
        OPEN_NETWORK
    }

    Context mContext;
    private WifiConfiguration mWifiConfig;
    private WifiManager mWifiManager;
    private List<WifiItem> mListWifiItem;
    private String mCurrentAP;


    public WifiHandler(Context iContext) {

        mContext = iContext;
        mWifiManager = ((MainActivity)iContext).getCurrentWifiManager();
        mListWifiItem = ((MainActivity)iContext).getListWifiItem();
        mWifiConfig = new WifiConfiguration();

    }

    public boolean disconnectFromWifi() {
        return mWifiManager.disconnect();
    }

    public String getCurrentAPName(){
        return mWifiManager.getConnectionInfo().getSSID();
    }

    /**
     * Returns true only if all four steps succeed. It stops at the first failure without undoing
     * earlier steps, and mCurrentAP keeps the requested name even then.
     */
    public boolean connectToSelectedNetwork(String iNetworkSSID,String iNetworkPassword,SecurityProtocol iProtocol){
        int networkId;
        // A fresh configuration each call, so no key or cipher of an earlier network carries over
        mWifiConfig = new WifiConfiguration();
        // We add quotes as the SSID is a text string. Do not need to do so for hexadecimal
        mCurrentAP = iNetworkSSID;
        // For example, MyNet becomes "MyNet" with the quotes included.
        mWifiConfig.SSID = "\"" + iNetworkSSID + "\"";
        Log.d("WifiHandler","SSID Received: "+mWifiConfig.SSID);

        // Configure the security settings according to the requested protocol
        if (iProtocol == SecurityProtocol.WEP) {
            // Wep
            mWifiConfig.wepKeys[0] = "\"" + iNetworkPassword + "\"";
            // The key sits in slot 0, so the transmit index must also be 0.
            mWifiConfig.wepTxKeyIndex = 0;
            mWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);

        } else if(iProtocol == SecurityProtocol.WAP) {
            // WPA/WPA2
            mWifiConfig.preSharedKey = "\"" + iNetworkPassword + "\"";

        } else if(iProtocol == SecurityProtocol.OPEN_NETWORK){
            // Open
            mWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        // The network is added before disconnecting, so a failed add leaves the current connection
        // in place. A result of -1 means failure; anything else is the id passed to enableNetwork.
        networkId = mWifiManager.addNetwork(mWifiConfig);

        if (networkId == -1) {
            Log.d("TAG","Failed to add network configuration!");
            return false;
        }

        // Disconnect from the currently-connected SSID & network
        if (!this.disconnectFromWifi()) {
            Log.d("TAG","Failed to disconnect from network!");
            return false;
        }

        // 'true' means disable all other networks
        if (!mWifiManager.enableNetwork(networkId, true)) {
            Log.d("TAG","Failed to enable network!");
            return false;
        }

        // Tries to connect immediately
        if (!mWifiManager.reconnect()) {
            Log.d("TAG","Failed to connect!");
            return false;
        }

        return true;
    }
}
