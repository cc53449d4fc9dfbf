/* Stand-in for Nokia's DeviceControl: the backlight call does nothing. */
package com.nokia.mid.ui;

public class DeviceControl {

    private DeviceControl() {
    }

    public static void setLights(int num, int level) {
    }
}
