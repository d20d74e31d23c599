/*
 * Shows a contact's optional description and one tappable row for each non-empty URL, email, phone
 * and address. A separate button adds the contact to the device's contacts. The AKContact is
 * stored serialized in the arguments and read back on every use. onCreateView must run first,
 * because it captures the description view and row container that onActivityCreated fills. Each
 * row gets a fixed id, and onClick dispatches on that id to open the browser screen, the enquiry
 * form, the dialer, navigation or the contact insert form.
 */
package com.garbetra.apps.edirectory.ui.detail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.apps.edirectory.arcaKit.interfaces.AKContact;
import com.garbetra.apps.edirectory.ui.activities.BrowserActivity;
import com.garbetra.apps.edirectory.ui.activities.EnquireFormActivity;
import com.garbetra.apps.edirectory.util.LocationUtil;
import com.zaltenix.R;

import java.util.Locale;

public class ContactFragment extends Fragment implements View.OnClickListener {

    public static final String ARG_CONTACT = "contact";
    public static final String ARG_DESCRIPTION = "description";

    private TextView descriptionText;
    private ViewGroup containerView;
    
    public static ContactFragment newInstance(AKContact contact) {
        // An empty description leaves the description view hidden.
        return newInstance(contact, "");
    }
    
    public static ContactFragment newInstance(AKContact contact, String description) {
        // The contact is rejected here because every click handler reads it back without a null
        // check.
        if (contact == null) {
            throw new IllegalArgumentException("The contact can not be null or empty.");
        }
        
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTACT, contact);
        args.putString(ARG_DESCRIPTION, description);
        ContactFragment f = new ContactFragment();
        f.setArguments(args);
        
        return f;
    }
    
    public AKContact getShownContact() {
        return (AKContact)getArguments().getSerializable(ARG_CONTACT);
    }
    
    public String getShownDescription() {
        return getArguments().getString(ARG_DESCRIPTION);
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);

        // The inflater for the rows comes from the fragment, with the saved state passed through.
        LayoutInflater inflater = getLayoutInflater(args);

        String description = getShownDescription();

        if(!TextUtils.isEmpty(description)) {
            descriptionText.setText(description);
            descriptionText.setVisibility(View.VISIBLE);
        }else{
            descriptionText.setVisibility(View.GONE);
        }

        // Rows are added in a fixed order: web page, email, call, directions. A missing or empty
        // field simply has no row.
        String url = getShownContact().getUrl();

        if(!TextUtils.isEmpty(url)) {
            // The first text is the action label and the second is the raw value, for example the
            // URL itself.
            createContactInfo(inflater, containerView, R.id.contact_url, R.drawable.ic_action_contact, getString(R.string.visit_webpage), url);
        }

        String email = getShownContact().getEmail();

        if(!TextUtils.isEmpty(email)) {
            createContactInfo(inflater, containerView, R.id.contact_email, R.drawable.ic_action_email, getString(R.string.send_email), email);
        }

        String phone = getShownContact().getPhone();

        if(!TextUtils.isEmpty(phone)) {
            createContactInfo(inflater, containerView, R.id.contact_phone, R.drawable.ic_action_phone, getString(R.string.call), phone);
        }

        String address = getShownContact().getAddress();

        if(!TextUtils.isEmpty(address)) {
            createContactInfo(inflater, containerView, R.id.contact_directions, R.drawable.ic_action_directions, getString(R.string.get_directions), address);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View v = inflater.inflate(R.layout.fragment_contact_detail, container, false);
        descriptionText = (TextView)v.findViewById(R.id.contact_description);
        containerView = (ViewGroup)v.findViewById(R.id.contact_options_container);

        View addContact = v.findViewById(R.id.addContactButton);
        addContact.setOnClickListener(this);

        return v;
    }

    /**
     * Inflates one row and gives it idRes so onClick can recognise it. It then sets the icon and
     * both texts and appends the row to the container. An empty text2 adds nothing, which repeats
     * the callers' checks.
     */
    private void createContactInfo(LayoutInflater inflater, ViewGroup container,
                                   int idRes, int iconRes, String text1, String text2) {
        if(!TextUtils.isEmpty(text2)) {

            View v = inflater.inflate(R.layout.simple_contact_info_list_item, container, false);
            v.setId(idRes);
            ((ImageView)v.findViewById(android.R.id.icon)).setImageResource(iconRes);
            ((TextView)v.findViewById(android.R.id.text1)).setText(text1);
            ((TextView)v.findViewById(android.R.id.text2)).setText(text2);
            v.setOnClickListener(this);
            container.addView(v);

        }
    }
    
    @Override
    public void onClick(View v) {
        // Views with any other id fall through the switch without action.
        AKContact contact = getShownContact();
        switch(v.getId()) {
            case R.id.contact_url: openUrl(contact.getUrl()); break;
            case R.id.contact_email: openContactEmail(); break;
            case R.id.contact_phone: openDialer(contact.getPhone()); break; 
            // Directions use the contact's coordinates, not the address text that the row shows.
            case R.id.contact_directions: openGetDirections(contact.getLatitude(), contact.getLongitude()); break;
            case R.id.addContactButton: addContact(); break;
        }
    }

    private void addContact(){
        Intent intent = new Intent(Intent.ACTION_INSERT);
        // ACTION_INSERT with the contacts content type opens the system's new-contact form,
        // pre-filled with these extras. The phone, email and postal entries are all typed as work,
        // and the user still confirms the save.
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        AKContact contact = getShownContact();
        intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getName());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getPhone());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.getEmail());
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, contact.getAddress());
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);

        startActivity(intent);
    }

    private void openContactEmail(){
        Intent intent = new Intent(getActivity(), EnquireFormActivity.class);
        intent.putExtra("akcontact", getShownContact());
        startActivity(intent);
    }

    private void openDialer(String phone){
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
        startActivity(intent);
    }

    private void openUrl(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Setting the class makes this an explicit intent to BrowserActivity, which receives the
        // URL as the intent data.
        intent.setClass(getActivity().getApplicationContext(), BrowserActivity.class);
        startActivity(intent);
    }
    
    private void openGetDirections(double lat, double lng) {
        // Without a known current location there is no origin, so the method does nothing.
        Location l = LocationUtil.getCurrentBestLocation();

        if (l != null) {
        
            // The format arguments are the device language, then the current latitude and
            // longitude, then the contact's latitude and longitude.
            String directionsUrl = getString(R.string.get_directions_url, 
                    Locale.getDefault().getLanguage(),
                    l.getLatitude(), l.getLongitude(),
                    lat, lng); 
            
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(directionsUrl));
            intent.setClassName("com.google.android.apps.m4ps","com.google.android.maps.driveabout.app.NavigationActivity"); 
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Fall back to the navigation activity of the Maps app
                intent.setClassName("com.google.android.apps.maps","com.google.android.maps.driveabout.app.NavigationActivity"); 
                // If neither navigation activity is installed, the second failure is swallowed and
                // the tap has no effect.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e2) {
                }
            }
            
        }
    }
}
