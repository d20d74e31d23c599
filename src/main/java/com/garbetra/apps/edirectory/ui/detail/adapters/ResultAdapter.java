/*
 * Binds a mixed list of AKObject results into simple_module_list_item rows that ArrayAdapter
 * inflates and recycles. getView branches on the concrete type of listing, classified, event,
 * article or deal. It fills up to four text views and picks an image URL and a distance, and the
 * distance and image frame visibility rules at the end then apply to every row. Listings,
 * classifieds and deals compute their distance from the device position on each bind and store it
 * back on the item before it is formatted. Events hand their text to EventDisplay and reuse the
 * distance already on the event.
 */
package com.garbetra.apps.edirectory.ui.detail.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.apps.edirectory.arcaKit.model.AKArticle;
import com.garbetra.apps.edirectory.arcaKit.model.AKClassified;
import com.garbetra.apps.edirectory.arcaKit.model.AKDeal;
import com.garbetra.apps.edirectory.arcaKit.model.AKEvent;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.ui.detail.EventDisplay;
import com.garbetra.apps.edirectory.util.FormatterUtil;
import com.garbetra.apps.edirectory.util.ImageViewUtil;
import com.garbetra.apps.edirectory.util.LocationUtil;
import com.zaltenix.R;

import java.util.LinkedList;

public class ResultAdapter extends ArrayAdapter<AKObject> {

    public ResultAdapter(Context context, LinkedList<AKObject> objects) {
        super(context, R.layout.simple_module_list_item, R.id.text1, objects);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's own id, or 0 for a null slot.
        return (getItem(position) == null) ? 0 : getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or recycles the row and fills text1 with the item's string form;
        // the fallback branch below clears it, so an unknown type shows no title.
        View v = super.getView(position, convertView, parent);

        AKObject item = getItem(position);
        
        TextView text1View = (TextView) v.findViewById(R.id.text1);
        TextView text2View = (TextView) v.findViewById(R.id.text2);
        TextView text3View = (TextView) v.findViewById(R.id.text3);
        TextView text4View = (TextView) v.findViewById(R.id.text4);
        ImageView badgeDealView = (ImageView) v.findViewById(R.id.deal_bag);
        
        String imageUrl = null;
        // -1 means no distance; it stays so for articles and unknown types, which leaves the
        // distance text invisible.
        float distance = -1;

        // The deal badge and the price are reset on every bind since recycled rows may still show
        // them.
        badgeDealView.setVisibility(View.GONE);
        text4View.setText("");
        if (item instanceof AKListing) {
            AKListing listing = (AKListing) item;
            text1View.setText(listing.getTitle());
            text2View.setText(listing.getAddress());
            imageUrl = listing.getImageUrl();
            distance = LocationUtil.distanceFromMe(listing.getLatitude(), listing.getLongitude());
            // Written back so the item carries the latest distance; the formatted text then reads
            // it from the item.
            listing.setDistance(distance);
            text3View.setText(FormatterUtil.formatDistance(listing.getDistance()));
            
            // deals
            badgeDealView.setVisibility(listing.getHasDeal() != 0 ? View.VISIBLE : View.GONE);
        } else if (item instanceof AKClassified) {
            AKClassified classified = (AKClassified) item;
            text1View.setText(classified.getTitle());
            text2View.setText(classified.getAddress());
            imageUrl = classified.getIcon();
            distance = LocationUtil.distanceFromMe(classified.getLatitude(), classified.getLongitude());
            classified.setDistance(distance);
            text3View.setText(FormatterUtil.formatDistance(classified.getDistance()));
            // Only classifieds fill the fourth text view, with the price; the reset above keeps it
            // blank for every other type.
            text4View.setText(FormatterUtil.formatCurrency(classified.getPrice(), true));
        } else if (item instanceof AKEvent) {
            AKEvent event = (AKEvent) item;
            EventDisplay.configureResultListItem(event, v);
            imageUrl = event.getIcon();
            // Events keep the distance stored on them instead of computing it from the device
            // position.
            distance = event.getDistance();
        } else if (item instanceof AKArticle) {
            AKArticle article = (AKArticle) item;
            text1View.setText(article.getTitle());
            String text = getContext().getString(R.string.published_xxx, article.getPublicationDate());
            // The author line is added only when an author is present, giving the published line
            // and then a second line from by_xxx_.
            if (!TextUtils.isEmpty(article.getAuthor()))
                text += "\n" + getContext().getString(R.string.by_xxx_, article.getAuthor());
            text2View.setText(text);
            imageUrl = article.getIcon();
        } else if (item instanceof AKDeal) {
            AKDeal deal = (AKDeal) item;
            text1View.setText(deal.getTitle());
            // Deals credit the listing they belong to rather than an author.
            String text = getContext().getString(R.string.by_xxx_, deal.getListingTitle());
            text2View.setText(text);
            distance = LocationUtil.distanceFromMe(deal.getLatitude(), deal.getLongitude());
            deal.setDistance(distance);
            text3View.setText(FormatterUtil.formatDistance(deal.getDistance()));
            imageUrl = deal.getIcon();
        } else {
            text1View.setText("");
        }

        // Zero or negative distances hide the view but keep its space; others show it, also on a
        // recycled row that had it hidden.
        text3View.setVisibility(distance <= 0 ? View.INVISIBLE : View.VISIBLE);

        final View imageFrame = v.findViewById(R.id.imageFrame);
        final ImageView imageView = (ImageView) v.findViewById(R.id.image);

        // A null or malformed URL fails isValidUrl, so the frame is hidden and no image is bound;
        // only a valid URL is bound and shown.
        boolean hasImage = URLUtil.isValidUrl(imageUrl);
        if (hasImage)
            ImageViewUtil.bind(imageView, imageUrl);

        imageFrame.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        
        return v;
    }
}
