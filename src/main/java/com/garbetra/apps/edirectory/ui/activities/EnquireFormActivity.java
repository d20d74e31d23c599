/*
 * Lets the user send an enquiry about a listing, classified, event or deal, either through the
 * site's ContactMail resource or through an email app on the device. The contact passed in the
 * intent sets the action bar icon, the module name sent with site requests and the starting
 * enquiry text, and a signed-in profile fills in the name and email. Both buttons go through
 * sendEmail, which checks the four fields in order before taking either route. Site requests
 * report back through the AKRequester callbacks, while the email-app route closes the form when
 * the chooser returns.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.garbetra.apps.edirectory.Session;
import com.garbetra.apps.edirectory.arcaKit.AKConfig;
import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.iapp.Profile;
import com.garbetra.apps.edirectory.arcaKit.interfaces.AKContact;
import com.garbetra.apps.edirectory.arcaKit.model.AKClassified;
import com.garbetra.apps.edirectory.arcaKit.model.AKDeal;
import com.garbetra.apps.edirectory.arcaKit.model.AKEvent;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.util.Dialogs;
import com.garbetra.apps.edirectory.util.ProfileHelper;
import com.zaltenix.R;

public class EnquireFormActivity extends BaseActivity implements
        AKRequester.Callback<AKObject>, View.OnClickListener {

    public static final String EXTRA_AKCONTACT = "akcontact";
    /**
     * Any result under this code closes the form, whether the mail was sent or cancelled.
     */
    private static final int REQUEST_SEND = 35;
    private AKContact mContact;
    private ProgressDialog mProgressDialog;
    private TextView mNameText;
    private TextView mEmailText;
    private TextView mSubjectText;
    private TextView mEnquiryText;
    private String mModule;
    /**
     * Read when the activity object is constructed, before onCreate.
     */
    private AKConfig mConfig;
    
    public EnquireFormActivity() {
    	mConfig = Session.getInstace().getGeneralConf();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquire);
        hideProgressBar();

         mContact = (AKContact)
         getIntent().getSerializableExtra(EXTRA_AKCONTACT);
         
         // With no config, or an API build below V1_1, there is no site form: the email app opens
         // with a blank subject and body, and the activity finishes.
         if (mConfig == null || mConfig.getApiVersionBuild() < AKConfig.ApiVersionBuilds.V1_1) {
        	 openEmailClient("", "");
        	 finish();
         }

        String enquiryText = "";
        // Each contact type sets its own icon and module string, and the module goes to the server
        // with site requests. Any other type leaves mModule null and the enquiry text empty.
        if (mContact instanceof AKListing) {
            setupActionBarNavigationStandardMode(R.drawable.ic_action_businesses_light, R.string.enquiry);
            mModule = "listing";
            enquiryText = ((AKListing) mContact).getTitle();
        } else if (mContact instanceof AKClassified) {
            setupActionBarNavigationStandardMode(R.drawable.ic_action_classifieds_light, R.string.enquiry);
            mModule = "classified";
            enquiryText = ((AKClassified) mContact).getTitle();
        } else if (mContact instanceof AKEvent) {
            setupActionBarNavigationStandardMode(R.drawable.ic_action_calendar, R.string.enquiry);
            mModule = "event";
            enquiryText = ((AKEvent) mContact).getTitle();
        } else if (mContact instanceof AKDeal) {
            setupActionBarNavigationStandardMode(R.drawable.ic_action_deal_light, R.string.enquiry);
            mModule = "deal";
            enquiryText = ((AKDeal) mContact).getTitle();
        }

        mNameText = (TextView) findViewById(R.id.name);
        mEmailText = (TextView) findViewById(R.id.emailText);
        mSubjectText = (TextView) findViewById(R.id.subjectText);
        mEnquiryText = (TextView) findViewById(R.id.enquiryText);

        // The title goes into the enquiry field only when there is one; otherwise the layout's own
        // text stays.
        if (!TextUtils.isEmpty(enquiryText)) {
            mEnquiryText.setText(enquiryText);
        }

        ProfileHelper profileHelper = new ProfileHelper(this);
        if (profileHelper.isAuthenticated()) {
            Profile profile = profileHelper.loadProfile();
            mNameText.setText(profile.getName());
            mEmailText.setText(profile.getEmail());
        }

        findViewById(R.id.sendEmailButton).setOnClickListener(this);
        findViewById(R.id.sendSiteButton).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEND) {
            finish();
        }
    }

    @Override
    public void onRequestStarted() {
        // Dismissed again in onRequestCompleted and onRequestError.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.posting_email));
    }

    @Override
    public void onRequestCompleted(AKResult<AKObject> result) {
        mProgressDialog.dismiss();
        // On failure the form stays open and shows the server's error, so the user can edit and
        // resend.
        if (result.isSuccess()) {
            Dialogs.showToast(this, getString(R.string.message_sent_successfully));
            finish();
        } else {
            Dialogs.showAlert(this, getString(R.string.app_name), result.getError());
        }
    }

    @Override
    public void onRequestCancelled() {

    }

    @Override
    public void onRequestError(Throwable error) {
        mProgressDialog.dismiss();
        Dialogs.showAlert(this, getString(R.string.app_name), getString(R.string.error) + " " + error.getMessage());
    }

    private void sendEmail(boolean sendBySite) {
        // Checks stop at the first empty or invalid field, focus it and show a single toast. The
        // email must also match Android's EMAIL_ADDRESS pattern.
        String name = mNameText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Dialogs.showToast(this, getString(R.string.name_empty));
            mNameText.requestFocus();
            return;
        }

        String email = mEmailText.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Dialogs.showToast(this, getString(R.string.email_empty));
            mEmailText.requestFocus();
            return;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Dialogs.showToast(this, getString(R.string.email_invalid));
            mEmailText.requestFocus();
            return;
        }

        String subject = mSubjectText.getText().toString();
        if (TextUtils.isEmpty(subject)) {
            Dialogs.showToast(this, getString(R.string.subject_empty));
            mSubjectText.requestFocus();
            return;
        }

        String enquiry = mEnquiryText.getText().toString();
        if (TextUtils.isEmpty(enquiry)) {
            Dialogs.showToast(this, getString(R.string.enquiry_empty));
            mEnquiryText.requestFocus();
            return;
        }

        if (sendBySite) {

            // Posts to ContactMail addressed to the contact's own email, with the user's email as
            // the sender. The reply comes back through the callbacks.
            AKRequester.Builder<AKObject> build = new AKRequester.Builder<AKObject>(this, AKObject.class)
                    .setId(mContact.getId())
                    .setModule(mModule)
                    .setResource("ContactMail")
                    .setTo(mContact.getEmail())
                    .setName(name)
                    .setFrom(email)
                    .setSubject(subject)
                    .setBody(enquiry);
            build.create().post(this);
        } else {
            openEmailClient(subject, enquiry);
        }
    }

    private void openEmailClient(String subject, String enquiry) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        // EXTRA_EMAIL takes an array, so the single recipient is wrapped in one. The rfc822 type
        // asks the chooser for email apps.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mContact.getEmail()});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, enquiry);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.send_email)), REQUEST_SEND);
        } catch (ActivityNotFoundException e) {
            Dialogs.showToast(this, getString(R.string.no_email_client));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendSiteButton:
                sendEmail(true);
                break;
            case R.id.sendEmailButton:
                sendEmail(false);
                break;
        }
    }
}
