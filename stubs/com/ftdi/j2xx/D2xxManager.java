/*
 * Stand-in for FTDI's D2xx driver manager, which no registry serves and whose devices are hardware:
 * it lists the devices in `attached` (one X-series loopback device by default; a run may change
 * the list; null is a device that can't be opened) and opens them by index.
 */
package com.ftdi.j2xx;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class D2xxManager {
    public static final byte FT_BITMODE_RESET = 0;
    public static final byte FT_DATA_BITS_8 = 8;
    public static final byte FT_STOP_BITS_1 = 1;
    public static final byte FT_PARITY_EVEN = 2;
    public static final short FT_FLOW_NONE = 0;

    public static final List<FT_Device> attached = new ArrayList<>(List.of(new FT_Device(9)));

    public static class FtDeviceInfoListNode {
        public int type;
    }

    public static class D2xxException extends Exception {
    }

    /**
     * A new manager is returned on every call, unlike FTDI's, which hands back one shared
     * instance.
     */
    public static D2xxManager getInstance(Context context) throws D2xxException {
        return new D2xxManager();
    }

    public int createDeviceInfoList(Context context) {
        return attached.size();
    }

    public FT_Device openByIndex(Context context, int index) {
        FT_Device device = attached.get(index);
        if (device != null) device.open = true;
        return device;
    }
}
