/*
 * Shows up to two reviews of one directory object, with a link to the full review list and a
 * button to write a review. onCreate calls loadReviews, which checks the session's general config,
 * the per-type review switch and, for articles and listings, the level configuration before
 * requesting reviews. The response arrives in onRequestCompleted, which stores the list and
 * redraws through updateUI. Writing goes through ReviewManager.post; both its completion callback
 * and a successful authentication result call back into loading or posting.
 */
package com.garbetra.apps.edirectory.ui.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.garbetra.apps.edirectory.Session;
import com.garbetra.apps.edirectory.arcaKit.AKConfig;
import com.garbetra.apps.edirectory.arcaKit.AKLevelConf;
import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.constants.AKType;
import com.garbetra.apps.edirectory.arcaKit.iapp.ReviewManager;
import com.garbetra.apps.edirectory.arcaKit.model.AKArticle;
import com.garbetra.apps.edirectory.arcaKit.model.AKDeal;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.arcaKit.model.AKReview;
import com.garbetra.apps.edirectory.ui.activities.ReviewListActivity;
import com.zaltenix.R;

import java.util.List;

public class ReviewFragment extends SherlockFragment implements AKRequester.Callback<AKReview>, View.OnClickListener {
	/**
	 * The same key is reused when the object is passed on to ReviewListActivity.
	 */
	public static final String ARG_AKOBJECT = "akobject";
	/**
	 * Stored with putSerializable as a boxed Boolean and read back with getBoolean.
	 */
	public static final String ARG_CAN_ADD_REVIEW = "can_add_review";
	
	private List<AKReview> mReviews;
	private ReviewManager mReviewManager;
	private Session mSession = Session.getInstace();
	
	public static ReviewFragment newInstance(AKObject object, boolean canAddReviews) {
		Bundle arguments = new Bundle();
		arguments.putSerializable(ARG_AKOBJECT, object);
		arguments.putSerializable(ARG_CAN_ADD_REVIEW, canAddReviews);
		
		ReviewFragment f = new ReviewFragment();
		f.setArguments(arguments);
		
		return f;
	}
	
	public AKObject getShownObject() {
		Bundle arguments = getArguments();
		
		return arguments == null ? null : (AKObject)arguments.getSerializable(ARG_AKOBJECT);
	}
	
	public boolean canAddReview() {
		Bundle arguments = getArguments();
		
		return arguments == null ? false : arguments.getBoolean(ARG_CAN_ADD_REVIEW);
	}
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		// Created before loadReviews and needed later by makeReview.
		mReviewManager = new ReviewManager(getActivity());
		loadReviews();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful authentication retries the post; any other result does nothing.
		if (requestCode == ReviewManager.REQUEST_CODE_AUTHENTICATION && resultCode == Activity.RESULT_OK) {
			makeReview();
		}
	}
	
	private void loadReviews() {
		final AKObject object = getShownObject();
		
		// Verify if the reviews are enabled, and if the upgrade level that the object has
		// makes it capable of allowing reviews
		AKConfig conf = mSession.getGeneralConf();
		// An early return sends no request, so onRequestCompleted never runs for this object.
		if (conf == null || !conf.isEdirReviews() || object == null) {
			return;
		}
		
		long objectId = object.getId();
		AKRequester.Builder<AKReview> builder = 
				new AKRequester.Builder<AKReview>(getActivity(), AKReview.class);
		builder.setId(objectId);
		
		// Only articles and listings set module and level; deals and other types skip the level
		// check below.
		String module = null;
		int level = -1;
		if (object instanceof AKArticle) {
			builder.setType(AKType.ARTICLE);
			module = "article";
			level = ((AKArticle) object).getLevel();
			
			if (!conf.isReviewArticleEnabled()) {
				return;
			}
		} else if (object instanceof AKDeal) {
			builder.setType(AKType.PROMOTION);
			
			if (!conf.isReviewPromotionEnabled()) {
				return;
			}
		} else if (object instanceof AKListing) {
			builder.setType(AKType.LISTING);
			module = "listing";
			level = ((AKListing) object).getLevel();
			
			if (!conf.isReviewListingEnabled()) {
				return;
			}
		}
		
		// Levels 0 and below skip the check. E.g. a listing at level 10 looks up "listing" then 10
		// and stops if that level has no reviews.
		if (module != null && level > 0) {
			AKLevelConf levelConf = mSession.getModuleLevelConfMap().get(module).get(level);
			if (!levelConf.hasReview()) {
				return;
			}
		}
		
		AKRequester<AKReview> req = builder.create();
		req.run(this);
	}
	
	private void updateUI() {
		// Null and empty both count as no reviews.
		boolean hasReviews = mReviews != null && !mReviews.isEmpty();
		TextView title = (TextView) getView().findViewById(R.id.title);
		title.setText(hasReviews ? R.string.reviews : R.string.no_reviews);
		
		// With no reviews the section is shown only if adding is allowed, so the first review can
		// be written.
		if (!hasReviews) {
			if (canAddReview()) {
				getView().findViewById(R.id.review).setVisibility(View.VISIBLE);
			}
			
			return;
		} else {
			getView().findViewById(R.id.review).setVisibility(View.VISIBLE);
		}
		
		int size = mReviews.size();
		
		ViewGroup reviewItems = (ViewGroup)getView().findViewById(R.id.review_items);
		// Cleared first so a reload after posting does not duplicate rows.
		reviewItems.removeAllViews();
		// i <= 1 caps the rows at two: with five reviews only indexes 0 and 1 are added.
		for (int i = 0; i < size && i <= 1; i++) {
			AKReview review = mReviews.get(i);
			createReviewInfo(reviewItems, review);
		}
		
		// E.g. two reviews show both rows and no link; three or more show the link.
		if (size > 2) {
			getView().findViewById(R.id.viewAll).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.viewAll).setOnClickListener(this);
		}
	}

	private void createReviewInfo(ViewGroup parent, AKReview review) {
		// Inflating needs the activity, so rows are skipped once detached.
		if (getActivity() == null) { return; }
		View v = getActivity().getLayoutInflater().inflate(R.layout.simple_review_list_item, parent, false);
		
		ReviewDisplayUtils.configureReviewListItem(v, review);
		parent.addView(v);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle data) {
		final View view = inflater.inflate(R.layout.fragment_review, parent, false);
		
		final Button reviewItButton = (Button) view.findViewById(R.id.reviewItButton);
		reviewItButton.setOnClickListener(this);
		
		// The button listener is set even when hidden; visibility alone decides if it can be
		// tapped.
		reviewItButton.setVisibility(canAddReview() ? View.VISIBLE : View.GONE);

		return view;
	}
	
	@Override
	public void onRequestStarted() {
		// There's nothing to do
	}

	@Override
	public void onRequestCompleted(AKResult<AKReview> result) {
		// May be null; updateUI treats that as no reviews.
		mReviews = result.getObjects();
		
		updateUI();
	}

	@Override
	public void onRequestError(Throwable t) {
		// There's nothing to do if there's an error loading reviews 
	}

	@Override
	public void onClick(View v) {
		if (getActivity() == null) { return; }
		
		// Both the review button and the view-all link route here.
		switch (v.getId()) {
		case R.id.reviewItButton:
			makeReview();
			break;
		case R.id.viewAll:
			Intent intent = new Intent(getActivity(), ReviewListActivity.class);
			intent.putExtra(ARG_AKOBJECT, getShownObject());
			intent.putExtra(ARG_CAN_ADD_REVIEW, canAddReview());
			startActivity(intent);
			break;
		}
	}
	
	private void makeReview() {
		// On completion the reviews are reloaded so a new review can appear.
		mReviewManager.post(getShownObject().getId(), new ReviewManager.OnReviewCallback() {
			@Override
			public void onCompleted() {
				loadReviews();
			}
		});
	}

	@Override
	public void onRequestCancelled() {
	}
}
