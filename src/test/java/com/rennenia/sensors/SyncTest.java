/*
 * Tests the remote-config and recommendation sync of AppUpdateTask against a local ApiServer. Each
 * test writes the server's answers as files into a fresh temporary folder, runs a sync directly or
 * by launching MainActivity, then checks the stored record, preferences, pictures, the broadcast
 * and the UI that follows. Because AsyncTasks run inline on the calling thread, sync() finishes
 * all its work before returning.
 */
package com.rennenia.sensors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.config.AppConfig;
import app.dialog.ExitDialog;
import app.interstitial.Interstitial;
import app.recommend.AppDatabase;
import app.recommend.AppRecord;
import app.recommend.AppUpdateTask;
import app.utils.AdUtils;
import com.rennenia.sensors.activity.MainActivity;
import standin.ApiServer;

/** The remote-config and recommendation sync against the stand-in api.example server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    // This app is 5 (its full-screen list is 5 + 4096 = 4101); it recommends app 10 (hex 00A).
    private static final String FULL = "{\"result\":{\"type\":1},"
            + "\"app\":{\"AppId\":5,\"Package\":\"com.rennenia.sensors\",\"Version\":\"3\",\"Feat\":%d,\"AutoRecomTimeout\":60,\"UpdateDelay\":120},"
            + "\"ads\":[{\"AdProvider\":\"AM\",\"AdType\":\"BN\",\"PubId\":\"synced-banner\",\"timeout\":20}],"
            + "\"trans\":[{\"AppId\":5,\"Lang\":\"EN\",\"Title\":\"Sensors\",\"Description\":\"d\",\"AppList\":\"00A\"},"
            + "{\"AppId\":4101,\"Lang\":\"EN\",\"Title\":\"Sensors\",\"Description\":\"d\",\"AppList\":\"00A\"}]}";
    /**
     * Answer for recommended app 10, whose version "1" and package the recommendation tests read
     * back.
     */
    private static final String OTHER = "{\"result\":{\"type\":1},\"app\":{\"AppId\":10,\"Package\":\"com.example.level\",\"Version\":\"1\"}}";

    /**
     * The server is built on this folder, and record() and picture() write its answers into it by
     * path.
     */
    @Rule
    public TemporaryFolder records = new TemporaryFolder();
    private final Application context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // AsyncTasks run at once on the calling thread, so a sync and its downloads end in order.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A sync that an earlier test class started may never have reached onPostExecute.
        java.lang.reflect.Field syncing = AppUpdateTask.class.getDeclaredField("syncing");
        syncing.setAccessible(true);
        syncing.set(null, false);
        // A new server is started for each test on its fresh folder and stopped in stopServer.
        server = new ApiServer(records.getRoot());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void record(String path, String text) throws Exception {
        File file = new File(records.getRoot(), path);
        file.getParentFile().mkdirs();
        // Writes the text as UTF-8 after creating any missing parent directories.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void picture(String path) throws Exception {
        File file = new File(records.getRoot(), path);
        file.getParentFile().mkdirs();
        // A 4 by 8 RGB PNG; its pixels do not matter, only that it decodes as an image.
        ImageIO.write(new BufferedImage(4, 8, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    private File stored(int id) {
        // Downloaded pictures are kept in the app-private apps4u directory as "pic" plus the id.
        return new File(context.getDir("apps4u", Context.MODE_PRIVATE), "pic" + id);
    }

    private void sync() {
        // Runs one sync directly, without an activity.
        new AppUpdateTask((byte) 0).update(context, (byte) 0);
    }

    private MainActivity launch() {
        // A launcher intent sends the activity down its launcher-start path.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void fullSyncStoresRecordFlagsAndTranslationsAndBroadcasts() throws Exception {
        record("mobile/sync-com.rennenia.sensors.json", String.format(FULL, 13));
        sync();
        SharedPreferences prefs = AdUtils.getPrefs(context);
        assertEquals(5, AppRecord.getAppId(context));
        assertEquals(13, prefs.getInt("Feat", 0));
        // Timeouts arrive in seconds and are stored in milliseconds: 60 becomes 60000 and 120
        // becomes 120000.
        assertEquals(60000, prefs.getLong("AutoRecomTimeout", 0));
        assertEquals(120000, prefs.getLong("UpdateDelay", 0));
        // The list "00A" for app 5 in EN yields the single id 10.
        assertArrayEquals(new int[]{10}, AppDatabase.getRecommendedAppIds(context, 5, "EN"));
        // The config-updated broadcast must be the first one sent.
        assertEquals("a4u_config_updated", shadowOf(context).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void recommendedAppsAreSyncedAndTheirPicturesStored() throws Exception {
        record("mobile/sync-com.rennenia.sensors.json", String.format(FULL, 13));
        record("mobile/sync-10.json", OTHER);
        picture("imgs/pic10");
        // The full-screen picture of app 10 is 10 + 4096 = 4106, by the same offset as 5 to 4101.
        picture("fa4u/pic4106");
        sync();
        // The recommended app's own sync stores its version "1" as 1.
        assertEquals(1, AppDatabase.getVersion(context, 10));
        assertTrue(stored(10).exists());
        assertTrue(stored(4106).exists());
    }

    @Test
    public void answerOfTypeZeroChangesNothing() throws Exception {
        // A type-0 answer must leave the app id at 0, write no Feat and send no broadcast.
        record("mobile/sync-com.rennenia.sensors.json", "{\"result\":{\"type\":0}}");
        sync();
        assertEquals(0, AppRecord.getAppId(context));
        assertFalse(AdUtils.getPrefs(context).contains("Feat"));
        assertTrue(shadowOf(context).getBroadcastIntents().isEmpty());
    }

    @Test
    public void offlineNoSyncRuns() throws Exception {
        record("mobile/sync-com.rennenia.sensors.json", String.format(FULL, 13));
        // With no active network, a launch followed by two seconds of idling must store nothing.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, AppRecord.getAppId(context));
    }

    @Test
    public void adConfigComesFromSyncedAdvertisments() throws Exception {
        // Before any sync, the banner id comes from the bundled resource.
        assertEquals(context.getString(R.string.config_banner_id), AppConfig.getInstance(context).getAdConfig().pubId);
        record("mobile/sync-com.rennenia.sensors.json", String.format(FULL, 13));
        sync();
        assertEquals("synced-banner", AppConfig.getInstance(context).getAdConfig().pubId);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashShowsInterstitialOfRecommendedAppAndClickOpensItsStorePage() throws Exception {
        // Feat 13: recommendations (1), splash interstitial (4) and animated splash (8).
        record("mobile/sync-com.rennenia.sensors.json", String.format(FULL, 13));
        record("mobile/sync-10.json", OTHER);
        // Only the full-screen picture is needed for the splash interstitial.
        picture("fa4u/pic4106");
        sync();
        MainActivity activity = launch();
        // 3100 ms of looper time lets the splash reach the point where the interstitial shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Interstitial && dialog.isShowing());
        dialog.findViewById(R.id.interstitial_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Clicking the image must open the store page of the recommended app's package, close the
        // dialog and hide the splash layer.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.level", store.getDataString());
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.ads_splash_layer).getVisibility());
    }

    @Test
    public void syncedExitFlagMakesBackShowExitDialog() throws Exception {
        // Feat 2 is the exit flag; the running activity takes it from the a4u_config_updated broadcast.
        record("mobile/sync-com.rennenia.sensors.json", String.format(FULL, 2));
        // No sync() call here: launching starts the sync itself, and one second of idling lets it
        // finish and broadcast.
        MainActivity activity = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
    }
}
