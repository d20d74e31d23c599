package com.garbetra.apps.edirectory.ui.detail.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garbetra.apps.edirectory.arcaKit.model.AKReview;
import com.garbetra.apps.edirectory.ui.detail.ReviewDisplayUtils;
import com.zaltenix.R;

import java.util.List;

/**
 * Lists reviews, one simple_review_list_item row each, filled by ReviewDisplayUtils.
 */
public class ReviewAdapter extends ArrayAdapter<AKReview> {

    public ReviewAdapter(Context context, List<AKReview> objects) {
        // ArrayAdapter fills the TextView with id review_title in each row with the item's
        // toString, so the row layout must hold a TextView with that id.
        super(context, R.layout.simple_review_list_item, R.id.review_title, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any convertView given is reused, so each row is filled again in full for its own review.
        View v = super.getView(position, convertView, parent);
        // The title set by ArrayAdapter (the review's toString) is overwritten here with the
        // review's own title.
        ReviewDisplayUtils.configureReviewListItem(v, getItem(position));
        return v;
    }
}
