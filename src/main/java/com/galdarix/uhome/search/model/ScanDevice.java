/*
 * Records one device seen during a scan, along with a countdown that decides when it expires. The
 * count starts at MAX_COUNTING and each decreaseCounting takes one off. resetCounting restores it
 * when the device is seen again, and isNeedToBeRemoved reports expiry. The remaining getters
 * expose the scan fields, and isSafe judges the version string.
 */
package com.galdarix.uhome.search.model;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.api.DeviceType;

import java.io.Serializable;

public class ScanDevice implements Serializable {
    private static final int MAX_COUNTING = 6;  // 6 * 5 = 30s
    private static final int SCAN_CONFIGURABLE_DEVICE_PERIOD = 5000;
    private static final int CONFIGURABLE_DEVICE_REMOVE_TIMEOUT = 30 * 1000;

    private String manufacturer;
    private DeviceType deviceType;
    private String devIdSuffix;
    private int count;
    private String version;
    private String configType;
    private String id;
    protected String tag;

    public ScanDevice(String manufacturer, String deviceType, String devIdSuffix,
                      String version, String configType, String btId, String bleDevId) {
        this.manufacturer = manufacturer;
        this.deviceType = DeviceType.fromName(deviceType);
        this.devIdSuffix = devIdSuffix;
        this.version = version;
        this.configType = configType;
        this.tag = btId;
        // The constructor arguments are stored under other names: btId becomes tag and bleDevId
        // becomes id.
        this.id = bleDevId;
        this.count = MAX_COUNTING;
    }
    public void resetCounting() {
        // Resets and logs only after some counting down has happened; a device still at 6 is left
        // untouched.
        if (count < MAX_COUNTING) {
            Logger.info("resetCounting " + tag);
            count = MAX_COUNTING;
        }
    }

    public boolean isNeedToBeRemoved() {
        // True only when count is exactly 0. Starting from a fresh 6, six decreaseCounting calls
        // with no reset in between reach it.
        return (count == 0);
    }

    public void decreaseCounting() {
        count--;
        Logger.info("decreaseCounting " + tag + ":" + count);
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public DeviceType getType() {
        return deviceType;
    }

    public String getDevIdSuffix() {
        return devIdSuffix;
    }

    public String getTag() {
        return tag;
    }

    public String getVersion() {
        return version;
    }

    public String getConfigType() {
        return configType;
    }

    public boolean isSafe() {
        boolean isSafe = false;
        try {
            // A null or non-integer version such as "3.0" throws, leaving the result false. A
            // version of "3" or higher returns true, and "2" returns false.
            int ver = Integer.parseInt(this.version);
            if (ver >= 3) {
                isSafe = true;
            }
        } catch (Exception e) {

        }
        return isSafe;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "ScanDevice{" +
                "manufacturer=" + manufacturer +
                ", deviceType=" + deviceType +
                ", devIdSuffix=" + devIdSuffix +
                ", tag=" + tag +
                ", count=" + count +
                ", version=" + version +
                ", configType=" + configType +
                ", id=" + id +
                '}';
    }
}
