// Stand-in for the Nokia UI API's DeviceControl (the phone's vibrator), which no registry serves:
// only the method that ludoCanvas calls, printing the vibration instead of shaking a phone.
package com.nokia.mid.ui;

public class DeviceControl {

    /**
     * Arguments go unchecked; Nokia's rejects a frequency outside 0 to 100.
     */
    public static void startVibra(int freq, long duration) {
        System.out.println("DeviceControl.startVibra: frequency " + freq + ", duration " + duration + " ms");
    }
}
