// Stand-in for the Cast framework's CastDevice (com.google.android.gms.cast). Here a device is
// a name and the HTTP address where it takes media commands; nothing discovers one on the
// network, a test adds it with CastContext.addDevice. It travels in its MediaRouter route's
// extras, as the real one does.
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
    private static final String NAME = "cast_device_name";
    private static final String ADDRESS = "cast_device_address";
    private final String friendlyName;
    private final String address;

    public CastDevice(String friendlyName, String address) {
        this.friendlyName = friendlyName;
        this.address = address;
    }

    /**
     * Reads the two strings putInBundle wrote, not one parcelable as the Cast framework does; a
     * bundle with no address gives null.
     */
    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null || extras.getString(ADDRESS) == null) return null;
        return new CastDevice(extras.getString(NAME), extras.getString(ADDRESS));
    }

    public void putInBundle(Bundle bundle) {
        bundle.putString(NAME, friendlyName);
        bundle.putString(ADDRESS, address);
    }

    public String getFriendlyName() { return friendlyName; }
    public String getAddress() { return address; }
}
