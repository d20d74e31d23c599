/*
 * Fetches notifications through AKRequester and stores them locally. checkNewNotifications starts
 * a request whose completion callback passes the returned objects to handleNotifications. That
 * method inserts one row per notification in a single content-provider batch, then shows the last
 * one in an alert. The start, error and cancel callbacks do nothing, so a failed request leaves
 * both the database and the UI unchanged.
 */
package com.garbetra.apps.edirectory.util;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.model.AKNotification;
import com.garbetra.apps.edirectory.provider.EdirectoryContract;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {

    private final Context mContext;

    public NotificationHelper(Context context) {
        this.mContext = context;
    }

    public void checkNewNotifications() {

        AKRequester.Callback<AKNotification> callback = new AKRequester.Callback<AKNotification>() {
            @Override
            public void onRequestStarted() {

            }

            @Override
            public void onRequestError(Throwable th) {

            }

            @Override
            public void onRequestCompleted(AKResult<AKNotification> result) {
                handleNotifications(result.getObjects());
            }

            @Override
            public void onRequestCancelled() {

            }
        };

        new AKRequester.Builder<AKNotification>(mContext, AKNotification.class).create().run(callback);
    }

    private void handleNotifications(List<AKNotification> notifs) {
        // With a null or empty list nothing is stored and no alert appears.
        if(notifs != null
                && !notifs.isEmpty()) {
            //Store into database
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            // Declared outside the loop so that afterwards it holds the final list element, which
            // is used for the popup.
            AKNotification n = null;

            for(int i=0; i < notifs.size(); i++) {
                n = notifs.get(i);

                ContentProviderOperation operation = ContentProviderOperation.newInsert(EdirectoryContract.Notifications.CONTENT_URI)
                        .withValue("notification_id", n.getId())
                        .withValue("notification_title", n.getTitle())
                        .withValue("notification_description", n.getDescription())
                        .build();

                batch.add(operation);
            }

            try {
                // All inserts go in one batch; if it throws, control jumps to the catch and no
                // popup appears.
                mContext.getContentResolver().applyBatch("com.zaltenix.android.apps.edirectory.provider", batch);

                //Display the last one as popup
                if(n != null) {
                    // With three notifications, all three rows are inserted but only the third is
                    // shown.
                    Dialogs.showAlert(mContext, n.getTitle(), n.getDescription());
                }
            } catch (Exception e) {

            }
        }
    }
}
