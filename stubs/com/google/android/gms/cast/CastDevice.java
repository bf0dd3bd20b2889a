// Stand-in for the Cast framework's CastDevice (com.google.android.gms.cast). Here a device is
// a name and the HTTP address where it takes media commands; nothing discovers one on the
// network, a test adds it with CastContext.addDevice.
package com.google.android.gms.cast;

public class CastDevice {
    private final String friendlyName;
    private final String address;

    public CastDevice(String friendlyName, String address) {
        this.friendlyName = friendlyName;
        this.address = address;
    }

    public String getFriendlyName() { return friendlyName; }
    public String getAddress() { return address; }
}
