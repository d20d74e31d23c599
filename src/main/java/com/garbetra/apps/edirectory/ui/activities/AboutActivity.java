/*
 * About screen that shows the app version and the app's contact details, and opens a dialog with
 * the Google Play services open-source license text when the legal notices button is tapped. The
 * contact details come from string resources. They are wrapped in a minimal contact object and
 * shown by a ContactFragment, which is added only if the fragment manager does not already hold
 * one. The navigation list is set up on every resume, which also selects this screen's entry.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garbetra.apps.edirectory.arcaKit.interfaces.AKContact;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.ContactFragment;
import com.garbetra.apps.edirectory.util.AppUtils;
import com.garbetra.apps.edirectory.util.Dialogs;
import com.zaltenix.R;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private Button buttonLegalNotices;

    private ContactFragment mContactFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupFragmentContact();
        TextView versionText = (TextView) findViewById(R.id.appVersion);
        versionText.setText(getString(R.string.version_xxx, AppUtils.getVersionName(this)));
        buttonLegalNotices = (Button) findViewById(R.id.buttonLegalNotices);
        buttonLegalNotices.setOnClickListener(this);
        hideProgressBar();
    }

    private void setupFragmentContact() {
        // After recreation the fragment manager restores the fragment, so it is created and added
        // only once.
        mContactFragment = (ContactFragment) getSupportFragmentManager().findFragmentById(R.id.contact_detail);

        if (mContactFragment == null) {
            String email = getString(R.string.about_contact_email);
            String url = getString(R.string.about_contact_url);
            String phone = getString(R.string.about_contact_phone);
            mContactFragment = ContactFragment.newInstance(new AboutContact(email, url, phone));

            getSupportFragmentManager().beginTransaction().replace(R.id.contact_detail, mContactFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set up in onResume, so position 5 is selected again each time the screen comes back.
        setupActionBarNavigationListMode();
    }

    /**
     * Only email, URL and phone carry values; the id and coordinates are 0, and the name and
     * address are null.
     */
    private static class AboutContact implements AKContact {

        private static final long serialVersionUID = 4668636554129629748L;

        private String mEmail;

        private String mUrl;

        private String mPhone;

        public AboutContact(String email, String url, String phone) {
            mEmail = email;
            mUrl = url;
            mPhone = phone;
        }

        @Override
        public long getId() {
            return 0;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public String getUrl() {
            return mUrl;
        }

        @Override
        public String getEmail() {
            return mEmail;
        }

        @Override
        public String getPhone() {
            return mPhone;
        }

        @Override
        public String getAddress() {
            return null;
        }

        @Override
        public double getLatitude() {
            return 0;
        }

        @Override
        public double getLongitude() {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        // Fetched on each tap, and shown as the body of the alert.
        String licenseInfo = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this);
        Dialogs.showAlert(this, getString(R.string.legal_notices), licenseInfo);
    }
}
