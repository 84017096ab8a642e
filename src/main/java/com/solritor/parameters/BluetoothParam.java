/*
 * Collects Bluetooth device names and addresses into two pairs of parallel lists. A discovery
 * receiver fills one pair asynchronously, while the other pair is refreshed on demand from the
 * adapter's bonded devices. startDiscoveryBluetooth clears the discovery lists and starts a scan,
 * after which each ACTION_FOUND broadcast appends a name and address at the same index. The
 * receiver is registered on construction, removed by onPause and registered again by onResume, so
 * those two calls must alternate.
 */
package com.solritor.parameters;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothParam {
    private Context mContext;
    /**
     * Index i here and in mBluetoothAddress describes the same device; both lists are appended and
     * cleared together.
     */
    private List<String> mBluetoothNames = new ArrayList<String>();
    private List<String> mBluetoothAddress = new ArrayList<String>();
    private List<String> mPairedBluetoothNames = new ArrayList<String>();
    private List<String> mPairedBluetoothAddress = new ArrayList<String>();

    public BluetoothParam(Context iContext) {
        mContext = iContext;
        IntentFilter lFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // mReceiver is a field initializer, which Java runs before this constructor body, so it is
        // already non-null here.
        iContext.registerReceiver(mReceiver, lFilter);
    }


    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String lAction = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(lAction)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice lDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Devices are appended as they are found, so getCount grows while discovery runs
                // and readers may see a partial list.
                mBluetoothNames.add(lDevice.getName());
                mBluetoothAddress.add(lDevice.getAddress());
            }
        }
    };


    public String getListPairedNames(int iIndex) {
        return mPairedBluetoothNames.get(iIndex);
    }


    public String getListPairedAddress(int iIndex) {
        return mPairedBluetoothAddress.get(iIndex);
    }


    public String getListNames(int iIndex) {
        return mBluetoothNames.get(iIndex);
    }


    public String getListAddress(int iIndex) {
        return mBluetoothAddress.get(iIndex);
    }


    public void enableBluetooth() {
        BluetoothAdapter.getDefaultAdapter().enable();
    }


    public void disableBluetooth() {
        BluetoothAdapter.getDefaultAdapter().disable();
    }


    //<editor-fold desc="Bluetooth Services">
    public int getCount() {
        return mBluetoothNames.size();
    }


    public int getPairedCount() {
        return mPairedBluetoothNames.size();
    }


    public void queryPairedBluetooth() {
        // Replaces the previous snapshot entirely, so devices unpaired since the last call drop
        // out.
        mPairedBluetoothNames.clear();
        mPairedBluetoothAddress.clear();
        Set<BluetoothDevice> lPairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

        if (lPairedDevices.size() > 0) {
            for (BluetoothDevice lDevice : lPairedDevices) {
                mPairedBluetoothNames.add(lDevice.getName());
                mPairedBluetoothAddress.add(lDevice.getAddress());
            }
        }
    }


    public void startDiscoveryBluetooth() {
        mBluetoothNames.clear();
        mBluetoothAddress.clear();
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }


    public void beDiscoveredBluetooth() {
        Intent lIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // Asks the user, through a system activity, to make this device discoverable for 300
        // seconds.
        lIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        mContext.startActivity(lIntent);
    }
    //</editor-fold>


    public void onPause() {
        mContext.unregisterReceiver(mReceiver);
    }


    public void onResume() {
        IntentFilter lFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        mContext.registerReceiver(mReceiver, lFilter);
    }
}
