/*
 * Creates SettingsPreferences from the SharedPreferences supplied by another Provider; create
 * wraps that provider, and get builds a new instance on every call, with no caching.
 */
package pro.lanreria.android.data;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class SettingsPreferences_Factory implements Provider {
    private final Provider prefsProvider;
    
    private SettingsPreferences_Factory(Provider prefsProvider) {
        this.prefsProvider = prefsProvider;
    }
    
    public static SettingsPreferences_Factory create(Provider prefsProvider) {
        return new SettingsPreferences_Factory(prefsProvider);
    }
    
    public static SettingsPreferences newInstance(SharedPreferences sharedPreferences) {
        return new SettingsPreferences(sharedPreferences);
    }
    
    @Override
    public SettingsPreferences get() {
        // The raw Provider's result is cast, so a provider yielding anything but SharedPreferences
        // fails here with ClassCastException.
        return newInstance((SharedPreferences) this.prefsProvider.get());
    }
}
