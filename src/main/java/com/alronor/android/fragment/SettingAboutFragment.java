/*
 * Shows the settings "about" screen: it fills in the app version and opens fixed web pages for the
 * user agreement, the privacy statement and the disclaimer. Clicks reach these methods through the
 * generated view binding.
 */
package com.alronor.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alronor.android.n.Navigator;
import com.alronor.android.util.DeviceUtils;
import com.alronor.base.fragment.BaseFragment;
import com.lanvarix.android.R;

public class SettingAboutFragment extends BaseFragment {
    /**
     * Package-private so the view binding can assign it; it stays null until the binding has run.
     */
    TextView versionView;

    /**
     * Each of these three handlers passes a fixed URL to Navigator.openWebUrl; they take no input
     * and share no state.
     */
    void clickUserAgreement() {
        Navigator.openWebUrl(getContext(), "https://www.app.example/h5/user_agreement.html");
    }

    void clickPrivacyStatement() {
        Navigator.openWebUrl(getContext(), "https://www.app.example/h5/privacy_statement.html");
    }

    void clickDisclaimer() {
        Navigator.openWebUrl(getContext(), "https://www.app.example/h5/disclaimer.html");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_about;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This relies on versionView having been bound before onViewCreated, and it puts the value
        // from DeviceUtils.getAppVersion into the version_format string resource.
        versionView.setText(getString(R.string.version_format, DeviceUtils.getAppVersion(getContext())));
    }
}
