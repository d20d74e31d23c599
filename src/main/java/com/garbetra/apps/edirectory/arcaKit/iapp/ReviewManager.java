/*
 * Collects a review of an item through a form dialog and posts it to the review endpoint. post
 * loads the saved profile and then either sends the user to SettingsActivity to log in or falls
 * back to a blank profile. It then builds the dialog, whose OK button is enabled by the shared
 * text watcher. onClick runs submit, which reads every view into a form body, and the
 * HttpConnection reports back through handleMessage on this Handler.
 */
package com.garbetra.apps.edirectory.arcaKit.iapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.garbetra.apps.edirectory.Session;
import com.garbetra.apps.edirectory.asynchttp.HttpConnection;
import com.garbetra.apps.edirectory.asynchttp.HttpStatus;
import com.garbetra.apps.edirectory.ui.activities.SettingsActivity;
import com.garbetra.apps.edirectory.util.Dialogs;
import com.garbetra.apps.edirectory.util.EdirectoryURLUtil;
import com.garbetra.apps.edirectory.util.ProfileHelper;
import com.zaltenix.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReviewManager extends Handler implements DialogInterface.OnClickListener {

	/**
	 * Passed to startActivityForResult when a login is required, so the result of that login
	 * screen can be matched to this request.
	 */
	public static final int REQUEST_CODE_AUTHENTICATION = 561;
	private static final String PATH_ADD_REVIEW = "/reviews/reviewadd.php";
	private Activity mActivity;
	private long mItemId;
	private Profile mProfile;
	private OnReviewCallback mCallback;
	private ProgressDialog mDialog;

	private EditText mReviewerNameView;

	private EditText mReviewerLocationView;

	private EditText mReviewerEmailView;

	private EditText mTitleTextView;

	private EditText mCommentTextView;

	private RatingBar mRatingBar;

	private Button mPositiveButton;

	private ProfileHelper mProfileHelper;

	/**
	 * Rechecks all five text fields on any edit, whichever field changed, so OK is enabled only
	 * while name, location, email, title and comment are all non-empty; the rating is never
	 * checked.
	 */
	private final TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			boolean fNameFilled = !TextUtils.isEmpty(mReviewerNameView
					.getText().toString());
			boolean locationFilled = !TextUtils.isEmpty(mReviewerLocationView
					.getText().toString());
			boolean emailFilled = !TextUtils.isEmpty(mReviewerEmailView
					.getText().toString());
			boolean titleFilled = !TextUtils.isEmpty(mTitleTextView.getText()
					.toString());
			boolean commentFilled = !TextUtils.isEmpty(mCommentTextView
					.getText().toString());

			mPositiveButton.setEnabled(fNameFilled && locationFilled
					&& emailFilled && titleFilled && commentFilled);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public interface OnReviewCallback {
		void onCompleted();
	}

	public ReviewManager(Activity activity) {
		mActivity = activity;
		mProfileHelper = new ProfileHelper(activity);
	}

	public void post(long itemId, OnReviewCallback callback) {
		mCallback = callback;
		mItemId = itemId;
		mProfile = mProfileHelper.loadProfile();

		// With no saved profile, the listing_rate social setting decides between requiring a login
		// and reviewing with an empty name and email.
		if (mProfile == null) {
			// If share with social network is allowed, call the authentication
			Session session = Session.getInstace();
			// The map value is unboxed, so a missing "listing_rate" key throws
			// NullPointerException here.
			if (session.getGeneralConf().getSocialNetworkSettings()
					.get("listing_rate")) {
				Intent intent = new Intent(mActivity, SettingsActivity.class);
				intent.putExtra("login", true);
				mActivity.startActivityForResult(intent,
						REQUEST_CODE_AUTHENTICATION);
				// No dialog is shown on this path, so the review form appears only on a later call
				// to post.
				return;
			} else {
				mProfile = new Profile();
				mProfile.setName("");
				mProfile.setEmail("");
			}
		}

		View layout = LayoutInflater.from(mActivity).inflate(
				R.layout.fragment_reviewadd_dialog, null);

		mReviewerNameView = (EditText) layout.findViewById(R.id.name);
		// Name and email are filled in before the watcher is attached, so setting them does not
		// trigger it.
		mReviewerNameView.setText(mProfile.getName());
		mReviewerNameView.addTextChangedListener(mTextWatcher);

		mReviewerLocationView = (EditText) layout.findViewById(R.id.location);
		mReviewerLocationView.addTextChangedListener(mTextWatcher);

		mReviewerEmailView = (EditText) layout.findViewById(R.id.email);
		mReviewerEmailView.setText(mProfile.getEmail());
		mReviewerEmailView.addTextChangedListener(mTextWatcher);

		mRatingBar = (RatingBar) layout.findViewById(R.id.ratingBar);
		// Defaults to five stars, which submit sends even if the user never touches the bar.
		mRatingBar.setRating(5);

		mTitleTextView = (EditText) layout.findViewById(R.id.title);
		mTitleTextView.addTextChangedListener(mTextWatcher);

		mCommentTextView = (EditText) layout.findViewById(R.id.comment);
		mCommentTextView.addTextChangedListener(mTextWatcher);

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.reviewIt);
		builder.setView(layout);
		builder.setNeutralButton(R.string.cancel, this);
		builder.setPositiveButton(R.string.ok, this);
		AlertDialog alert = builder.create();
		alert.show();
		mPositiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		// The button exists only after show(), so it starts disabled even when name and email are
		// prefilled, and the first edit to any field rechecks it.
		mPositiveButton.setEnabled(false);
	}

	private void submit() {
		String postData = "item_id=" + mItemId;
		postData += "&account_id=" + mProfile.getId();
		postData += "&review_title=" + encode(mTitleTextView.getText().toString());
		postData += "&review=" + encode(mCommentTextView.getText().toString());
		postData += "&name=" + encode(mReviewerNameView.getText().toString());
		postData += "&email=" + encode(mReviewerEmailView.getText().toString());
		postData += "&location=" + encode(mReviewerLocationView.getText().toString());
		// getRating returns a float, so the default rating is sent as rating=5.0.
		postData += "&rating=" + mRatingBar.getRating();
		HttpConnection conn = new HttpConnection(this);
		conn.setMobileHeader(true);
		conn.post(EdirectoryURLUtil.buildIappUrl(PATH_ADD_REVIEW), postData);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			submit();
			break;

		// The neutral Cancel button lands here and only closes the dialog.
		default:
			dialog.dismiss();
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		HttpStatus status = HttpStatus.getInstancy(msg.what);

		switch (status) {
		case START:
			// mDialog is set only here, so the SUCCEED and ERROR branches depend on START arriving
			// first.
			mDialog = ProgressDialog.show(mActivity, null,
					mActivity.getText(R.string.posting_review));
			break;

		case SUCCEED:
			mDialog.dismiss();
			Dialogs.showToast(mActivity,
					mActivity.getText(R.string.posting_review_success));
			mCallback.onCompleted();
			break;

		// Errors show an alert but skip the callback, which fires only after a successful post.
		case ERROR:
			mDialog.dismiss();
			Dialogs.showAlert(mActivity, null,
					mActivity.getText(R.string.posting_review_error));
			break;
		}
	}
}
