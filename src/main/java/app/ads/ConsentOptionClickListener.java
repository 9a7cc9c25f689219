/*
 * Click handler bound to one ConsentOption; each click forwards that option and the clicked view
 * to ConsentManager.onConsentOptionClick for the stored manager.
 */
package app.ads;

import android.view.View;

public final class ConsentOptionClickListener implements View.OnClickListener {
    public final ConsentManager manager;
    public final ConsentManager.ConsentOption option;

    public ConsentOptionClickListener(ConsentManager consentManager, ConsentManager.ConsentOption consentOption) {
        this.manager = consentManager;
        this.option = consentOption;
    }

    @Override
    public final void onClick(View view) {
        ConsentManager.onConsentOptionClick(this.manager, this.option, view);
    }
}
