package com.rennenia.sensors.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.TextUtils;

import com.rennenia.sensors.R;

import java.util.ArrayList;

import app.ads2.SensorHub;
import app.ads2.UnitConverter;
import app.sensors.InfoItem;
import app.utils.AdUtils;

/**
 * The settings screen (side menu 1000, started for result 895). Every setting lives in the
 * default SharedPreferences where the code reads it. MainActivity picks up the theme, language,
 * KeepScreenOn and update frequency itself on resume; this screen adds what it cannot see:
 * "Result" = RESULT_OK when the list must be rebuilt, a fresh UnitConverter for new units, and
 * the reorder broadcast for the shown sensors.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String ENABLED_SENSORS_KEY = "ensbled_sensors_order_1";
    private static final String REORDER_ACTION = "com.exatools.sensors.BROADCAST_REORDER_SENSORS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        addPreferencesFromResource(R.xml.settings_preferences);
        addSensorPreferences();
        AdUtils.getPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        AdUtils.getPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if ("temp_unit".equals(key) || "metric_system".equals(key)) {
            // The converter keeps the units it was created with.
            UnitConverter.clearInstance();
        }
        if ("acceleration_units_prefs".equals(key) || "metric_system".equals(key)) {
            // The acceleration format, chart scale and the hub's length converter are built with
            // the hub's items.
            preferences.edit().putInt("Result", Activity.RESULT_OK).apply();
        }
    }

    /**
     * One check box per sensor of the hub, checked when the list shows it.
     */
    private void addSensorPreferences() {
        SensorHub hub = SensorHub.getInstance(getApplicationContext());
        ArrayList all = hub.getAllSensors();
        // Read last: it leaves the items' indexes as the main list has them.
        ArrayList<Integer> shown = getShownTypes(hub);
        PreferenceCategory category = (PreferenceCategory) findPreference("settings_sensors");
        for (Object o : all) {
            final InfoItem item = (InfoItem) o;
            CheckBoxPreference preference = new CheckBoxPreference(this);
            preference.setKey("settings_sensor_" + item.getType());
            preference.setPersistent(false);
            preference.setTitle(item.getTitle());
            preference.setChecked(shown.contains(item.getType()));
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    setSensorShown(item.getType(), (Boolean) newValue);
                    return true;
                }
            });
            category.addPreference(preference);
        }
    }

    private ArrayList<Integer> getShownTypes(SensorHub hub) {
        ArrayList<Integer> types = new ArrayList<>();
        for (Object o : hub.getEnabledSensors(this)) {
            types.add(((InfoItem) o).getType());
        }
        return types;
    }

    /**
     * Keeps the list's order: a hidden sensor leaves it, a shown one goes to its end.
     */
    private void setSensorShown(int type, boolean shown) {
        ArrayList<Integer> types = getShownTypes(SensorHub.getInstance(getApplicationContext()));
        types.remove(Integer.valueOf(type));
        if (shown)
            types.add(type);
        AdUtils.getPreferences(this).edit().putString(ENABLED_SENSORS_KEY, TextUtils.join(";", types)).commit();
        sendBroadcast(new Intent(REORDER_ACTION).setPackage(getPackageName()));
    }
}
