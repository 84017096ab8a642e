/*
 * Gathers device readings (media volume, storage space, battery level, accelerometer axes and
 * Bluetooth lists) behind one lazily created singleton. setContext must run before anything except
 * isInitialized and the storage queries. It stores the Context and creates the Sensors and
 * BluetoothParam helpers that the volume, battery, accelerometer and Bluetooth methods use. The
 * Bluetooth methods delegate one-to-one to BluetoothParam. onPause and onResume forward to both
 * helpers, and MainActivity calls them only once isInitialized is true.
 */
package com.solritor.parameters;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * This class is responsible for reading the phone parameters
 */

public class Parameters {
    /**
     * Created on the first instance() call and held in a static field from then on.
     */
    private static Parameters mInstance;
    /**
     * Becomes true only in setContext; MainActivity checks it before forwarding lifecycle calls.
     */
    private boolean mInitialized = false;

    private Context mContext;
    private BluetoothParam mBluetooth;
    private Sensors mSensors;

    public static Parameters instance() {
        if (mInstance == null) {
            mInstance = new Parameters();
        }
        return mInstance;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Each call builds fresh Sensors and BluetoothParam objects, and BluetoothParam registers its
     * discovery receiver on this context while being constructed.
     */
    public void setContext(Context iMainActivity) {
        this.mContext = iMainActivity;

        mSensors = new Sensors(iMainActivity);
        mBluetooth = new BluetoothParam(iMainActivity);

        mInitialized = true;
    }

    //<editor-fold desc="Volume Methods">
    /* Services */
    public int getCurrentVolume() {
        AudioManager lAudio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return lAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void changeMediaVolumeUp(boolean iSound) {
        AudioManager lAudio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int lCVolume = lAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int lMaxVolume = lAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Clamps at the maximum: with max 15 and current 15, lCVolume drops to 14, so 14 + 1 sets
        // 15 again; at current 7 it sets 8.
        if (lCVolume + 1 > lMaxVolume) {
            lCVolume--;
        }
        // Passes false for iShowVolume, so step changes never show the system volume panel.
        changeMediaVolume(lAudio, lCVolume + 1, iSound, false);
    }

    public void changeMediaVolumeDown(boolean iSound) {
        AudioManager lAudio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int lCVolume = lAudio.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Clamps at zero: at current 0, lCVolume becomes 1 and 1 - 1 sets 0; at current 5 it sets
        // 4.
        if (lCVolume < 1) {
            lCVolume++;
        }
        changeMediaVolume(lAudio, lCVolume - 1, iSound, false);
    }

    public void changeMediaVolume(int ivalue, boolean iSound, boolean iShowVolume) {
        AudioManager lAudio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        changeMediaVolume(lAudio, ivalue, iSound, iShowVolume);
    }

    private void changeMediaVolume(AudioManager iAudio, int ivalue, boolean iSound, boolean iShowVolume) {
        // FLAG_PLAY_SOUND plays the feedback tone on change; the else branch uses flags 0, so the
        // volume changes silently.
        if(iSound) {
            iAudio.setStreamVolume(AudioManager.STREAM_MUSIC, ivalue, AudioManager.FLAG_PLAY_SOUND);
        }
        else {
            iAudio.setStreamVolume(AudioManager.STREAM_MUSIC, ivalue, 0 /* flags */);
        }
        // A second call with the same value and FLAG_SHOW_UI shows the volume panel; it runs in
        // addition to the first set, not instead of it.
        if(iShowVolume)
            iAudio.setStreamVolume(AudioManager.STREAM_MUSIC, ivalue, AudioManager.FLAG_SHOW_UI);
    }
    //</editor-fold>


    //<editor-fold desc="External Memory Methods">
    /** Returns true if external memory is available */
    private boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /** Returns the Available internal storage memory Size */
    public long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // The byte count is available blocks times block size, e.g. 1,000,000 free blocks of 4096
        // bytes give 4,096,000,000 bytes; the long arithmetic keeps such totals from overflowing
        // int.
        return availableBlocks * blockSize;
    }

    /** Returns the total internal storage memory Size */
    public long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    /** Returns the Available external storage memory Size */
    public long getAvailableExternalMemorySize() {
        // Returns 0 unless the state is exactly MEDIA_MOUNTED, so a volume mounted read-only also
        // reports 0.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /** Returns the total external storage memory Size */
    public long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return totalBlocks * blockSize;
        } else {
            return 0;
        }
    }
    //</editor-fold>


    //<editor-fold desc="Bluetooth Methods">
    //** Bluetooth **//
    public void enableBluetooth() {
        // Requires setContext to have run, since mBluetooth is assigned only there.
        mBluetooth.enableBluetooth();
    }

    public void disableBluetooth() {
        mBluetooth.disableBluetooth();
    }

    public void queryPairedBluetooth() {
        mBluetooth.queryPairedBluetooth();
    }

    public void startDiscoveryBluetooth() {
        mBluetooth.startDiscoveryBluetooth();
    }

    public void beDiscoveredBluetooth() {
        mBluetooth.beDiscoveredBluetooth();
    }

    //** BT Getters**//
    public int getBluetoothCount() {
        return mBluetooth.getCount();
    }

    public int getPairedBluetoothCount() {
        return mBluetooth.getPairedCount();
    }

    public String getBluetoothName(int iDeviceId) {
        return mBluetooth.getListNames(iDeviceId);
    }

    public String getBluetoothAdress(int iDeviceId) {
        return mBluetooth.getListAddress(iDeviceId);
    }

    public String getPairedBluetoothName(int iDeviceId) {
        return mBluetooth.getListPairedNames(iDeviceId);
    }

    public String getPairedBluetoothAddress(int iDeviceId) {
        return mBluetooth.getListPairedAddress(iDeviceId);
    }
    //</editor-fold>


    //<editor-fold desc="Battery and Accelero">
    //** Batterie **//
    public float androidBattery() {
        IntentFilter lFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // last battery intent without installing a receiver.
        Intent batteryStatus = mContext.registerReceiver(null, lFilter);

        float lLevelBat = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        float lScale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Returns a fraction, not a percentage: level 45 on scale 100 gives 0.45; both operands
        // are floats, so the division is not truncated.
        return lLevelBat / lScale;
    }

    /* ACCELERO */
    public float getXAccelerometer() {
        return mSensors.getX();
    }

    public float getYAccelerometer() {
        return mSensors.getY();
    }

    public float getZAccelerometer() {
        return mSensors.getZ();
    }
    //</editor-fold>


    public void onPause() {
        // Unregisters the Bluetooth discovery receiver, so devices found while paused are not
        // added to the lists.
        mSensors.onPause();
        mBluetooth.onPause();
    }

    public void onResume() {
        // Re-registers the discovery receiver that onPause removed.
        mSensors.onResume();
        mBluetooth.onResume();
    }

}
