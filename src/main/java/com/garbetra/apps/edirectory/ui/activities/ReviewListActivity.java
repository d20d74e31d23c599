/*
 * Lists the reviews of a single article, deal or listing with endless scrolling, and offers a
 * button to post a new review. The object arrives as a serializable extra; its type sets the
 * action bar, the title and the module, and the module picks the request type for every page.
 * loadNextPage runs an AKRequester whose callbacks append results to the list the adapter shows,
 * and onScroll asks for the next page as the user nears the end.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.constants.AKModule;
import com.garbetra.apps.edirectory.arcaKit.constants.AKType;
import com.garbetra.apps.edirectory.arcaKit.iapp.ReviewManager;
import com.garbetra.apps.edirectory.arcaKit.model.AKArticle;
import com.garbetra.apps.edirectory.arcaKit.model.AKDeal;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.arcaKit.model.AKReview;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.adapters.ReviewAdapter;
import com.garbetra.apps.edirectory.util.Dialogs;
import com.zaltenix.R;

import java.util.LinkedList;
import java.util.List;

public class ReviewListActivity extends BaseActivity implements AKRequester.Callback<AKReview>, AbsListView.OnScrollListener, View.OnClickListener {

	public static final String EXTRA_AKOBJECT = "akobject";
	public static final String EXTRA_CAN_ADD_REVIEW = "can_add_review";

	/**
	 * Shared with the adapter; it is only ever appended to, so pages accumulate in the order they
	 * arrive.
	 */
	private final LinkedList<AKReview> mReviews = new LinkedList<AKReview>();
	private ListView mListView;
	private ReviewAdapter mAdapter;
	private TextView mTitleView, mSubtitleView;

	private int mModule;
	private AKObject mObject;
	private boolean mCanAddReview;
	private long mId;

	/**
	 * These are overwritten by every response; while they are still 0, onScroll never loads,
	 * because totalItemCount < 0 cannot hold.
	 */
	protected int totalResults = 0;
	protected int totalPages = 0;
	protected int resultPerPage = 0;

	protected boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_list);

		Intent intent = getIntent();
		mCanAddReview = intent.getBooleanExtra(EXTRA_CAN_ADD_REVIEW, false);
		// Without the object there is nothing to query, so the activity closes at once.
		mObject = (AKObject) intent.getSerializableExtra(EXTRA_AKOBJECT);
		if (mObject == null) {
			finish();
			return;
		}
		mId = mObject.getId();

		mTitleView = (TextView) findViewById(R.id.title);
		mSubtitleView = (TextView) findViewById(R.id.subtitle);
		Button reviewItButton = (Button) findViewById(R.id.reviewItButton);
		// The review button is shown only when the caller allowed it.
		reviewItButton.setVisibility(mCanAddReview ? View.VISIBLE : View.GONE);
		reviewItButton.setOnClickListener(this);

		// Module ids: 1 articles, 3 deals, 5 listings
		if (mObject instanceof AKArticle) {
			setupActionBarNavigationStandardMode(R.drawable.ic_action_articles_light, R.string.articles);
			mTitleView.setText(((AKArticle) mObject).getTitle());
			mModule = AKModule.ARTICLE;
		} else if (mObject instanceof AKDeal) {
			setupActionBarNavigationStandardMode(R.drawable.ic_action_deal_light, R.string.deals);
			mTitleView.setText(((AKDeal) mObject).getTitle());
			mModule = AKModule.DEAL;
		} else if (mObject instanceof AKListing) {
			setupActionBarNavigationStandardMode(R.drawable.ic_action_businesses_light, R.string.businesses);
			mTitleView.setText(((AKListing) mObject).getTitle());
			mModule = AKModule.LISTING;
		}

		mAdapter = new ReviewAdapter(this, mReviews);
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);

		// Only this first page is requested directly; all later pages come from onScroll.
		loadNextPage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful sign-in from ReviewManager's authentication request is acted on, by
		// attempting the post again.
		if (requestCode == ReviewManager.REQUEST_CODE_AUTHENTICATION) {
			if (resultCode == RESULT_OK) {
				reviewIt();
			}
		}
	}

	private int currentPage() {
		// A partial last page counts as a page. For example, 25 items at 10 per page gives page 3,
		// so the next request asks for page 4. Before the first response resultPerPage is 0, so
		// the first load asks for page 1.
		return resultPerPage == 0 ? 0 : (int) Math.ceil((double) mListView.getCount() / resultPerPage);
	}

	/**
	 * The page number comes from the rows the list already holds, not from a stored counter, so a
	 * failed page is simply requested again.
	 */
	private void loadNextPage() {
		AKRequester.Builder<AKReview> builder = new AKRequester.Builder<AKReview>(this, AKReview.class);
		builder.setId(mId);
		builder.setPage(currentPage() + 1);
		switch (mModule) {
			case AKModule.ARTICLE:
				builder.setType(AKType.ARTICLE);
				break;
			case AKModule.DEAL:
				// Deals are requested under the PROMOTION type.
				builder.setType(AKType.PROMOTION);
				break;
			case AKModule.LISTING:
				builder.setType(AKType.LISTING);
				break;
			default:
				break;
		}
		builder.create().run(this);
	}

	@Override
	public void onRequestStarted() {
		showProgressBar();
	}

	@Override
	public void onRequestCompleted(AKResult<AKReview> result) {
		hideProgressBar();
		totalResults = result.getTotalResults();
		totalPages = result.getTotalPages();
		resultPerPage = result.getResultPerPage();
		// The subtitle shows the server's total, not the number of reviews loaded so far.
		mSubtitleView.setText(String.format("%d reviews", totalResults));
		List<AKReview> reviews = result.getObjects();
		if (reviews != null) {
			mReviews.addAll(reviews);
		}
		loading = false;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestCancelled() {

	}

	@Override
	public void onRequestError(Throwable throwable) {
		hideProgressBar();
		// Clearing the flag lets the next scroll event retry the same page, since the row count
		// has not changed.
		loading = false;
		Dialogs.showToast(this, getString(R.string.loading_results_error));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The loading flag holds back further loads until the requested page arrives or fails,
		// when onRequestCompleted or onRequestError clears it.
		if (!loading && totalItemCount < totalResults) {
			// Loads ahead by half a page: with 10 per page, 20 rows loaded and 45 in total, the
			// next page is requested once first plus visible reaches 20 - 5 = 15.
			if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - (resultPerPage / 2))) {
				loadNextPage();
				loading = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private void reviewIt() {
		ReviewManager reviewManager = new ReviewManager(this);
		// The completion callback is empty, so the list is not reloaded after posting.
		reviewManager.post(mObject.getId(), new ReviewManager.OnReviewCallback() {

			@Override
			public void onCompleted() {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reviewItButton:
				reviewIt();
				break;
		}
	}
}
