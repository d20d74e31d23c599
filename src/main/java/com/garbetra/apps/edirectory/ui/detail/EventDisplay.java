/*
 * Fills one result-list row for an event. The row gets the title, a date or recurrence line with
 * the address appended, an optional icon loaded from its URL, and the distance from the current
 * position. That distance is also stored on the event. The deal badge is always hidden for events.
 */
package com.garbetra.apps.edirectory.ui.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.apps.edirectory.arcaKit.model.AKEvent;
import com.garbetra.apps.edirectory.util.FormatterUtil;
import com.garbetra.apps.edirectory.util.ImageViewUtil;
import com.garbetra.apps.edirectory.util.LocationUtil;
import com.zaltenix.R;

import java.util.Locale;

public class EventDisplay {
    
    public static void configureResultListItem(AKEvent event, View view) {
        Context context = view.getContext();
        
        // Without a context the date format string cannot be read, so the row is left unchanged.
        if (context == null) {
            return;
        }

        TextView text1View = (TextView)view.findViewById(R.id.text1);
        TextView text2View = (TextView)view.findViewById(R.id.text2);
        TextView text3View = (TextView)view.findViewById(R.id.text3);

        ImageView badgeDealView = (ImageView)view.findViewById(R.id.deal_bag);
        ImageView imageView = (ImageView)view.findViewById(R.id.image);
        
        text1View.setText(event.getTitle());
        
        String address = event.getAddress() != null ? "" + event.getAddress() : "";

        String text2 = String.format(Locale.getDefault(), context.getString(R.string.simple_date_format), event.getStartDate());

        // A recurring event shows its recurrence text instead of the start date. The address is
        // appended either way, giving "<date> - X" for address X.
        if(event.isRecurring()){
            text2 = event.getRecurringString();
        }
        
        if (!TextUtils.isEmpty(address)) {
            text2 = text2 + " - " + address;
        }
        
        text2View.setText(text2);

        badgeDealView.setVisibility(View.GONE);
        
        String imageUrl = event.getIcon();
        boolean hasImage = URLUtil.isValidUrl(imageUrl);
        
        // An invalid or missing icon URL binds nothing, and the image view is not touched.
        if(hasImage) {
            ImageViewUtil.bind(imageView, imageUrl);
        }
        
        float distance = LocationUtil.distanceFromMe(event.getLatitude(),event.getLongitude());
        
        event.setDistance(distance);
        text3View.setText(FormatterUtil.formatDistance(event.getDistance()));
        // A distance of -1 hides the distance text.
        text3View.setVisibility(distance != -1 ? View.VISIBLE : View.GONE);
    }
}
