/*
 * Posts a deal redemption for a profile and hands the parsed server reply to a callback. redeem
 * stores the callback and sends the form through an HttpConnection that reports back to this
 * Handler. handleMessage turns the SUCCEED body into a result code and an optional redeem code.
 */
package com.garbetra.apps.edirectory.arcaKit.iapp;

import android.os.Handler;
import android.os.Message;

import com.garbetra.apps.edirectory.asynchttp.HttpConnection;
import com.garbetra.apps.edirectory.asynchttp.HttpStatus;
import com.garbetra.apps.edirectory.util.EdirectoryURLUtil;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RedeemManager extends Handler {
	private static final String REDEEM_PATH = "/deal/deal.json.php";
	private OnRedeemCallback mCallback;

	public void redeem(Profile profile, long dealId, OnRedeemCallback callback) {
		mCallback = callback;
		StringBuilder params = new StringBuilder();
		params.append("user_name" + '=' + encode(profile.getUsername()));
		// The profile and facebook flags are always opposite: a Facebook account sends
		// profile=no&facebook=yes, and any other account sends profile=yes&facebook=no.
		params.append('&' + "profile" + '='
				+ (profile.isFacebookAccoount() ? "no" : "yes"));
		params.append('&' + "facebook" + '='
				+ (profile.isFacebookAccoount() ? "yes" : "no"));
		params.append('&' + "promotion_id" + '=' + Long.toString(dealId));
		HttpConnection conn = new HttpConnection(this);
		conn.setMobileHeader(true);
		conn.post(EdirectoryURLUtil.buildIappUrl(REDEEM_PATH),
				params.toString());
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		HttpStatus state = HttpStatus.getInstancy(msg.what);
		String redeemCode = null;
		// 2 is the fallback result used when the reply cannot be read or the request fails.
		int result = 2;
		switch (state) {
		case START:
			break;
		case SUCCEED:
			String json = (String) msg.obj;
			try {
				JSONObject jobj = new JSONObject(json);
				result = jobj.getInt("result");
				if (jobj.has("redeem_code")) {
					redeemCode = jobj.getString("redeem_code");
				}
			} catch (Exception e) {
				// A non-JSON body or a missing or non-integer result key resets the result to 2,
				// and the callback still runs.
				result = 2;
			}
			mCallback.onCompleted(result, redeemCode);
			break;
		case ERROR:
			mCallback.onCompleted(2, null);
			break;
		}

	}

	public interface OnRedeemCallback {
		void onCompleted(int result, String redeemCode);
	}
}
