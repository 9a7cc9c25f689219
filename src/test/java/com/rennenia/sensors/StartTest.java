/*
 * Checks that a launcher start of MainActivity shows the fixed fact cards plus a card for each
 * sensor the system reports.
 */
package com.rennenia.sensors;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;

import com.rennenia.sensors.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartShowsTheFactCardsAndEachReportedSensor() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // A light sensor is registered with the shadow SensorManager before launch, so a Light
        // card must appear among the others.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        MainActivity activity = Launcher.start(3);
        List<String> titles = new ArrayList<>();
        for (List<String> card : Launcher.cards(activity)) {
            titles.add(card.get(0));
        }
        // Titles are matched by prefix, so a card title may carry text after its name.
        for (String title : new String[]{"Battery", "Location", "Time", "Device", "Memory", "Storage", "Light"}) {
            assertTrue(title + " in " + titles, titles.stream().anyMatch(t -> t.startsWith(title)));
        }
    }
}
