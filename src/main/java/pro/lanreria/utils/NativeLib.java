/*
 * Loads native-lib once when the class is initialized and exposes the native method that returns
 * the domain addresses.
 */
package pro.lanreria.utils;

public final class NativeLib {

    static {
        System.loadLibrary("native-lib");
    }

    public final native String[] getAllDomainsAddress();
}
