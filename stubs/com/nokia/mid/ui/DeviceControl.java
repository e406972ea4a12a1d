/*
 * Stand-in for the handset's backlight control: it keeps the level last set.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static int lightLevel = 0;

    public static void setLights(int num, int level) {
        lightLevel = level;
    }
}
