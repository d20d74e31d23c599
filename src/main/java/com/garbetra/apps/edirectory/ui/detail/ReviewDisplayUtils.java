/*
 * Fills one review row with the title, comment, reviewer name with formatted date and star rating
 * of an AKReview, and makes a tap on the row toggle the comment between one ellipsized line and
 * full text.
 */
package com.garbetra.apps.edirectory.ui.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbetra.apps.edirectory.arcaKit.model.AKReview;
import com.zaltenix.R;

public class ReviewDisplayUtils {
	public static void configureReviewListItem(final View view, AKReview review) {

		TextView title_tw = (TextView) view.findViewById(R.id.review_title);
		title_tw.setText(review.getTitle());
		
		final TextView commentText = (TextView)view.findViewById(R.id.review_message);
		commentText.setText(review.getComment());
    	view.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// A non-null ellipsize marks the collapsed state: tapping a collapsed row turns on
    			// multi-line with no ellipsis, tapping an expanded one restores a single line
    			// ending in an ellipsis.
    			boolean wasEllipsized = commentText.getEllipsize() != null;
    			commentText.setSingleLine(!wasEllipsized);
    			commentText.setEllipsize(wasEllipsized ? null : TextUtils.TruncateAt.END);
    		}
    	});
		
		Context context = view.getContext();
		TextView simple_info_reviewer = (TextView) view.findViewById(R.id.reviewer_info);
		String info = review.getReviewerName();
		// The date is formatted through the simple_date_format string resource and appended after
		// the reviewer name and a dash.
		info += " - " + context.getString(R.string.simple_date_format, review.getDate());
		simple_info_reviewer.setText(info);

		RatingBar rating = (RatingBar) view.findViewById(R.id.ratingBar);
		rating.setRating(review.getRating());
	}
}
