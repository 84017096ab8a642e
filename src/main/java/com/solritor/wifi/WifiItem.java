/*
 * Holds one scanned access point's name, hardware address and signal level, which the broadcast
 * receiver fills from a ScanResult.
 */
package com.solritor.wifi;

public class WifiItem {

    private String mAPName;
    private String mAdresseMac;
    /**
     * This is the raw ScanResult level, copied as is.
     */
    private int mForceSignal;

    public String getAPName() {
        return mAPName;
    }

    public void setAPName(String aPName) {
        this.mAPName = aPName;
    }

    public String getAdresseMac() {
        return mAdresseMac;
    }

    public void setAdresseMac(String adresseMac) {
        this.mAdresseMac = adresseMac;
    }

    public int getForceSignal() {
        return mForceSignal;
    }

    public void setForceSignal(int forceSignal) {
        this.mForceSignal = forceSignal;
    }
}
