/*
 * Shows either the buy controls or the active notice, chosen by AdUtils.isPremium in
 * refreshPremiumState. onCreate sets that state first, and each BaseActivity unlock hook runs it
 * again. onPaidPurchased fills in the price text when the product arrives.
 */
package com.rennenia.sensors.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rennenia.sensors.R;

import app.ads.SkuDetailsInfo;
import app.base.BaseActivity;
import app.utils.AdUtils;

/**
 * The premium screen: what premium gives, its price once billing has the product's details, and
 * the buy button, or "premium active" once bought.
 */
public class PremiumActivity extends BaseActivity {
    /**
     * buyGroup and activeText are shown one at a time; refreshPremiumState sets both on every
     * call.
     */
    private View buyGroup;
    private TextView priceText;
    private View activeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // feature 4 only: billing, no ads and no side menu
        createWithFeaturesModeAndDefaults(savedInstanceState, 4, 0, 0);
        setContentView(R.layout.activity_premium);
        Toolbar toolbar = (Toolbar) findViewById(R.id.premium_toolbar);
        toolbar.setTitle(R.string.premium_screen_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        buyGroup = findViewById(R.id.premium_buy_group);
        priceText = (TextView) findViewById(R.id.premium_price);
        activeText = findViewById(R.id.premium_active);
        // Offline, handleBuy sends the user to network settings instead.
        findViewById(R.id.premium_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBuy();
            }
        });
        // Sets the visibility before any billing callback has run, so an existing premium shows at
        // once.
        refreshPremiumState();
    }

    public void refreshPremiumState() {
        boolean premium = AdUtils.isPremium(this);
        activeText.setVisibility(premium ? View.VISIBLE : View.GONE);
        buyGroup.setVisibility(premium ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPaidPurchased(SkuDetailsInfo product) {
        // Puts the product's price string into the premium_price format string.
        priceText.setText(getString(R.string.premium_price, product.getPrice()));
        priceText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPremiumUnlocked() {
        // Both unlock paths, paid and promo, let BaseActivity handle the unlock and then swap the
        // buy group for the active notice.
        super.onPremiumUnlocked();
        refreshPremiumState();
    }

    @Override
    protected void onPromoUnlocked() {
        super.onPromoUnlocked();
        refreshPremiumState();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like back; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }
}
