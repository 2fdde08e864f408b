package net.telvara.ucsone;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen for the UCS Manager login parameters, stored in the default SharedPreferences
 * that Preferences.load reads.
 */
public class PrefsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
