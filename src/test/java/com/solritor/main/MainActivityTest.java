/*
 * Checks MainActivity under Robolectric: its scan receiver and scan request at launch, how scan
 * results fill the Wi-Fi lists, the toast shown when Wi-Fi is off, and the network configurations
 * it adds. It also checks the current SSID and how each resume starts and binds
 * CommunicationBridge. Every test reads and sets state on the application's WifiManager shadow.
 * setTwoAccessPoints and takeScanReceiver are public static so that UnityHostExample can set up
 * the same scan.
 */
package com.solritor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.solritor.serialport.communication.arduino.CommunicationBridge;
import com.solritor.wifi.WifiBroadcastReceiver;
import com.solritor.wifi.WifiHandler;
import com.solritor.wifi.WifiItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One intent is reused for every direct call to the receiver's onReceive.
     */
    private static final Intent SCAN_RESULTS = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

    /** A device's WifiManager.disconnect succeeds; Robolectric's answers false. */
    @Implements(WifiManager.class)
    public static class DeviceWifiManager extends ShadowWifiManager {
        @Implementation
        protected boolean disconnect() {
            return true;
        }
    }

    /**
     * Scan results are set, and configured networks read back, on this application-level manager.
     */
    private static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    public static void setTwoAccessPoints() {
        // Maison at -40 and Atelier at -70 are kept in this order, and the tests expect the
        // activity's arrays in the same order.
        shadowOf(wifiManager()).setScanResults(Arrays.asList(scanResult("Maison", "aa:bb:cc:dd:ee:01", -40),
                scanResult("Atelier", "aa:bb:cc:dd:ee:02", -70)));
    }

    private static ScanResult scanResult(String iSsid, String iBssid, int iLevel) {
        ScanResult lResult = new ScanResult();
        lResult.SSID = iSsid;
        lResult.BSSID = iBssid;
        lResult.level = iLevel;
        return lResult;
    }

    /**
     * Takes the registered scan receiver out of Robolectric's delivery, which would hand it a
     * ContextImpl; the test delivers the results with the activity as context, as a device does.
     */
    public static WifiBroadcastReceiver takeScanReceiver(MainActivity iActivity) {
        // Returns the first WifiBroadcastReceiver registered on the application, or null when none
        // is, which the launch test asserts against.
        for (ShadowApplication.Wrapper lWrapper : shadowOf(iActivity.getApplication()).getRegisteredReceivers()) {
            if (lWrapper.broadcastReceiver instanceof WifiBroadcastReceiver) {
                // Unregistering stops Robolectric from delivering the scan broadcast as well, so
                // only the test's own onReceive call runs.
                iActivity.unregisterReceiver(lWrapper.broadcastReceiver);
                return (WifiBroadcastReceiver) lWrapper.broadcastReceiver;
            }
        }
        return null;
    }

    private static boolean scanRequested(MainActivity iActivity) {
        // Runs pending main-looper work so that a broadcast posted by startScan is recorded before
        // the list is searched. A SCAN_RESULTS_AVAILABLE_ACTION intent in that list is taken as
        // proof that a scan was requested.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent lIntent : shadowOf(iActivity.getApplication()).getBroadcastIntents()) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(lIntent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchRegistersScanReceiverAndAsksForScan() {
        setTwoAccessPoints();
        ActivityController<MainActivity> lController = Robolectric.buildActivity(MainActivity.class).create();
        // The receiver must already be registered after create alone, before start and resume.
        assertNotNull(takeScanReceiver(lController.get()));

        lController.start().resume();

        // The scan request is expected to come from start or resume.
        assertTrue(scanRequested(lController.get()));
    }

    @Test
    public void wifiScanFillsTheListsAndWifiOffShowsToast() {
        MainActivity lActivity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        WifiBroadcastReceiver lReceiver = takeScanReceiver(lActivity);
        setTwoAccessPoints();
        // The flag is set to true first, so that the next assertion shows startWifiScan clears it.
        lActivity.setReceived(true);

        lActivity.startWifiScan();
        assertFalse(lActivity.hasReceivedWifi());
        assertTrue(scanRequested(lActivity));
        // Delivering the results is what sets the flag and fills the item list.
        lReceiver.onReceive(lActivity, SCAN_RESULTS);

        assertTrue(lActivity.hasReceivedWifi());
        assertEquals(2, lActivity.getWifiItemCount());
        WifiItem lSecond = lActivity.getListWifiItem().get(1);
        assertEquals("Atelier", lSecond.getAPName());
        assertEquals("aa:bb:cc:dd:ee:02", lSecond.getAdresseMac());
        assertEquals(-70, lSecond.getForceSignal());
        assertEquals(Arrays.asList("Maison", "Atelier"), Arrays.asList(lActivity.getWifiAPNames()));
        assertEquals(-40, lActivity.getWifiItemLevel()[0]);
        assertEquals(-70, lActivity.getWifiItemLevel()[1]);

        // With Wi-Fi off, the next scan result is expected to produce a toast instead of a list,
        // and to leave the flag false.
        wifiManager().setWifiEnabled(false);
        lReceiver.onReceive(lActivity, SCAN_RESULTS);

        assertEquals("Vous devez activer votre WiFi", ShadowToast.getTextOfLatestToast());
        assertFalse(lActivity.hasReceivedWifi());
    }

    @Test
    @Config(shadows = DeviceWifiManager.class)
    public void connectAddsQuotedNetworkAndEnablesIt() {
        MainActivity lActivity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();

        // Both the SSID and the passphrase are expected back wrapped in double quotes, the form
        // WifiConfiguration uses for plain SSIDs and WPA passphrases.
        lActivity.connectToSelectedNetwork("MyNet", "secret");

        List<WifiConfiguration> lNetworks = wifiManager().getConfiguredNetworks();
        assertEquals(1, lNetworks.size());
        assertEquals("\"MyNet\"", lNetworks.get(0).SSID);
        assertEquals("\"secret\"", lNetworks.get(0).preSharedKey);
        // The new network must be both added and enabled while disconnect answers true.
        assertTrue(shadowOf(wifiManager()).isNetworkEnabled(lNetworks.get(0).networkId));
        assertEquals("\"MyNet\"", lActivity.getCurrentAPName());

        WifiHandler lHandler = new WifiHandler(lActivity);
        // The WEP and WAP variants are added after MyNet, so the WAP configuration is the third
        // entry.
        assertTrue(lHandler.connectToSelectedNetwork("Vieux", "cle01", WifiHandler.SecurityProtocol.WEP));
        assertTrue(lHandler.connectToSelectedNetwork("Neuf", "secret", WifiHandler.SecurityProtocol.WAP));
        WifiConfiguration lWpa = wifiManager().getConfiguredNetworks().get(2);
        assertEquals("\"Neuf\"", lWpa.SSID);
        // The WAP configuration must not allow the NONE key management, and it must carry no WEP
        // key.
        assertFalse(lWpa.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertNull(lWpa.wepKeys[0]);
    }

    @Test
    public void currentAPNameIsTheConnectionSSID() {
        MainActivity lActivity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        WifiInfo lInfo = ShadowWifiInfo.newInstance();
        shadowOf(lInfo).setSSID("Maison");
        shadowOf(wifiManager()).setConnectionInfo(lInfo);

        // The SSID was set without quotes, yet the activity is expected to return it quoted.
        assertEquals("\"Maison\"", lActivity.getCurrentAPName());
    }

    @Test
    public void resumeStartsTheBridgeUnlessConnectedAndAlwaysBinds() {
        // The flag is a static shared by every test in the JVM, so it is cleared here to make this
        // resume take the start-the-bridge path.
        CommunicationBridge.SERVICE_CONNECTED = false;
        ActivityController<MainActivity> lController = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        MainActivity lActivity = lController.get();

        Intent lStarted = shadowOf(lActivity).getNextStartedService();
        assertEquals(CommunicationBridge.class.getName(), lStarted.getComponent().getClassName());
        // The first resume starts a second service after the bridge, and only its presence is
        // checked.
        assertNotNull(shadowOf(lActivity).getNextStartedService());
        assertEquals(1, shadowOf(lActivity.getApplication()).getBoundServiceConnections().size());

        // Creating the service is what sets the flag to true.
        ServiceController<CommunicationBridge> lService = Robolectric.buildService(CommunicationBridge.class).create();
        assertTrue(CommunicationBridge.SERVICE_CONNECTED);
        assertNotNull(lService.get().onBind(lStarted));

        // With the flag now true, the second resume starts only one service and skips the bridge.
        // The bound connection count stays at 1.
        lController.pause().resume();
        assertNotNull(shadowOf(lActivity).getNextStartedService());
        assertNull(shadowOf(lActivity).getNextStartedService());
        assertEquals(1, shadowOf(lActivity.getApplication()).getBoundServiceConnections().size());

        // Destroying the service resets the shared flag, so later tests start from false.
        lService.destroy();
        assertFalse(CommunicationBridge.SERVICE_CONNECTED);
    }
}
