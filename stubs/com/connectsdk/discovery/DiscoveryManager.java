// Stand-in for Connect SDK's DiscoveryManager. It sends no SSDP search (no LAN here): it finds
// no TV unless a test adds one with addDevice.
package com.connectsdk.discovery;

import com.connectsdk.device.ConnectableDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoveryManager {
    private static DiscoveryManager instance;
    private final Map<String, ConnectableDevice> devices = new LinkedHashMap<>();

    /**
     * Creates the instance on first use, while Connect SDK requires DiscoveryManager.init(context)
     * before getInstance.
     */
    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) instance = new DiscoveryManager();
        return instance;
    }

    // Nothing to start or stop: no SSDP search here.
    public void start() { }
    public void stop() { }

    /** Devices found so far, by address. */
    public Map<String, ConnectableDevice> getCompatibleDevices() { return new LinkedHashMap<>(devices); }

    public void addDevice(ConnectableDevice device) { devices.put(device.getIpAddress(), device); }
}
