/*
 * Shows a check-in dialog for an item, posts the typed comment as a form to the check-in endpoint,
 * and reports the outcome to the user. post stores the item, profile and callback in fields and
 * shows the dialog, and its OK button leads through onClick to postCheckIn, which reads those
 * fields. The HttpConnection is given this Handler, so its START, SUCCEED and ERROR messages
 * arrive in handleMessage.
 */
package com.garbetra.apps.edirectory.arcaKit.iapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;

import com.garbetra.apps.edirectory.asynchttp.HttpConnection;
import com.garbetra.apps.edirectory.asynchttp.HttpStatus;
import com.garbetra.apps.edirectory.util.Dialogs;
import com.garbetra.apps.edirectory.util.EdirectoryURLUtil;
import com.zaltenix.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CheckInManager extends Handler implements DialogInterface.OnClickListener {

	/**
	 * Each check-in keeps its own progress dialog, which its own reply dismisses.
	 */
	private ProgressDialog mDialog;
	private final String mAddCheckinUrl;
	private Context mContext;
	private long mItemId;
	private Profile mProfile;
	private EditText commentView;
	private OnCheckinCallback mCallback;

	public interface OnCheckinCallback {
		void onComplete();
	}

	public CheckInManager(Context context) {
		mContext = context;
		mAddCheckinUrl = EdirectoryURLUtil
				.buildIappUrl("/checkin/checkinadd.php");
	}

	/**
	 * Throws IllegalArgumentException for an itemId below 1 or a null profile before any dialog is
	 * built, though the fields are already overwritten by then.
	 */
	public void post(long itemId, Profile profile, OnCheckinCallback callback) {
		mItemId = itemId;
		mProfile = profile;
		mCallback = callback;

		if (mItemId < 1) {
			throw new IllegalArgumentException("Invalid value to itemId");
		} else if (mProfile == null) {
			throw new IllegalArgumentException("A valid profile is necessary");
		}

		// Setup the layout
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.check_in);
		commentView = new EditText(mContext);
		commentView.setId(R.id.comment);
		commentView.setLines(4);
		commentView.setGravity(Gravity.TOP | Gravity.LEFT);
		commentView.setHint(R.string.quick_comment);
		builder.setView(commentView);

		builder.setNegativeButton(R.string.cancel, this);
		builder.setPositiveButton(R.string.ok, this);

		AlertDialog dialog = builder.create();
		dialog.show();
		// The dialog's buttons exist only after show(), so the OK button is fetched here and
		// starts disabled until a comment is typed.
		final Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setEnabled(false);

		commentView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// OK is enabled only for 1 to 140 characters, so an empty box or a 141-character
				// comment disables it.
				okButton.setEnabled(s.length() > 0 && s.length() <= 140);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			postCheckIn();
			break;

		// Cancel, or any button other than OK, just closes the dialog and sends nothing.
		default:
			dialog.dismiss();
			break;
		}
	}

	private void postCheckIn() {
		// Builds a URL-encoded form body such as
		// item_id=12&account_id=...&checkin_name=...&quick_tip=... from the fields post set, so
		// post must have run first.
		String postData = "item_id=" + mItemId;
		postData += "&account_id=" + mProfile.getId();
		postData += "&checkin_name=" + encode(mProfile.getName());
		postData += "&quick_tip=" + encode(commentView.getText().toString());

		HttpConnection conn = new HttpConnection(this);
		conn.setMobileHeader(true);
		conn.post(mAddCheckinUrl, postData);
	}

	private static String encode(String value) {
		try {
			// String.valueOf turns null into the text "null" before encoding, and every Java
			// platform must support UTF-8, so the catch only rewraps the checked exception.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		HttpStatus status = HttpStatus.getInstancy(msg.what);

		switch (status) {
		// mDialog is created only here, so the SUCCEED and ERROR branches rely on START having
		// arrived first.
		case START:
			mDialog = ProgressDialog.show(mContext, null,
					mContext.getString(R.string.posting_checkin));
			break;

		case SUCCEED:
			mDialog.dismiss();
			Dialogs.showToast(mContext,
					mContext.getText(R.string.posting_checkin_success));
			mCallback.onComplete();
			break;

		// On error the callback is not called, so the caller hears only of successful check-ins.
		case ERROR:
			mDialog.dismiss();
			Dialogs.showAlert(mContext, null,
					mContext.getText(R.string.posting_checkin_error));
			break;
		}
	}

}
