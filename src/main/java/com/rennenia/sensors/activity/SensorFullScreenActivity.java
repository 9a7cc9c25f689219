/*
 * Shows one sensor or info item full screen. onCreate reads the sensor type from the launching
 * intent and finishes the activity if the type is missing. For type 1009 it builds an NfcItem;
 * otherwise it picks the matching item from the SensorHub singleton. It then inflates a layout
 * chosen by the item's getOrder(), binds that layout's views into fields and fills them. Later
 * readings reach updateSensorDisplay from the hub's onDataReady callback, the NFC polling task on
 * refreshHandler, and tags delivered through onNewIntent; it dispatches by order to writers that
 * use the view fields the bind methods filled. onResume starts the hub or NFC dispatch and
 * polling, re-reads the night-mode and keep-screen-on preferences and recolors the views; onPause
 * stops them again, and the ad banner depends on the selected provider and the premium flag.
 */
package com.rennenia.sensors.activity;

import app.ads2.AdBannerHandler;
import app.ads2.AdProvider;
import app.ads2.AdProviderSelector;
import app.ads2.DefaultAdProviderSelector;
import app.ads2.NoOpAdBannerHandler;
import app.ads2.SensorHub;
import app.ads2.StatusBarHelper;
import app.base.BaseActivity;
import app.sensors.AccelerometerInfo;
import app.sensors.BatteryInfo;
import app.sensors.DeviceInfo;
import app.sensors.InfoItem;
import app.sensors.LocationItem;
import app.sensors.MemoryItem;
import app.sensors.NfcItem;
import app.sensors.NoiseLevelInfo;
import app.sensors.SensorHistoryItem;
import app.sensors.StorageInfo;
import app.sensors.InternalStorageInfo;

import menu.ContextMenuHelper;
import app.utils.AdUtils;
import app.consent.ToolbarConfig;
import app.consent.ToolbarConfigFactory;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.rennenia.sensors.R;
import com.rennenia.sensors.view.ChartView;
import com.rennenia.sensors.view.GridBackgroundView;
import com.rennenia.sensors.view.XYZChartView;

import java.util.TimerTask;

// === Activity ekranu pełnoekranowego czujnika ===
public class SensorFullScreenActivity extends BaseActivity implements SensorHub.DataListener
{
    /**
     * Hub obtained in onCreate for every type except 1009. It stays null on the NFC screen, which
     * is why onPause and onResume test it before stop() and start(), and why onBackPressed skips
     * it for that type.
     */
    private SensorHub sensorManager;

    /**
     * Item whose values fill the screen: the last hub item whose type equals sensorType, or
     * nfcItem for type 1009. Its getOrder() selects the layout in inflateSensorLayout and the
     * writers in showSensorValues and showChartForSensor, so these switches must agree for each
     * order.
     */
    private InfoItem currentSensor;


    /**
     * Found inside the inflated layout by bindMainViews and null when the layout lacks it. When
     * present, onCreate shows it only for graphable items, and updateSensorDisplay draws charts
     * only while it is non-null.
     */
    private View primaryPanel;
    /**
     * Also taken from the inflated layout and possibly null. onCreate shows it for available items
     * and hides it otherwise; updateSensorDisplay can only show it, never hide it.
     */
    private View secondaryPanel;

    /**
     * Root of the layout inflated for the current order. Every bind method and several show
     * methods search inside it, so it must be assigned before any of them runs.
     */
    private View sensorLayout;
    /**
     * Created only for type 1009. The refresh task and handleNfcTag do nothing while it is null,
     * so on other screens they are harmless.
     */
    private NfcItem nfcItem;
    /**
     * Read from the launch intent. It is compared with item types in onCreate and onDataReady and
     * selects branches in onPause, onResume, onBackPressed and applyTheme.
     */
    private int sensorType;

    private Toolbar toolbar;
    private View toolbarOverlay;
    private View headerPanel;
    private ViewGroup contentContainer;
    private View footerPanel;
    private TextView headerLabel1;
    private TextView headerLabel2;
    /**
     * Set by applyTheme from preferences. inflateSensorLayout reads it in onCreate, before the
     * first applyTheme in onResume, so at that point it is still false.
     */
    private boolean nightMode;

    /**
     * Default adapter from the NFC system service, which is null on devices without NFC;
     * enableNfcDispatch and disableNfcDispatch skip it then.
     */
    private NfcAdapter nfcAdapter;
    /**
     * Intent that the system fires back to this activity with the scanned tag attached; it is
     * built once in onCreate and handed to enableForegroundDispatch on each resume.
     */
    private PendingIntent nfcPendingIntent;

    // pola dla ogloszen
    private RelativeLayout adContainer;
    /**
     * Banner handler used only on the HMS path of setupAdBanner; it stays null for other
     * providers.
     */
    private AdBannerHandler adsHelper;
    /**
     * Selector that decides in setupAdBanner which ad path this screen takes.
     */
    private AdProviderSelector adProvider;

    /**
     * Header text view from the inflated layout; showTitleValue checks it for null, but
     * showDeviceModel and showNoiseDetails write to it directly.
     */
    private TextView titleText;
    /**
     * While true, onBackPressed swallows the back press; showToolbarAndHideOverlay sets it back to
     * false on each resume.
     */
    private boolean toolbarHidden = false;
    /**
     * When true, showToolbarAndHideOverlay leaves the toolbar and overlay untouched; onPause
     * resets it to false before the next resume.
     */
    private boolean refreshPaused = false;
    /**
     * Created in onCreate with the no-argument constructor, so it posts to the looper of the
     * thread running onCreate, the main thread. refreshTask therefore runs there and may update
     * views directly.
     */
    private Handler refreshHandler;
    // Polls the NFC item for new data and reschedules itself
    private TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            // The TimerTask serves only as a Runnable for refreshHandler; no Timer schedules it.
            // The screen is redrawn only on ticks where nfcItem exists and checkTimeout() reports
            // true.
            if (nfcItem != null && nfcItem.checkTimeout()) {
                updateSensorDisplay(nfcItem);
            }
            // The task reposts itself whether or not there was new data, so polling continues
            // until onPause removes it.
            refreshHandler.postDelayed(SensorFullScreenActivity.this.refreshTask, getRefreshDelay());
        }
    };
    /**
     * Polling interval in milliseconds, used as the starting value of refreshDelay. postDelayed
     * counts from the moment of posting, so each tick runs about half a second after the previous
     * one ends.
     */
    private final int refreshDelayFixed = 500;
    /**
     * getRefreshDelay returns this value, both for the first post in enableNfcDispatch and for
     * every repost from refreshTask.
     */
    private int refreshDelay = refreshDelayFixed;

    /**
     * Inflates with attachToRoot false and then adds the view explicitly at the end, so the
     * container's layout params are applied. Orders 1, 2 and 3 bind their own view fields at once
     * because sensorLayout is already assigned. Orders 6 and 12 share the noise layout, and any
     * order without a case, for example 7, gets the default layout.
     */
    private void inflateSensorLayout() {
        switch (currentSensor.getOrder()) {
            case 0:
                sensorLayout = LayoutInflater.from(this).inflate(R.layout.sensor_text_layout, this.sensorContainer, false);
                break;
            case 1:
                sensorLayout = LayoutInflater.from(this).inflate(R.layout.sensor_image_layout, this.sensorContainer, false);
                bindChartViews();
                break;
            case 2:
                sensorLayout = LayoutInflater.from(this).inflate(R.layout.sensor_latlon_full_layout, this.sensorContainer, false);
                bindLocationViews();
                break;
            case 3:
                sensorLayout = LayoutInflater.from(this).inflate(R.layout.sensor_memory_chart_layout, this.sensorContainer, false);
                bindMemoryViews();
                break;
            case 4:
                this.sensorLayout = LayoutInflater.from(this).inflate(R.layout.sensor_device_layout, this.sensorContainer, false);
                break;
            case 5:
                sensorLayout = LayoutInflater.from(this).inflate(R.layout.sensor_text_value_layout, sensorContainer, false);
                break;
            case 6:
                sensorLayout = LayoutInflater.from(this).inflate(R.layout.sensor_text_noise_layout, sensorContainer, false);
                break;
            case 11:
                sensorLayout = LayoutInflater.from(this).inflate(R.layout.sensor_audio_layout, sensorContainer, false);
                break;
            case 12:
                sensorLayout = LayoutInflater.from(this).inflate(R.layout.sensor_text_noise_layout, sensorContainer, false);
                break;

            default:
                this.sensorLayout = LayoutInflater.from(this).inflate(R.layout.sensor_default_layout, this.sensorContainer, false);
        }

        if (nightMode) {
            sensorLayout.setBackground(new ColorDrawable(ContextCompat.getColor(this, android.R.color.white)));
        } else {
            sensorLayout.setBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.color_background)));
        }

        // Transparent lets the sensorContainer background, which applyTheme sets for each mode,
        // show through the inflated layout.
        this.sensorLayout.setBackgroundColor(Color.TRANSPARENT);

        // Dodaj utworzony layout do pojemnika
        this.sensorContainer.addView(this.sensorLayout);
    }

    /**
     * Converts 90 dp to pixels with the display density and rounds: density 2.0 gives 180 px, and
     * density 2.625 gives 236.25, which rounds to 236.
     */
    private int getBannerHeightPx() {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 90f, getResources().getDisplayMetrics()));
    }

    /**
     * Chooses the ad path once, during onCreate, after the toolbar is set up. The premium flag is
     * read through AdUtils on each branch, so a premium user never ends up with a visible banner
     * from this method.
     */
    private void setupAdBanner() {
        adProvider = new DefaultAdProviderSelector();
        AdProvider provider = adProvider.selectProvider(this);
        // For the HMS provider the banner is handled here, with a NoOpAdBannerHandler and the
        // adViewHuawei container. For any other provider, initAdBanner from the base class does
        // the work, and only for non-premium users.
        if (provider == AdProvider.HMS) {
            adsHelper = new NoOpAdBannerHandler();
            adsHelper.prepare(this);
            // The container is sized to 90 dp before it is made visible and passed to
            // attachBanner, so the banner is attached into its final height.
            if (adsHelper.isEnabled()) {
                adContainer = findViewById(R.id.adViewHuawei);
                if (adContainer != null) {
                    adContainer.getLayoutParams().height = getBannerHeightPx();
                    adContainer.setVisibility(View.VISIBLE);
                    adsHelper.attachBanner(this, adContainer);
                }
            } else {
                adContainer = findViewById(R.id.adViewHuawei);
                if (adContainer != null) adContainer.setVisibility(View.GONE);
            }
            // Premium overrides the branch above: even a container that was just attached is
            // hidden again.
            if (AdUtils.isPremium(SensorFullScreenActivity.this) && adContainer != null) adContainer.setVisibility(View.GONE);
        } else {
            if (!AdUtils.isPremium(SensorFullScreenActivity.this)) initAdBanner();
        }
    }

    /**
     * Filled only by bindMemoryViews, that is for order 3, and null for other layouts.
     * showBatteryValues and the type 1001 branch of applyTheme use these fields without null
     * checks, so they rely on that layout being inflated.
     */
    TextView memoryLabel1;
    TextView memoryLabel2;
    TextView memoryLabel3;
    TextView memoryLabel4;
    TextView memoryLabel5;
    TextView memoryLabel6;

    /**
     * Pairs each value view with its label: memoryLabel1, 3 and 5 get values 1 to 3, and 2, 4 and
     * 6 get the matching labels. showBatteryValues writes them in the same pairing.
     */
    private void bindMemoryViews() {
        memoryLabel1 = (TextView) sensorLayout.findViewById(R.id.sensorMemoryValue1);
        memoryLabel2 = (TextView) sensorLayout.findViewById(R.id.sensorMemoryLabel1);

        memoryLabel3 = (TextView) sensorLayout.findViewById(R.id.sensorMemoryValue2);
        memoryLabel4 = (TextView) sensorLayout.findViewById(R.id.sensorMemoryLabel2);

        memoryLabel5 = (TextView) sensorLayout.findViewById(R.id.sensorMemoryValue3);
        memoryLabel6 = (TextView) sensorLayout.findViewById(R.id.sensorMemoryLabel3);

    }

    /**
     * Bound by bindLocationViews for order 2. The copy and share menu items read latitudeText and
     * longitudeText back, so the shared text is exactly what is on screen.
     */
    View locationPanel;
    TextView locationStatusText;
    /**
     * Bound by bindChartViews for order 1; applyTheme checks each for null because other layouts
     * leave them unset.
     */
    TextView xValueText, yValueText, zValueText;
    TextView xSignText, ySignText, zSignText;
    TextView xLabelText, yLabelText, zLabelText;

    /**
     * Button in the location layout that opens the copy, share and maps menu; applyTheme swaps its
     * icon for night or day mode when it exists.
     */
    ImageView menuButton;
    TextView latitudeText;
    TextView longitudeText;
    TextView accuracyText;
    TextView altitudeText;

    /**
     * Binds the order 2 location layout and wires its menu button. The location text fields must
     * exist in that layout, because the menu actions and showLocationValues use them unchecked.
     */
    private void bindLocationViews() {
        locationPanel = this.sensorLayout.findViewById(R.id.locationPanel);
        locationStatusText = (TextView) this.sensorLayout.findViewById(R.id.locationStatusValue);
        latitudeText = (TextView) this.sensorLayout.findViewById(R.id.locationLatitudeValue);
        longitudeText = (TextView) this.sensorLayout.findViewById(R.id.locationLongitudeValue);
        accuracyText = (TextView) this.sensorLayout.findViewById(R.id.locationAccuracyValue);
        altitudeText = (TextView) this.sensorLayout.findViewById(R.id.locationAltitudeValue);
        menuButton = this.sensorLayout.findViewById(R.id.latlon_top_menu_button);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // From API 24 the menu is opened through ContextMenuHelper at the button's
                // position, where getX() and getY() are relative to the button's parent, not to
                // the screen. Older versions use the view's own showContextMenu, which goes
                // through the listener registered below.
                if (Build.VERSION.SDK_INT >= 24) {
                    ContextMenuHelper.show(menuButton, menuButton.getX(), menuButton.getY());
                } else {
                    menuButton.showContextMenu();
                }
            }
        });

        // The menu is built again each time it opens. Items 1000, 1001 and 1002 handle their own
        // clicks through the listeners set on them, not through an activity-wide menu callback.
        menuButton.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                MenuItem copyItem = menu.add(Menu.NONE, 1000, Menu.NONE, v.getContext().getString(R.string.s_copy));
                MenuItem shareItem = menu.add(Menu.NONE, 1001, Menu.NONE, v.getContext().getString(R.string.s_share));
                MenuItem mapsItem = menu.add(Menu.NONE, 1002, Menu.NONE, v.getContext().getString(R.string.s_maps_link));

                copyItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Copies the on-screen text as "latitude, longitude"; for example "52.1"
                        // and "21.0" become "52.1, 21.0". Returns false, without a toast, when no
                        // clipboard service is available.
                        ClipboardManager clipboard = (ClipboardManager)
                                getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("LatLon", latitudeText.getText() + ", " + longitudeText.getText());
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(SensorFullScreenActivity.this, getString(R.string.s_copy_successful), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        return false;
                    }
                });
                shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Shares latitude and longitude on two lines as plain text, for example
                        // "52.1\n21.0", through a chooser with the share subject string.
                        String shareLatlon = latitudeText.getText() + "\n" + longitudeText.getText();
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.s_share_subject));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareLatlon);
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.s_share_app_as)));
                        return true;

                    }
                });
                mapsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Builds a maps search URL whose query is "latitude,longitude" with no
                        // space, and sends it as plain text through the chooser rather than
                        // opening it directly.
                        String uri = "https://www.google.com/maps/search/?api=1&query=" + latitudeText.getText() + "," + longitudeText.getText();
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.s_share_subject));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, uri);
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.s_share_app_as)));
                        return true;
                    }
                });
            }
        }

        );
    }

    /**
     * Needs currentSensor for the title, so it runs after the item is chosen in onCreate.
     * getSupportActionBar() is non-null only after setSupportActionBar, which applyTheme also
     * relies on later.
     */
    private void setupToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.fullscreen_toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle(this.currentSensor.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Shared text and icon fields filled by bindMainViews; sensorNameText and sensorIcon are used
     * without null checks in onCreate and applyTheme.
     */
    TextView extraValueText;
    TextView sensorNameText;
    ImageView sensorIcon;

    /**
     * gyroLabel3 and gyroLabel4 are bound to the same ids as secondaryValueText and
     * tertiaryValueText, so whenever those exist, both pairs of fields refer to the same views.
     */
    TextView gyroLabel1;
    TextView gyroLabel2;
    TextView gyroLabel3;
    TextView gyroLabel4;

    TextView magneticLabel1;
    TextView magneticLabel2;
    TextView magneticLabel3;
    TextView magneticLabel4;
    TextView magneticLabel5;
    TextView magneticLabel6;

    TextView sideLabel1;
    TextView sideLabel2;
    TextView sideLabel3;
    TextView sideLabel4;

    TextView valueLabel1;
    TextView valueLabel2;
    TextView valueLabel3;
    TextView valueLabel4;
    TextView valueLabel5;
    TextView valueLabel6;

    /**
     * storageFreeText and storageTotalText use the ids that showInternalStorageValues and
     * showExternalStorageValues look up again, so recoloring them affects the same views those
     * methods fill.
     */
    TextView storageFreeText;
    TextView storageTotalText;

    TextView secondaryValueText;
    TextView tertiaryValueText;
    TextView quaternaryValueText;
    TextView quinaryValueText;
    TextView senaryValueText;
    TextView septenaryValueText;
    private TextView bodyText;

    /**
     * Looks up the shared views in sensorLayout, and any id missing from the current layout leaves
     * its field null. The secondary frame and compass inner layout are hidden and the header is
     * shown whenever the layout has them. It must run after inflateSensorLayout and before
     * onCreate sets the name and icon.
     */
    private void bindMainViews() {
        if (findViewById(R.id.sensorFullScreenFrame) != null) {
            this.sensorLayout.findViewById(R.id.sensorFullScreenFrame).setVisibility(View.GONE);

        }
        this.toolbarOverlay = findViewById(R.id.toolbarOverlay);
        this.headerPanel = this.sensorLayout.findViewById(R.id.sensorHeaderPanel);
        this.contentContainer = this.sensorLayout.findViewById(R.id.sensorContentContainer);
        this.footerPanel = this.sensorLayout.findViewById(R.id.sensorFooterPanel);
        this.headerLabel1 = (TextView) this.sensorLayout.findViewById(R.id.sensorHeaderLabel1);
        this.headerLabel2 = (TextView) this.sensorLayout.findViewById(R.id.sensorHeaderLabel2);

        if (this.headerPanel != null) {
            this.headerPanel.setVisibility(View.VISIBLE);
        }
        View secondaryFrame = this.sensorLayout.findViewById(R.id.sensorSecondaryFrame);
        View compassLayout = this.sensorLayout.findViewById(R.id.compassInnerLayout);
        this.primaryPanel = this.sensorLayout.findViewById(R.id.sensorPrimaryPanel);
        this.secondaryPanel = this.sensorLayout.findViewById(R.id.sensorSecondaryPanel);
        if (secondaryFrame != null) {
            secondaryFrame.setVisibility(View.GONE);
        }
        if (compassLayout != null) {
            compassLayout.setVisibility(View.GONE);
        }

        sensorIcon = (ImageView) this.sensorLayout.findViewById(R.id.sensorFullscreenIcon);
        sensorNameText = (TextView) this.sensorLayout.findViewById(R.id.sensorFullscreenName);
        bodyText = (TextView) sensorLayout.findViewById(R.id.sensorFullscreenBody);
        titleText = (TextView) sensorLayout.findViewById(R.id.sensorFullscreenTitle);

        // chartView and gridBackgroundView gate showChartForSensor: if either is missing from the
        // layout, no chart is drawn at all.
        chartView = (ChartView) sensorLayout.findViewById(R.id.chartView);
        gridBackgroundView = (GridBackgroundView) sensorLayout.findViewById(R.id.lineChartBackgroundView);

        senaryValueText = (TextView) sensorLayout.findViewById(R.id.sensorSecondaryLabel5);
        storageFreeText = (TextView) sensorLayout.findViewById(R.id.sensorSecondaryText2);
        storageTotalText = (TextView) sensorLayout.findViewById(R.id.sensorSecondaryText5);
        secondaryValueText = (TextView) sensorLayout.findViewById(R.id.sensorSecondaryValue);
        tertiaryValueText = (TextView) sensorLayout.findViewById(R.id.sensorTertiaryValue);

        // The six value labels map to ids in a mixed order; applyTheme recolors all six together,
        // so the pairing of field and id does not matter there.
        valueLabel1 = (TextView) sensorLayout.findViewById(R.id.sensorValueLabel5);
        valueLabel2 = (TextView) sensorLayout.findViewById(R.id.sensorValueText3);
        valueLabel3 = (TextView) sensorLayout.findViewById(R.id.sensorValueLabel4);
        valueLabel4 = (TextView) sensorLayout.findViewById(R.id.sensorValueLabel1);
        valueLabel5 = (TextView) sensorLayout.findViewById(R.id.sensorValueText1);
        valueLabel6 = (TextView) sensorLayout.findViewById(R.id.sensorValueLabel6);

        sideLabel1 = (TextView) sensorLayout.findViewById(R.id.sensorSecondaryLabel2);
        sideLabel2 = (TextView) sensorLayout.findViewById(R.id.sensorSecondaryText6);
        sideLabel3 = (TextView) sensorLayout.findViewById(R.id.sensorSecondaryLabel1);
        sideLabel4 = (TextView) sensorLayout.findViewById(R.id.sensorSecondaryText1);

        gyroLabel2 = (TextView) sensorLayout.findViewById(R.id.sensorGyroLabel2);
        gyroLabel1 = (TextView) sensorLayout.findViewById(R.id.sensorGyroLabel1);

        gyroLabel3 = (TextView) sensorLayout.findViewById(R.id.sensorSecondaryValue);
        gyroLabel4 = (TextView) sensorLayout.findViewById(R.id.sensorTertiaryValue);

        extraValueText = (TextView) sensorLayout.findViewById(R.id.sensorFullscreenExtra);

        magneticLabel1 = (TextView) sensorLayout.findViewById(R.id.sensorMagneticLabel1);
        magneticLabel2 = (TextView) sensorLayout.findViewById(R.id.sensorMagneticLabel2);
        magneticLabel3 = (TextView) sensorLayout.findViewById(R.id.sensorMagneticLabel3);
        magneticLabel4 = (TextView) sensorLayout.findViewById(R.id.sensorMagneticLabel4);
        magneticLabel5 = (TextView) sensorLayout.findViewById(R.id.sensorMagneticLabel5);
        magneticLabel6 = (TextView) sensorLayout.findViewById(R.id.sensorMagneticLabel6);

    }

    View panelTwo;
    View panelOne;
    XYZChartView xyzChartView;

    /**
     * Binds the order 1 three-axis layout. The chartView id is read here as an XYZChartView, which
     * showThreeAxisChart feeds with samples, and the two panels are switched by
     * showThreeAxisValues.
     */
    private void bindChartViews() {
        panelTwo = sensorLayout.findViewById(R.id.namePanelValue);
        panelOne = sensorLayout.findViewById(R.id.iconPanel);
        xyzChartView = (XYZChartView) sensorLayout.findViewById(R.id.chartView);
        xLabelText = (TextView) sensorLayout.findViewById(R.id.xLabel);
        yLabelText = (TextView) sensorLayout.findViewById(R.id.yLabel);
        zLabelText = (TextView) sensorLayout.findViewById(R.id.zLabel);
        xSignText = (TextView) sensorLayout.findViewById(R.id.xSign);
        ySignText = (TextView) sensorLayout.findViewById(R.id.ySign);
        zSignText = (TextView) sensorLayout.findViewById(R.id.zSign);
        xValueText = (TextView) sensorLayout.findViewById(R.id.xValue);
        yValueText = (TextView) sensorLayout.findViewById(R.id.yValue);
        zValueText = (TextView) sensorLayout.findViewById(R.id.zValue);


    }

    /**
     * Casts without a type check, so it must receive a BatteryInfo only. It writes three value and
     * label pairs into the views bound by bindMemoryViews.
     */
    private void showBatteryValues(InfoItem sensorItem) {
        BatteryInfo sensorInfo = (BatteryInfo) sensorItem;
        memoryLabel1.setText(sensorInfo.getFirstValue());
        memoryLabel2.setText(sensorInfo.getFirstLabel());
        memoryLabel3.setText(sensorInfo.getSecondValue());
        memoryLabel4.setText(sensorInfo.getSecondLabel());
        memoryLabel5.setText(sensorInfo.getThirdValue());
        memoryLabel6.setText(sensorInfo.getThirdLabel());
    }

    /**
     * Used for order 12. It sets the label to the total space title and fills the free and total
     * texts from the StorageInfo; the label is looked up in the whole activity and the two values
     * in sensorLayout.
     */
    private void showExternalStorageValues(InfoItem sensorItem) {
        TextView freeSpace = (TextView) sensorLayout.findViewById(R.id.sensorSecondaryText2);
        TextView totalSpace = (TextView) sensorLayout.findViewById(R.id.sensorSecondaryText5);
        TextView labelTotalSpace = (TextView) findViewById(R.id.sensorSecondaryLabel5);
        labelTotalSpace.setText(R.string.title_total_space);
        StorageInfo storageInfo = (StorageInfo) sensorItem;
        totalSpace.setText(storageInfo.getTotalText());
        freeSpace.setText(storageInfo.getFreeText());
    }

    /**
     * Chooses between the coordinate panel and a status message from the item's status code; the
     * item is cast to LocationItem without a check.
     */
    private void showLocationValues(InfoItem sensorItem) {
        LocationItem sensorInfo = (LocationItem) sensorItem;
        // Status 1 fills the coordinate views, hides the status message and shows the panel; any
        // other status hides the panel and shows the message view.
        if (sensorInfo.getStatus() == 1) {

            latitudeText.setText(sensorInfo.getLatitude());
            longitudeText.setText(sensorInfo.getLongitude());
            accuracyText.setText(sensorInfo.getAccuracy());
            altitudeText.setText(sensorInfo.getProvider());

            locationStatusText.setVisibility(View.GONE);
            locationPanel.setVisibility(View.VISIBLE);
            return;
        }
        locationPanel.setVisibility(View.GONE);
        locationStatusText.setVisibility(View.VISIBLE);
        // Statuses 0, 2 and 3 each pick a message string; any other value leaves whatever text the
        // status view already had.
        switch (sensorInfo.getStatus()) {
            case 0:
                locationStatusText.setText(R.string.s_location_disabled);
                break;
            case 2:
                locationStatusText.setText(R.string.s_location_no_permission);
                break;
            case 3:

                locationStatusText.setText(R.string.s_location_unavailable);

                break;

        }
    }

    /**
     * Order 5 writer. It appends " MB" to the item's figures, so a total of 3712 is shown as "3712
     * MB". The two views are looked up by the gyro label ids in the current layout.
     */
    private void showMemoryTotals(InfoItem sensorItem) {
        MemoryItem sensorInfo = (MemoryItem) sensorItem;
        TextView totalMemoryText = (TextView) sensorLayout.findViewById(R.id.sensorGyroLabel2);
        TextView availableMemoryText = (TextView) sensorLayout.findViewById(R.id.sensorGyroLabel1);
        totalMemoryText.setText(sensorInfo.getTotalMb() + " MB");
        availableMemoryText.setText(sensorInfo.getAvailableMb() + " MB");
    }

    /**
     * Writes the item's header, then colors it white in night mode or with the normal text color
     * otherwise; nothing happens when the layout has no title view.
     */
    private void showTitleValue(InfoItem sensorItem) {
        if (titleText != null) {
            titleText.setText(sensorItem.getHeader());

            if (nightMode) {
                titleText.setTextColor((getResources().getColor(R.color.white)));
            } else {
                titleText.setTextColor((getResources().getColor(R.color.color_text)));
            }
        }
    }

    /**
     * The translucent flag is cleared and the system-bar-backgrounds flag added because the window
     * only paints the status bar with the color given to setStatusBarColor when it draws system
     * bar backgrounds and is not translucent.
     */
    private void setStatusBarColor(int color) {
        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(color);
    }

    /**
     * Order 6 writer. It casts to InternalStorageInfo and fills the free and total texts, which
     * must exist in the layout because they are used unchecked.
     */
    private void showInternalStorageValues(InfoItem sensorItem) {
        InternalStorageInfo storageInfo = (InternalStorageInfo) sensorItem;
        TextView freeSpace = (TextView) sensorLayout.findViewById(R.id.sensorSecondaryText2);
        TextView totalSpace = (TextView) sensorLayout.findViewById(R.id.sensorSecondaryText5);
        totalSpace.setText(storageInfo.getTotalSpace());
        freeSpace.setText(storageInfo.getFreeSpace());
    }

    /**
     * Order 4 writer. titleText is used without a null check, so the order 4 layout must contain
     * the fullscreen title view.
     */
    private void showDeviceModel(InfoItem sensorItem) {
        DeviceInfo sensorInfo = (DeviceInfo) sensorItem;
        titleText.setText(sensorInfo.getModelInfo());
    }

    /**
     * Order chooses the writer: 0 and any unlisted order show the header, 1 the three-axis values,
     * 2 location, 3 battery, 4 device model, 5 memory totals, 6 internal and 12 external storage.
     * Order 11 falls to the default and shows only the header here. Each writer casts to one item
     * type, so order and item class must match.
     */
    private void showSensorValues(InfoItem sensorItem) {
        switch (sensorItem.getOrder()) {
            case 0:
                showTitleValue(sensorItem);
                return;

            case 1:
                showThreeAxisValues(sensorItem);
                return;
            case 2:
                showLocationValues(sensorItem);
                return;
            case 3:
                showBatteryValues(sensorItem);
                return;
            case 4:
                showDeviceModel(sensorItem);
                return;
            case 5:
                showMemoryTotals(sensorItem);
                return;
            case 6:
                showInternalStorageValues(sensorItem);
                return;
            case 12:
                showExternalStorageValues(sensorItem);
                return;
            default:
                showTitleValue(sensorItem);
        }
    }

    /**
     * Only AccelerometerInfo items are handled; any other item leaves the three-axis views
     * untouched.
     */
    private void showThreeAxisValues(InfoItem sensorItem) {
        if (sensorItem instanceof AccelerometerInfo) {
            AccelerometerInfo sensorInfo = (AccelerometerInfo) sensorItem;
            // An empty header switches to panelTwo and leaves the axis texts as they were; any
            // other header, null included, shows panelOne with the nine axis texts.
            if (!"".equals(sensorInfo.getHeader())) {
                panelTwo.setVisibility(View.GONE);
                panelOne.setVisibility(View.VISIBLE);
                xLabelText.setText(sensorInfo.getXPrefix());
                yLabelText.setText(sensorInfo.getYPrefix());
                zLabelText.setText(sensorInfo.getZPrefix());
                xSignText.setText(sensorInfo.getXSign());
                ySignText.setText(sensorInfo.getYSign());
                zSignText.setText(sensorInfo.getZSign());
                xValueText.setText(sensorInfo.getXValue());
                yValueText.setText(sensorInfo.getYValue());
                zValueText.setText(sensorInfo.getZValue());

            } else {
                panelTwo.setVisibility(View.VISIBLE);
                panelOne.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Single read point for the polling interval, used for the first post and for every repost of
     * refreshTask.
     */
    private int getRefreshDelay() {
        return refreshDelay;
    }

    /**
     * Registers foreground dispatch for ACTION_TAG_DISCOVERED, so tags scanned while this screen
     * is in front come back through nfcPendingIntent to onNewIntent. The platform accepts this
     * only while the activity is resumed, hence the call from onResume. Failures are swallowed.
     * The first poll is posted even without an adapter.
     */
    private void enableNfcDispatch() {
        if (nfcAdapter != null) {
            IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            try {
                nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, new IntentFilter[]{filter}, null);
            } catch (Exception ignored) {
            }
        }

        this.refreshHandler.postDelayed(this.refreshTask, getRefreshDelay());
    }

    /**
     * Must run before the activity finishes pausing, which is why onPause calls it before
     * super.onPause(). Any exception it throws is ignored.
     */
    private void disableNfcDispatch() {
        if (nfcAdapter != null) {
            try {
                nfcAdapter.disableForegroundDispatch(this);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Default subtitle writer. bodyText is used unchecked, so every layout reaching this path must
     * contain the body view.
     */
    private void showSensorBody(InfoItem sensorItem) {
        this.bodyText.setText(sensorItem.getBody());
    }

    private ChartView chartView;
    private GridBackgroundView gridBackgroundView;

    /**
     * Passes the config to both chart and grid, so the data and the background grid share one
     * scale. refresh() comes last, after the data and config are set.
     */
    private void showBatteryChart(InfoItem sensorItem) {
        if (sensorItem instanceof BatteryInfo) {
            BatteryInfo sensorInfo = (BatteryInfo) sensorItem;
            chartView.setChartConfig(sensorInfo.getGraph());
            chartView.setData(sensorInfo.getHistory());
            gridBackgroundView.setChartConfig(sensorInfo.getGraph());
            chartView.refresh();
        }

    }

    /**
     * Reads the night-mode preference, where "1" means night and "0" is the default, stores it in
     * nightMode and recolors the action bar, status bar, containers and texts. It runs on every
     * resume, so a change made elsewhere is picked up on return. The generic views are
     * null-checked; the per-type blocks below are not.
     */
    private void applyTheme() {
        SharedPreferences sharedPreferences = AdUtils.getPrefs(this);
        String currentTheme =
                sharedPreferences.getString(getString(R.string.s_night_mode_key),
                        "0");
        boolean nightMode = currentTheme.equals("1");
        this.nightMode = nightMode;
        if (nightMode) {
            int statusBarColor = ContextCompat.getColor(this, R.color.color_background);
            // The action bar background and the status bar share one color: color_background in
            // night mode, color_primary otherwise.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(statusBarColor));
            sensorContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.color_background_dark));
            // In night mode the card drawable is removed and a flat dark color is used instead.
            contentContainer.setBackground(null);
            contentContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.color_background_dark));
            sensorNameText.setTextColor(getResources().getColor(R.color.white));

            if (bodyText != null) bodyText.setTextColor(getResources().getColor(R.color.grey_light));
            if (extraValueText != null)
                extraValueText.setTextColor(getResources().getColor(R.color.white));

            // The icon is tinted white so it stays visible on the dark background; the day branch
            // does not clear this tint.
            sensorIcon.setColorFilter(getResources().getColor(R.color.white));

            if (titleText != null) titleText.setTextColor((getResources().getColor(R.color.white)));
            if (xValueText != null)
                xValueText.setTextColor((getResources().getColor(R.color.white)));
            if (yValueText != null)
                yValueText.setTextColor((getResources().getColor(R.color.white)));
            if (zValueText != null)
                zValueText.setTextColor((getResources().getColor(R.color.white)));
            if (xSignText != null)
                xSignText.setTextColor((getResources().getColor(R.color.white)));
            if (ySignText != null)
                ySignText.setTextColor((getResources().getColor(R.color.white)));
            if (zSignText != null)
                zSignText.setTextColor((getResources().getColor(R.color.white)));
            if (xLabelText != null)
                xLabelText.setTextColor((getResources().getColor(R.color.white)));
            if (yLabelText != null)
                yLabelText.setTextColor((getResources().getColor(R.color.white)));
            if (zLabelText != null)
                zLabelText.setTextColor((getResources().getColor(R.color.white)));


            setStatusBarColor(statusBarColor);
            if (headerLabel1 != null)
                headerLabel1.setTextColor(getResources().getColor(R.color.color_toolbar_background));
            if (headerLabel2 != null)
                headerLabel2.setTextColor(getResources().getColor(R.color.color_toolbar_background));
            if (titleText != null)
                titleText.setTextColor(getResources().getColor(R.color.white));
            if (gridBackgroundView != null)
                gridBackgroundView.setChartLinesColor((getResources().getColor(R.color.color_chart_line)));
            // In night mode the footer gets the white banner drawable, and the location menu
            // button gets the white refresh icon.
            if (footerPanel != null) footerPanel.setBackground(getDrawable(R.drawable.navigation_banner_start_white));
            if (menuButton != null) {
                menuButton.setImageResource(R.drawable.ic_word_widget_refresh_white);
            }
        } else {
            if (menuButton != null) {
                menuButton.setImageResource(R.drawable.ic_word_widget_refresh);
            }
            int statusBarColor = ContextCompat.getColor(this, R.color.color_primary);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(statusBarColor));
            sensorContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            contentContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            // In day mode the color set on the line above is replaced by the card drawable, which
            // becomes the final background.
            contentContainer.setBackground(getDrawable(R.drawable.sensor_card_background2));
            sensorNameText.setTextColor(getResources().getColor(R.color.color_text));

            if (titleText != null) titleText.setTextColor(getResources().getColor(R.color.color_text));
            setStatusBarColor(statusBarColor);

        }

        // Per-type recoloring. Types 1001, 1000, 1004, 1011, 1005 and 1012 each recolor the fields
        // their layouts bind, without null checks on most of them; every other type gets only the
        // generic recoloring above.
        if ((this.sensorType == 1001)) {
            if (nightMode == true) {
                memoryLabel1.setTextColor(getResources().getColor(R.color.white));
                memoryLabel2.setTextColor(getResources().getColor(R.color.white));

                memoryLabel3.setTextColor(getResources().getColor(R.color.white));
                memoryLabel4.setTextColor(getResources().getColor(R.color.white));

                memoryLabel5.setTextColor(getResources().getColor(R.color.white));
                memoryLabel6.setTextColor(getResources().getColor(R.color.white));

                gridBackgroundView.setChartLinesColor((getResources().getColor(R.color.color_chart_line)));
                valueLabel1.setTextColor(getResources().getColor(R.color.white));
                valueLabel2.setTextColor(getResources().getColor(R.color.white));
                valueLabel3.setTextColor(getResources().getColor(R.color.white));
                valueLabel4.setTextColor(getResources().getColor(R.color.white));
                valueLabel5.setTextColor(getResources().getColor(R.color.white));
                valueLabel6.setTextColor(getResources().getColor(R.color.white));
            } else {
                memoryLabel1.setTextColor(getResources().getColor(R.color.color_text));
                memoryLabel2.setTextColor(getResources().getColor(R.color.color_text));

                memoryLabel3.setTextColor(getResources().getColor(R.color.color_text));
                memoryLabel4.setTextColor(getResources().getColor(R.color.color_text));

                memoryLabel5.setTextColor(getResources().getColor(R.color.color_text));
                memoryLabel6.setTextColor(getResources().getColor(R.color.color_text));

                gridBackgroundView.setChartLinesColor((getResources().getColor(R.color.color_chart_line_dark)));
                valueLabel1.setTextColor(getResources().getColor(R.color.color_text));
                valueLabel2.setTextColor(getResources().getColor(R.color.color_text));
                valueLabel3.setTextColor(getResources().getColor(R.color.color_text));
                valueLabel4.setTextColor(getResources().getColor(R.color.color_text));
                valueLabel5.setTextColor(getResources().getColor(R.color.color_text));
                valueLabel6.setTextColor(getResources().getColor(R.color.color_text));
            }
        } else if ((this.sensorType == 1000)) {

            // Type 1000 recolors the location fields and the four side labels, all used unchecked,
            // so that layout must bind every one of them.
            if (nightMode == true) {
                locationStatusText.setTextColor(getResources().getColor(R.color.white));
                latitudeText.setTextColor(getResources().getColor(R.color.white));

                longitudeText.setTextColor(getResources().getColor(R.color.white));
                accuracyText.setTextColor(getResources().getColor(R.color.white));

                altitudeText.setTextColor(getResources().getColor(R.color.white));
                sideLabel1.setTextColor(getResources().getColor(R.color.white));
                sideLabel2.setTextColor(getResources().getColor(R.color.white));
                sideLabel3.setTextColor(getResources().getColor(R.color.white));
                sideLabel4.setTextColor(getResources().getColor(R.color.white));

            } else {
                locationStatusText.setTextColor(getResources().getColor(R.color.color_text));
                latitudeText.setTextColor(getResources().getColor(R.color.color_text));

                longitudeText.setTextColor(getResources().getColor(R.color.color_text));
                accuracyText.setTextColor(getResources().getColor(R.color.color_text));

                altitudeText.setTextColor(getResources().getColor(R.color.color_text));
                sideLabel1.setTextColor(getResources().getColor(R.color.color_text));
                sideLabel2.setTextColor(getResources().getColor(R.color.color_text));
                sideLabel3.setTextColor(getResources().getColor(R.color.color_text));
                sideLabel4.setTextColor(getResources().getColor(R.color.color_text));
            }

        } else if (this.sensorType == 1004) {

            // Type 1004 recolors the gyro labels and sets the grid line color for the mode;
            // gridBackgroundView is used unchecked here.
            if (nightMode == true) {
                gyroLabel2.setTextColor(getResources().getColor(R.color.white));
                gyroLabel1.setTextColor(getResources().getColor(R.color.white));

                gyroLabel3.setTextColor(getResources().getColor(R.color.white));
                gyroLabel4.setTextColor(getResources().getColor(R.color.white));
                gridBackgroundView.setChartLinesColor((getResources().getColor(R.color.color_chart_line)));
            } else {
                gyroLabel2.setTextColor(getResources().getColor(R.color.color_text));
                gyroLabel1.setTextColor(getResources().getColor(R.color.color_text));

                gyroLabel3.setTextColor(getResources().getColor(R.color.color_text));
                gyroLabel4.setTextColor(getResources().getColor(R.color.color_text));
                gridBackgroundView.setChartLinesColor((getResources().getColor(R.color.color_chart_line_dark)));
            }
        } else if (this.sensorType == 1011) {
            // Type 1011 changes colors only in night mode, setting the six magnetic labels to
            // light grey.
            if (nightMode == true) {
                magneticLabel1.setTextColor(getResources().getColor(R.color.grey_light));
                magneticLabel2.setTextColor(getResources().getColor(R.color.grey_light));
                magneticLabel3.setTextColor(getResources().getColor(R.color.grey_light));
                magneticLabel4.setTextColor(getResources().getColor(R.color.grey_light));
                magneticLabel5.setTextColor(getResources().getColor(R.color.grey_light));
                magneticLabel6.setTextColor(getResources().getColor(R.color.grey_light));
            }
        } else if ((this.sensorType == 1005) || (this.sensorType == 1012)) {

            // Types 1005 and 1012 recolor the storage texts unchecked and the other value texts
            // only when bound.
            if (nightMode == true) {
                storageFreeText.setTextColor(getResources().getColor(R.color.white));
                storageTotalText.setTextColor(getResources().getColor(R.color.white));

                if (secondaryValueText != null)
                    secondaryValueText.setTextColor(getResources().getColor(R.color.white));
                if (tertiaryValueText != null)
                    tertiaryValueText.setTextColor(getResources().getColor(R.color.white));

                if (quaternaryValueText != null)
                    quaternaryValueText.setTextColor(getResources().getColor(R.color.white));
                if (quinaryValueText != null)
                    quinaryValueText.setTextColor(getResources().getColor(R.color.white));

                if (senaryValueText != null)
                    senaryValueText.setTextColor(getResources().getColor(R.color.white));
                if (septenaryValueText != null)
                    septenaryValueText.setTextColor(getResources().getColor(R.color.white));
            } else {
                storageFreeText.setTextColor(getResources().getColor(R.color.color_text));
                storageTotalText.setTextColor(getResources().getColor(R.color.color_text));

                if (secondaryValueText != null)
                    secondaryValueText.setTextColor(getResources().getColor(R.color.color_text));
                if (tertiaryValueText != null)
                    tertiaryValueText.setTextColor(getResources().getColor(R.color.color_text));

                if (quaternaryValueText != null)
                    quaternaryValueText.setTextColor(getResources().getColor(R.color.color_text));
                if (quinaryValueText != null)
                    quinaryValueText.setTextColor(getResources().getColor(R.color.color_text));

                if (senaryValueText != null)
                    senaryValueText.setTextColor(getResources().getColor(R.color.color_text));
                if (septenaryValueText != null)
                    septenaryValueText.setTextColor(getResources().getColor(R.color.color_text));
            }
        }
    }


    /**
     * Order 5 chart writer: the memory item's chart config goes to chart and grid, and its history
     * array becomes the chart data before refresh().
     */
    private void showMemoryChart(InfoItem sensorItem) {
        if (sensorItem instanceof MemoryItem) {
            MemoryItem sensorInfo = (MemoryItem) sensorItem;

            chartView.setChartConfig(sensorInfo.getChart());
            chartView.setData(sensorInfo.getHistoryArray());
            gridBackgroundView.setChartConfig(sensorInfo.getChart());
            chartView.refresh();
        }
    }

    //pobieranie danych i wyswietlanie wykresu
    private void showChartData(InfoItem sensorItem) {
        if (sensorItem instanceof SensorHistoryItem) {
            SensorHistoryItem sensorInfo = (SensorHistoryItem) sensorItem;
            chartView.setChartConfig(sensorInfo.getGraphScale());
            chartView.setData(sensorInfo.getHistory());
            gridBackgroundView.setChartConfig(sensorInfo.getGraphScale());
            chartView.refresh();
        }
    }

    /**
     * Order 11 chart writer: grid and chart take the noise item's graph config, and its samples
     * become the chart data.
     */
    private void showNoiseChart(InfoItem sensorItem) {
        if (sensorItem instanceof NoiseLevelInfo) {
            NoiseLevelInfo sensorInfo = (NoiseLevelInfo) sensorItem;
            chartView.setChartConfig(sensorInfo.getGraph());
            gridBackgroundView.setChartConfig(sensorInfo.getGraph());
            chartView.setData(sensorInfo.getSamples());
            chartView.refresh();
        }
    }

    /**
     * Only sampleRateText is checked. If it exists, the layout is assumed to have the other two
     * labels and titleText as well, and the item is cast to NoiseLevelInfo, so order 11 must
     * always carry that class.
     */
    private void showNoiseDetails(InfoItem sensorItem) {
        TextView sampleRateText = (TextView) sensorLayout.findViewById(R.id.sensorMagneticLabel1);
        TextView encodingText = (TextView) sensorLayout.findViewById(R.id.sensorMagneticLabel2);
        TextView channelText = (TextView) sensorLayout.findViewById(R.id.sensorMagneticLabel3);

        if (sampleRateText != null) {
            NoiseLevelInfo sensorInfo = (NoiseLevelInfo) sensorItem;
            titleText.setText(sensorInfo.getHeader());
            sampleRateText.setText(sensorInfo.getSampleRateText());
            encodingText.setText(sensorInfo.getEncodingText());
            channelText.setText(sensorInfo.getChannelText());
        }

    }

    /**
     * Order 1 chart writer: all three sample sets are added to the XYZ chart, and the grid takes
     * the same scale so lines and data match.
     */
    private void showThreeAxisChart(InfoItem sensorItem) {
        if (sensorItem instanceof AccelerometerInfo) {
            AccelerometerInfo sensorInfo = (AccelerometerInfo) sensorItem;

            this.xyzChartView.setChartConfig(sensorInfo.getGraphScale());
            this.xyzChartView.addSamples(sensorInfo.getXSamples(), sensorInfo.getYSamples(), sensorInfo.getZSamples());
            this.gridBackgroundView.setChartConfig(sensorInfo.getGraphScale());
            chartView.refresh();
        }
    }

    /**
     * Frame from activity_sensor_fullscreen that receives the inflated sensor layout. It is set in
     * onCreate before inflateSensorLayout adds to it.
     */
    private FrameLayout sensorContainer;

    /**
     * Base-class hook that opens PremiumActivity.
     */
    @Override
    protected void openPremium() {
        Intent intent = new Intent(SensorFullScreenActivity.this, PremiumActivity.class);
        startActivity(intent);
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so the hub listener is cleared the same
     * way as with the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Hands the tag to nfcItem and redraws at once instead of waiting for the next poll. The tag
     * may be null when extraction failed in onNewIntent.
     */
    public void handleNfcTag(Tag tag) {

        if (nfcItem != null) {
            nfcItem.onTagScanned(tag);
            updateSensorDisplay(nfcItem);
        }
    }

    /**
     * Base-class hook supplying the toolbar configuration built by ToolbarConfigFactory for this
     * activity.
     */
    @Override
    protected ToolbarConfig getConsentDelegate() {
        return ToolbarConfigFactory.create(this);
    }

    /**
     * For non-premium users, sets the ad container to 90 dp before the base class sets up the ad
     * UI, so the base works with the final size.
     */
    @Override
    protected void setupAdUi() {
        View adView = findViewById(R.id.adViewContainer);
        if (adView != null && !AdUtils.isPremium(this)) {
            adView.getLayoutParams().height = getBannerHeightPx();
        }
        super.setupAdUi();
    }

    //wykonuje wywołanie metody która odpowiada za odświeżenie danych
    @Override
    public void onDataReady(InfoItem sensorItem) {
        if (sensorItem == null) return;
        if (sensorItem.getType() != this.sensorType) {
            return;
        }
        updateSensorDisplay(sensorItem);
    }

    /**
     * Returns at once when either chart view is missing. Orders 1, 5, 3 and 11 have their own
     * chart writers; 0 and every other order use showChartData. Each writer checks the item's
     * class and does nothing on a mismatch.
     */
    protected void showChartForSensor(InfoItem sensorItem) {
        if ((this.chartView == null) || (this.gridBackgroundView == null))
            return;
        switch (sensorItem.getOrder()) {
            case 1:
                showThreeAxisChart(sensorItem);
                break;
            case 5:
                showMemoryChart(sensorItem);
                break;
            case 0:
                showChartData(sensorItem);
                break;
            case 3:
                showBatteryChart(sensorItem);
                break;

            case 11:
                showNoiseChart(sensorItem);
                break;
            default:
                showChartData(sensorItem);
                break;
        }
    }

    //method apdejtuje sensor czyli zawsze jest uruchamiana kiedy wartość jest odświeżana
    public void updateSensorDisplay(InfoItem sensorItem) {
        showSensorValues(sensorItem);
        if ((this.secondaryPanel != null) && sensorItem.isAvailable() && this.secondaryPanel != null)

        {
            if (this.secondaryPanel != null) {
                this.secondaryPanel.setVisibility(View.VISIBLE);
            }
            showSensorSubtitleDetails(sensorItem);
        }
        if ((this.primaryPanel != null) && sensorItem.isGraphable()) {
            View header = this.headerPanel;
            if (header != null) {
                header.setVisibility(View.GONE);
            }

            showChartForSensor(sensorItem);
        }
    }

    //dla poszczególnych czujnikow wyswietla rozne dane
    protected void showSensorSubtitleDetails(InfoItem sensorItem) {
        if (sensorItem.getOrder() == 11) {

            showNoiseDetails(sensorItem);
        } else {

            showSensorBody(sensorItem);
        }
    }

    /**
     * Base-class hook, answered true for this screen.
     */
    @Override
    protected boolean shouldHideBanner() {
        return true;
    }

    /**
     * While toolbarHidden is true the press is consumed and nothing happens. Otherwise listener
     * slot 3 is set to null before leaving, so the hub stops delivering to this activity.
     */
    @Override
    public void onBackPressed() {
        if (!toolbarHidden) {
            // Type 1009 never obtained the hub, so sensorManager is null there and must not be
            // called.
            if (this.sensorType != 1009)
                this.sensorManager.registerListener(3, null);
            super.onBackPressed();
        }
    }

    /**
     * Order matters: the content view and container come first, then the type and item, then
     * inflate, bind, toolbar and ads, then the first fill. Without the type extra the activity
     * finishes immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base-class setup runs before setContentView and before any view lookups below.
        createWithFeaturesModeAndDefaults(savedInstanceState, 16389, 0, 0);
        StatusBarHelper.enableEdgeToEdge(this);
        setContentView(R.layout.activity_sensor_fullscreen);
        this.sensorContainer = (FrameLayout) findViewById(R.id.fullscreenSensorContainer);
        Bundle extras = getIntent().getExtras();
        this.refreshHandler = new Handler();
        if ((extras != null) && (getIntent().hasExtra(InfoItem.SENSOR_TYPE_KEY))) {
            this.sensorType = extras.getInt(InfoItem.SENSOR_TYPE_KEY);
            if (this.sensorType == 1009) {
                // getDefaultAdapter returns null on devices without NFC; NfcItem receives that
                // value as it is.
                nfcAdapter = ((NfcManager) getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
                // SINGLE_TOP sends the tag intent to this running instance through onNewIntent
                // instead of starting a new one. FLAG_MUTABLE lets the system add the tag extras
                // to the pending intent.
                Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setPackage(getPackageName());
                nfcPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
                nfcItem = new NfcItem(this, nfcAdapter);
                currentSensor = nfcItem;
            } else {
                sensorManager = SensorHub.getInstance(this);
                // Registers this activity in listener slot 3; onBackPressed clears the same slot.
                sensorManager.registerListener(3, this);
                // The loop does not break, so when several items share the type the last one wins.
                // If none matches, currentSensor stays null, yet the calls below need it.
                for (InfoItem sensor : sensorManager.getAllSensors()) {
                    if (sensor.getType() == this.sensorType) {
                        this.currentSensor = sensor;
                    }
                }
            }
            inflateSensorLayout();
            bindMainViews();
            setupToolbar();
            setupAdBanner();


            // sensorNameText and sensorIcon are used unchecked, so every layout must contain those
            // ids.
            sensorNameText.setText(this.currentSensor.getTitle());
            sensorIcon.setImageResource(this.currentSensor.getIconRes());


            // Initial fill before any reading arrives. The panels are then shown or hidden from
            // isGraphable and isAvailable; this is the only place the secondary panel is hidden.
            showSensorValues(this.currentSensor);
            if (this.primaryPanel != null) {

                if (this.currentSensor.isGraphable()) {
                    this.primaryPanel.setVisibility(View.VISIBLE);
                } else {
                    this.primaryPanel.setVisibility(View.GONE);
                }
            }
            if (this.secondaryPanel != null) {
                if (this.currentSensor.isAvailable()) {
                    this.secondaryPanel.setVisibility(View.VISIBLE);
                    showSensorSubtitleDetails(this.currentSensor);
                } else {
                    this.secondaryPanel.setVisibility(View.GONE);
                }
            }


            return;
        }
        // Reached only when the intent carries no sensor type.
        finish();
    }

    /**
     * Clears keep-screen-on unless the preference asks for it.
     */
    @Override
    protected void onDestroy() {
        if (!AdUtils.getPrefs(this).getBoolean("KeepScreenOn", false)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only ACTION_TAG_DISCOVERED intents are handled; other new intents are ignored. If
        // getParcelableExtra throws, tag stays null and is still passed on.
        if (intent != null && NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Tag tag = null;
            try {
                tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            } catch (Exception ignored) {
            }
            handleNfcTag(tag);
        }
    }

    /**
     * The hub is stopped, and NFC dispatch and polling disabled, so that no readings or tags are
     * delivered while the screen is not in front. onResume restarts them in the matching branch.
     */
    @Override
    protected void onPause() {
        // refreshPaused is reset so that the next resume restores the toolbar.
        refreshPaused = false;

        // For type 1009, foreground dispatch is disabled and the pending poll removed; other types
        // stop the hub if it was obtained.
        if (sensorType == 1009) {
            disableNfcDispatch();
            refreshHandler.removeCallbacks(refreshTask);
        } else if (sensorManager != null) {
            sensorManager.stop();
        }
        super.onPause();
    }

    /**
     * Shows the toolbar, hides the overlay when present and clears toolbarHidden so back presses
     * work again; skipped while refreshPaused is true.
     */
    private void showToolbarAndHideOverlay() {
        if (refreshPaused) return;
        toolbar.setVisibility(View.VISIBLE);
        if (toolbarOverlay != null) {
            toolbarOverlay.setVisibility(View.GONE);
        }
        toolbarHidden = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar is restored before the sensors start, which clears toolbarHidden for
        // onBackPressed.
        showToolbarAndHideOverlay();

        if (sensorType == 1009) {
            enableNfcDispatch();
            // currentSensor is set back to nfcItem and drawn immediately, without waiting for the
            // first poll tick.
            currentSensor = nfcItem;
            updateSensorDisplay(currentSensor);
        } else if (sensorManager != null) {
            sensorManager.start();
        }

        // Footer trace: with no footer in the layout nothing happens. With a footer, type 1005
        // hides it only when the item is expandable, and every other type hides it. So it stays
        // visible only for a non-expandable type 1005 item.
        if (sensorType == 1005 || findViewById(R.id.sensorFooterPanel) == null) {
            if (currentSensor.isExpandable()) {
                if (findViewById(R.id.sensorFooterPanel) != null) {
                    findViewById(R.id.sensorFooterPanel).setVisibility(View.GONE);
                }
            }
        } else if (findViewById(R.id.sensorFooterPanel) != null) {
            findViewById(R.id.sensorFooterPanel).setVisibility(View.GONE);
        }

        // Keep-screen-on follows the preference each time the screen resumes, and the flag is
        // cleared when the preference is off.
        SharedPreferences sharedPreferences = AdUtils.getPrefs(this);
        boolean keepScreenOn = sharedPreferences.getBoolean("KeepScreenOn", false);
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // applyTheme comes last among the view updates, recoloring views filled by the calls
        // above. The premium check then hides the ad container even if setupAdUi gave it a height.
        applyTheme();
        if (AdUtils.isPremium(this)) {
            View adView = findViewById(R.id.adViewContainer);
            if (adView != null) adView.setVisibility(View.GONE);
        }
    }

    /**
     * Only defers to the base class.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
}
