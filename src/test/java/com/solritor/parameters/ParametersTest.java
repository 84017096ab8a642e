/*
 * Tests the Parameters singleton against a resumed MainActivity under Robolectric. It covers
 * accelerometer readings across pause and resume, volume steps and bounds, storage sizes from
 * StatFs blocks, and the battery fraction. The Bluetooth tests cover switching on and off, the
 * paired list, discovery and the discoverable request. Because the singleton is static and
 * outlives each test, parameters() points it at the current activity before each use.
 */
package com.solritor.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;

import com.solritor.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ParametersTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own activity,
     * already resumed.
     */
    private final ActivityController<MainActivity> mController =
            Robolectric.buildActivity(MainActivity.class).create().start().resume();
    private final MainActivity mActivity = mController.get();
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

    private Parameters parameters() {
        // Called every time so that the shared instance always works on this test's activity, not
        // on an earlier test's.
        Parameters.instance().setContext(mActivity);
        return Parameters.instance();
    }

    private BluetoothDevice device(String iAddress, String iName) {
        BluetoothDevice lDevice = mAdapter.getRemoteDevice(iAddress);
        shadowOf(lDevice).setName(iName);
        return lDevice;
    }

    @Test
    public void accelerometerFollowsReadingsWhileResumedOnly() throws Exception {
        // Clears the private static mInstance by reflection, so that the next instance() call
        // builds a new Parameters. That new instance can then find the accelerometer added below.
        Field lInstance = Parameters.class.getDeclaredField("mInstance");
        lInstance.setAccessible(true);
        lInstance.set(null, null);
        mController.pause().resume();

        SensorManager lSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        // The sensor must exist before parameters() creates the new instance, or the lookup would
        // not find it.
        shadowOf(lSensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Parameters lParameters = parameters();
        Sensor lAccelerometer = lSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        shadowOf(lSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(lAccelerometer).setValues(new float[] {1f, 2f, 9.8f}).build());
        assertEquals(1f, lParameters.getXAccelerometer(), 0f);
        assertEquals(2f, lParameters.getYAccelerometer(), 0f);
        assertEquals(9.8f, lParameters.getZAccelerometer(), 0f);

        // While paused, the reading 3, 4, 5 must be ignored, so X keeps its earlier value of 1.
        mController.pause();
        shadowOf(lSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(lAccelerometer).setValues(new float[] {3f, 4f, 5f}).build());
        assertEquals(1f, lParameters.getXAccelerometer(), 0f);

        mController.resume();
        // After resume the same reading goes through again, proving the listener was registered
        // anew.
        shadowOf(lSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(lAccelerometer).setValues(new float[] {3f, 4f, 5f}).build());
        assertEquals(3f, lParameters.getXAccelerometer(), 0f);
        assertEquals(4f, lParameters.getYAccelerometer(), 0f);
        assertEquals(5f, lParameters.getZAccelerometer(), 0f);
    }

    @Test
    public void volumeStepsStayWithinRangeAndCanBeSet() {
        Parameters lParameters = parameters();
        AudioManager lAudio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        int lMax = lAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The expected sequence is 5, then 6 after one step up, then 5 again after one step down.
        lParameters.changeMediaVolume(5, false, true);
        assertEquals(5, lParameters.getCurrentVolume());
        lParameters.changeMediaVolumeUp(true);
        assertEquals(6, lParameters.getCurrentVolume());
        lParameters.changeMediaVolumeDown(false);
        assertEquals(5, lParameters.getCurrentVolume());

        // Stepping up from the maximum and down from 0 must leave the level unchanged, so it stays
        // within 0 to lMax.
        lParameters.changeMediaVolume(lMax, false, false);
        lParameters.changeMediaVolumeUp(false);
        assertEquals(lMax, lParameters.getCurrentVolume());
        lParameters.changeMediaVolume(0, false, false);
        lParameters.changeMediaVolumeDown(false);
        assertEquals(0, lParameters.getCurrentVolume());
    }

    @Test
    public void storageSizesComeFromBlocksAndUnmountedExternalIsZero() {
        Parameters lParameters = parameters();
        // registerStats takes the block count, free blocks and available blocks, in that order.
        // Available size uses available blocks rather than free ones, for example 40 × BLOCK_SIZE
        // here, not 50.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 40);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 30, 20, 10);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        assertEquals(40L * ShadowStatFs.BLOCK_SIZE, lParameters.getAvailableInternalMemorySize());
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, lParameters.getTotalInternalMemorySize());
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, lParameters.getAvailableExternalMemorySize());
        assertEquals(30L * ShadowStatFs.BLOCK_SIZE, lParameters.getTotalExternalMemorySize());

        // Once external storage is not mounted, both external sizes are expected to be 0, whatever
        // stats are registered.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(0, lParameters.getAvailableExternalMemorySize());
        assertEquals(0, lParameters.getTotalExternalMemorySize());
    }

    @Test
    public void batteryIsLevelOverScale() {
        // The broadcast is sticky, so it can still be read after it was sent. 45 over 100 gives
        // the expected 0.45.
        mActivity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));

        assertEquals(0.45f, parameters().androidBattery(), 1e-6f);
    }

    @Test
    public void bluetoothSwitchesOnAndOff() {
        Parameters lParameters = parameters();

        // The adapter state read back is Robolectric's shadow adapter, the same default adapter
        // Parameters is expected to use.
        lParameters.enableBluetooth();
        assertTrue(mAdapter.isEnabled());
        lParameters.disableBluetooth();
        assertFalse(mAdapter.isEnabled());
    }

    @Test
    public void pairedDevicesAreListedOnceWhateverTheQueries() {
        Parameters lParameters = parameters();
        shadowOf(mAdapter).setBondedDevices(Collections.singleton(device("00:11:22:33:44:55", "Arduino")));

        // Querying twice must still give one entry, so a query must not append to the earlier
        // results.
        lParameters.queryPairedBluetooth();
        lParameters.queryPairedBluetooth();

        assertEquals(1, lParameters.getPairedBluetoothCount());
        assertEquals("Arduino", lParameters.getPairedBluetoothName(0));
        assertEquals("00:11:22:33:44:55", lParameters.getPairedBluetoothAddress(0));
    }

    @Test
    public void discoveryListsEachFoundDeviceOnceAfterPauseAndResume() {
        Parameters lParameters = parameters();
        // The found-device handling must still work after a pause and resume cycle.
        mController.pause().resume();

        lParameters.startDiscoveryBluetooth();
        assertTrue(mAdapter.isDiscovering());
        mActivity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("66:77:88:99:AA:BB", "Capteur")));
        // Delivers the broadcast sent above before the counts are read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, lParameters.getBluetoothCount());
        assertEquals("Capteur", lParameters.getBluetoothName(0));
        assertEquals("66:77:88:99:AA:BB", lParameters.getBluetoothAdress(0));

        // Starting discovery again is expected to empty the found-device list.
        lParameters.startDiscoveryBluetooth();
        assertEquals(0, lParameters.getBluetoothCount());
    }

    @Test
    public void beDiscoveredAsksTheSystemFor300Seconds() {
        parameters().beDiscoveredBluetooth();

        Intent lRequest = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, lRequest.getAction());
        // The request must ask the system for a discoverable period of 300 seconds.
        assertEquals(300, lRequest.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
    }
}
