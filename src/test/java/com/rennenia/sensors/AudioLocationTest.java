/*
 * Grants permissions and system features and feeds fake microphone samples or a location fix
 * through Robolectric shadows, then launches MainActivity. Each test reads the text_title_2 line
 * of the card whose item type matches. Card lookup maps a type to the index of the enabled
 * InfoItem, then lays out the RecyclerView so a view holder exists for that position. Permissions
 * and features are set before start because the activity reads them while building its recorder
 * and location requests.
 */
package com.rennenia.sensors;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennenia.sensors.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.Arrays;

import app.ads2.SensorHub;
import app.sensors.InfoItem;
import audio.AudioRecorder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The microphone and location cards fed by AudioRecorder and LocationProvider. */
@RunWith(RobolectricTestRunner.class)
public class AudioLocationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /**
     * AudioRecorder is a process-wide singleton. Stopping it and clearing the shadow source keeps
     * recording and the fake samples from carrying into the next test.
     */
    @After
    public void stopRecording() {
        AudioRecorder.getInstance().stop();
        ShadowAudioRecord.clearSource();
    }

    private void start() {
        // This field also supplies the activity from which card() gets the hub and the list.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The hub and the adapter are built 500 ms after the first resume.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Takes the index of the last enabled item with the given type. The list is measured 1080 px
     * wide with up to 100000 px of height so that every card is laid out and has a view holder. An
     * unlaid RecyclerView has none.
     */
    private View card(int type) {
        int index = -1;
        for (Object item : SensorHub.getInstance(activity).getEnabledSensors(activity)) {
            if (((InfoItem) item).getType() == type) index = ((InfoItem) item).getIndex();
        }
        RecyclerView list = activity.findViewById(R.id.cardList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    private String cardText(int type) {
        return ((TextView) card(type).findViewById(R.id.text_title_2)).getText().toString();
    }

    @Test
    public void microphoneLevelReachesItsCard() throws Exception {
        // Both the feature and the permission must be in place before start, or the microphone
        // card has nothing to record.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A steady amplitude of 1000 has an RMS of 1000: 20 * log10(1000) = 60 dB.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Every sample is 1000, so each buffer the recorder reads is a constant signal.
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 1000);
                return sizeInShorts;
            }
        });
        start();
        String text = "";
        // Waits up to 50 rounds of 100 ms of real time, idling the looper each round so that
        // posted card updates run. It stops as soon as the card reads 60 dB.
        for (int i = 0; i < 50 && !text.equals("60 dB"); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
            text = cardText(1011);
        }
        assertEquals("60 dB", text);
    }

    @Test
    public void locationReachesItsCard() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // LocationProvider.start asks only enabled providers and returns early without
        // ACCESS_FINE_LOCATION, so both are set before start.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.25);
        location.setLongitude(21.0);
        location.setAccuracy(5f);
        // The listener was registered on the main looper, so the fix reaches the card only after
        // the idle that follows.
        shadowOf(manager).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
        String text = cardText(1000);
        assertTrue(text, text.contains("52.25") && text.contains("21.0") && text.contains(LocationManager.GPS_PROVIDER));
    }

    @Test
    public void withoutPermissionLocationCardWaitsAndOffersRequest() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start();
        // With no permission, start returned before requesting anything, so the GPS provider has
        // no registered request.
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(app.getString(R.string.info_location_waiting), cardText(1000));
        assertEquals(View.VISIBLE, card(1000).findViewById(R.id.left_divider).getVisibility());
    }
}
