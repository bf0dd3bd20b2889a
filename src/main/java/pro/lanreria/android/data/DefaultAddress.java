/*
 * Asks NativeLib for the candidate list on every call and takes its first entry, or an empty
 * string when the list is empty.
 */
package pro.lanreria.android.data;

import pro.lanreria.utils.NativeLib;

// The start page used when none was chosen: the first of native-lib's candidate addresses.
public final class DefaultAddress {
    private DefaultAddress() {
    }

    public static String defaultUrl() {
        String[] addresses = new NativeLib().getAllDomainsAddress();
        return addresses.length > 0 ? addresses[0] : "";
    }
}
