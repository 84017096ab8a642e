/*
 * Runs the whole app in one Robolectric test, acting as a Unity host would. It launches
 * MainActivity through resume and feeds it two Wi-Fi scan results, then fakes a bonded Bluetooth
 * device, an accelerometer and a battery broadcast. It then points the Parameters singleton at the
 * activity, sends one accelerometer reading and prints each value the public getters return. No
 * assertion is made, so the test fails only if a call throws.
 */
package com.solritor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import com.solritor.main.MainActivity;
import com.solritor.main.MainActivityTest;
import com.solritor.parameters.Parameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.Collections;

/**
 * Starts the app under Robolectric and plays Unity's part: gives the device what a device has,
 * calls Parameters.setContext as Unity's scripts do, then prints what the public calls read back.
 * Run with: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        MainActivity lActivity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();

        MainActivityTest.setTwoAccessPoints();
        // takeScanReceiver unregisters the receiver, so this direct call with the activity as
        // context is the only delivery of the scan results.
        MainActivityTest.takeScanReceiver(lActivity).onReceive(lActivity, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        BluetoothAdapter lAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice lDevice = lAdapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(lDevice).setName("Arduino");
        // The bonded set holds a single device, which queryPairedBluetooth later exposes at index
        // 0.
        shadowOf(lAdapter).setBondedDevices(Collections.singleton(lDevice));

        SensorManager lSensors = (SensorManager) lActivity.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before setContext, so a lookup made during that call can find
        // it.
        shadowOf(lSensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        // ParametersTest expects androidBattery to be level over scale, so this broadcast should
        // print 0.8.
        lActivity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

        Parameters lParams = Parameters.instance();
        lParams.setContext(lActivity);
        // The reading is sent only after setContext, so a listener registered in that call is in
        // place to receive 0.1, 0.2 and 9.8.
        shadowOf(lSensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(lSensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0.1f, 0.2f, 9.8f}).build());
        // The paired list is filled here, before the name and address at index 0 are printed.
        lParams.queryPairedBluetooth();

        System.out.println("WiFi names: " + Arrays.toString(lActivity.getWifiAPNames()));
        System.out.println("WiFi levels: " + Arrays.toString(lActivity.getWifiItemLevel()));
        System.out.println("WiFi item count: " + lActivity.getWifiItemCount());
        System.out.println("Volume: " + lParams.getCurrentVolume());
        System.out.println("Internal memory: " + lParams.getAvailableInternalMemorySize() + " of " + lParams.getTotalInternalMemorySize());
        System.out.println("External memory: " + lParams.getAvailableExternalMemorySize() + " of " + lParams.getTotalExternalMemorySize());
        System.out.println("Battery: " + lParams.androidBattery());
        System.out.println("Accelerometer: " + lParams.getXAccelerometer() + " " + lParams.getYAccelerometer() + " " + lParams.getZAccelerometer());
        System.out.println("Paired device: " + lParams.getPairedBluetoothName(0) + " " + lParams.getPairedBluetoothAddress(0));
    }
}
