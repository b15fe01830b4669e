package com.evralio.app.optimizer.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import com.evralio.app.optimizer.os8.lockscreen.R;

/**
 * The password screen: a four-digit password, the random keypad and vibration.
 */
public class SetPswActivity extends BaseActivity implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPrefResource(R.xml.set_password);
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.pref_set_password));
        setBackTarget("back");
        // Every new password passes through onPreferenceChange before it is stored.
        findPreference("key_passwords").setOnPreferenceChangeListener(this);
    }

    /**
     * Only exactly four digits are stored; anything else shows the rule and changes nothing.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // matches() must cover the whole string, so "12345", "12a4" and the empty string all fail;
        // the field cannot be cleared here.
        if (newValue.toString().matches("[0-9]{4}")) {
            return true;
        }
        Toast.makeText(this, R.string.pref_password_rule, Toast.LENGTH_SHORT).show();
        // Returning false keeps the previous value.
        return false;
    }

    @Override
    public void handlePreference(String key) {
        if ("back".equals(key)) {
            openActivityDelayed(SettingsActivity.class);
        }
    }
}
