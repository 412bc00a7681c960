// Small working replacement for the Baidu location options: the scan span and whether an address is wanted.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        /** every enabled provider of Android's LocationManager */
        Hight_Accuracy
    }

    int scanSpan;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
    }

    /** Android gives WGS-84 coordinates only; they are passed on as they are. */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
