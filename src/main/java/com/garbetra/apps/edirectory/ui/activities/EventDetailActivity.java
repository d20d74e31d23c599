/*
 * Shows one event's details and refreshes them from the server through AKRequester, with this
 * activity as the request callback. An intent carrying a whole serialized event is drawn at once
 * and then reloaded by its id. An intent carrying only an id waits for the load, and an intent
 * with neither closes the screen. Each successful load replaces mEvent and calls updateUI again,
 * which rebuilds the share intent, header, gallery hint and both detail fragments. The options
 * menu uses FavoriteHelper to reflect the favorite state and to refresh the saved copy of a
 * favorited event.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garbetra.apps.edirectory.Session;
import com.garbetra.apps.edirectory.arcaKit.AKLevelConf;
import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.model.AKEvent;
import com.garbetra.apps.edirectory.arcaKit.model.AKPhoto;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.ContactFragment;
import com.garbetra.apps.edirectory.ui.detail.DetailDisplayUtils;
import com.garbetra.apps.edirectory.ui.detail.DetailInformationFragment;
import com.garbetra.apps.edirectory.util.Dialogs;
import com.garbetra.apps.edirectory.util.FavoriteHelper;
import com.garbetra.apps.edirectory.util.ImageViewUtil;
import com.zaltenix.R;

import java.util.List;

/**
 * Activity for displaying the details of an event
 */
public class EventDetailActivity extends BaseActivity implements
        AKRequester.Callback<AKEvent> {

    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_EVENT_ID = "event_id";
    // helper for the favorites of this screen
    private FavoriteHelper mFavoriteHelper;

    /**
     * Null until either the intent extra is read or the first request returns.
     */
    private AKEvent mEvent;

    private ContactFragment mContactFragment;
    private DetailInformationFragment mDetailInformationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBarNavigationStandardMode(R.drawable.ic_action_calendar,
                R.string.events);
        setContentView(R.layout.activity_event_detail);

        mFavoriteHelper = new FavoriteHelper(this);

        Intent intent = getIntent();
        // Drawing the serialized event first shows content while the fresh copy loads.
        if (intent.hasExtra(EXTRA_EVENT)) {
            mEvent = (AKEvent) intent.getSerializableExtra(EXTRA_EVENT);
            updateUI();
            loadEventDetail(mEvent.getId());
        } else if (intent.hasExtra(EXTRA_EVENT_ID)) {
            // The default 0 is used only if the extra exists but is not a long.
            long eventId = intent.getLongExtra(EXTRA_EVENT_ID, 0);
            loadEventDetail(eventId);
        } else {
            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_share_favourite, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The click listener is attached again on every prepare and reads mEvent when clicked, so
        // it always acts on the latest loaded event.
        final MenuItem favoriteMenuItem = menu.findItem(R.id.menu_bookmark);
        favoriteMenuItem
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // After calling favoriteEvent the state is read back from the helper, not
                        // assumed, before the icon is updated.
                        mFavoriteHelper.favoriteEvent(mEvent);
                        boolean isFavorited = mFavoriteHelper.isEventFavorited(mEvent);
                        DetailDisplayUtils.configureFavoritedMenuItem(
                                favoriteMenuItem, isFavorited);
                        return true;
                    }
                });

        boolean isFavorited = mFavoriteHelper.isEventFavorited(mEvent);
        // if the event was favorited previously but it is not compatible
        // anymore, we will update offline version
        if (isFavorited) {
            // Runs on every menu preparation, so a favorited event's stored copy is overwritten
            // with the current mEvent each time.
            mFavoriteHelper.saveEvent(mEvent);
        }

        DetailDisplayUtils.configureFavoritedMenuItem(favoriteMenuItem,
                isFavorited);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds a single-id request for AKEvent; run(this) reports through onRequestStarted,
     * onRequestCompleted and onRequestError below.
     */
    private void loadEventDetail(long eventId) {
        final AKRequester.Builder<AKEvent> builder = new AKRequester.Builder<AKEvent>(
                this, AKEvent.class);
        builder.setId(eventId);
        final AKRequester<AKEvent> requester = builder.create();
        requester.run(this);
    }

    private void updateUI() {
        if (mEvent != null) {
            // The level configuration comes from the session map under "event", keyed by the
            // event's level.
            AKLevelConf conf = Session.getInstace()
                    .getModuleLevelConfMap()
                    .get("event")
                    .get(mEvent.getLevel());
            // Sharing is offered only when the event's level has a configuration that allows a
            // detail page.
            if (conf != null && conf.hasDetail()) {
                Intent shareIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        mEvent.getTitle());
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        mEvent.getTitle() + " " + mEvent.getFriendlyUrl());

                setShareIntent(shareIntent);
                showShareMenuItem();
            }
            TextView text = (TextView) findViewById(R.id.title);
            text.setText(mEvent.getTitle());
            // Set address
            TextView positionTextView = (TextView) findViewById(R.id.address);
            positionTextView.setText(mEvent.getAddress());
            // Initiate image

            ImageView image = (ImageView) findViewById(R.id.image);
            ImageViewUtil.bind(image, mEvent.getIcon());
            // count stays 0 unless the gallery has photos; in that case the image gets no click
            // listener and the gallery hint is hidden.
            int count = 0;
            final AKPhoto[] gallery = mEvent.getGallery();
            if (gallery != null && gallery.length > 0) {
                count = gallery.length;
                image.setClickable(true);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EventDetailActivity.this,
                                GalleryActivity.class);
                        // The whole event is passed, and GalleryActivity pulls the photos out of
                        // it.
                        intent.putExtra(GalleryActivity.EXTRA_AKOBJECT, mEvent);
                        startActivity(intent);
                    }
                });
            }
            TextView galleryText = (TextView) findViewById(R.id.galleryInfo);
            // Formats the string resource with 1 and the photo count, for example 1 and 3 for a
            // three-photo gallery.
            galleryText.setText(getString(R.string.xxx_of_xxx, 1, count));
            galleryText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Non-recurring events show start and end dates plus start and end times; for
            // recurring ones this text is replaced below.
            String overviewMark = getString(R.string.when_xxx_time_xxx, mEvent.getStartDate(), mEvent.getEndDate(),
                    mEvent.getStartTime(), mEvent.getEndTime());
            if (mEvent.isRecurring()) {
                overviewMark = getString(R.string.when) + " " + mEvent.getRecurringString();
                // The time line is appended after a newline only when the event has a non-empty
                // time string.
                if (!TextUtils.isEmpty(mEvent.getStringTime())) {
                	overviewMark = overviewMark + "\n" + getString(R.string.time) + " " + mEvent.getStringTime();
                }
            }
            final Bundle params = new Bundle();
            params.putString("overview", overviewMark);
            params.putString("description", mEvent.getDescription());
                    
            mDetailInformationFragment = DetailInformationFragment.newInstance(params);
            // Both fragments are replaced on each updateUI, so a reload swaps in fresh instances
            // built from the new mEvent.
            ft.replace(R.id.information_detail, mDetailInformationFragment);
            mContactFragment = ContactFragment.newInstance(mEvent);
            ft.replace(R.id.contact_detail, mContactFragment);

            // commitAllowingStateLoss lets the commit go through even if updateUI runs from a
            // request callback after the activity's state was saved.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestStarted() {
        setSupportProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void onRequestCompleted(AKResult<AKEvent> result) {
        setSupportProgressBarIndeterminateVisibility(false);
        // Only the first returned event is used.
        List<AKEvent> events = result.getObjects();
        if (events != null && !events.isEmpty()) {
            mEvent = events.get(0);
            updateUI();
        } else if (mFavoriteHelper.isEventFavorited(mEvent)) {

            Dialogs.showAlert(this, getString(R.string.app_name),
                    getString(R.string.favorite_not_found),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            // favoriteEvent is called right after the alert is shown, without waiting for the
            // button.
            mFavoriteHelper.favoriteEvent(mEvent);
        }
    }

    @Override
    public void onRequestError(Throwable error) {
        setSupportProgressBarIndeterminateVisibility(false);
        // The error is only shown as a toast; any event already displayed stays on screen.
        Dialogs.showToast(this, getString(R.string.loading_results_error));
    }

    @Override
    public void onRequestCancelled() {
    }
}
