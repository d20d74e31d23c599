/*
 * Shows the check-ins of one object, passed as a serialized extra, and loads more pages as the
 * user scrolls near the end of the list. Each response adds its check-ins to mCheckins, the list
 * given to CheckinAdapter. The same response also updates the totals and the page size, and those
 * values drive both the next page number in currentPage and the point at which onScroll asks for
 * more. The loading flag allows only one page request at a time. The screen requires API version
 * build V1_1 or later.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garbetra.apps.edirectory.Session;
import com.garbetra.apps.edirectory.arcaKit.AKConfig;
import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.constants.AKModule;
import com.garbetra.apps.edirectory.arcaKit.constants.AKType;
import com.garbetra.apps.edirectory.arcaKit.model.AKCheckin;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.adapters.CheckinAdapter;
import com.garbetra.apps.edirectory.util.Dialogs;
import com.zaltenix.R;

import java.util.LinkedList;
import java.util.List;

public class CheckinListActivity extends BaseActivity implements AKRequester.Callback<AKCheckin>, AbsListView.OnScrollListener {

    public static final String EXTRA_AKOBJECT = "akobject";

    /**
     * Read once, when the activity instance is built, from the Session singleton.
     */
    private AKConfig mConfig = Session.getInstace().getGeneralConf();
    private ListView mListView;

    /**
     * Each response overwrites these values. Until the first one arrives they stay 0, so the check
     * totalItemCount < totalResults in onScroll fails and no extra page is requested.
     */
    protected int totalResults = 0;
    protected int totalPages = 0;
    protected int resultPerPage = 0;

    private CheckinAdapter mAdapter;
    /**
     * The list passed to CheckinAdapter. Responses append to it, and notifyDataSetChanged then
     * refreshes the rows.
     */
    private final LinkedList<AKCheckin> mCheckins = new LinkedList<AKCheckin>();
    private AKObject mObject;

    private int mModule;
    private long mId;

    protected boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing config or an older API version build closes the screen.
        if (mConfig == null || mConfig.getApiVersionBuild() < AKConfig.ApiVersionBuilds.V1_1) {
            finish();
        }
        setContentView(R.layout.activity_checkin_list);
        setupActionBarNavigationStandardMode(R.drawable.ic_action_businesses_light, R.string.check_ins);
        mObject = (AKObject) getIntent().getSerializableExtra(EXTRA_AKOBJECT);
        if (mObject == null) {
            finish();
            return;
        }
        mId = mObject.getId();
        mAdapter = new CheckinAdapter(this, mCheckins);
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        // The first request asks for page 1, because resultPerPage is still 0 and currentPage
        // returns 0.
        loadNextPage();
    }

    /**
     * Number of pages already loaded; zero until the first response supplies a page size. A
     * partial last page counts: 25 rows at 10 per page give 3.
     */
    private int currentPage() {
        final int i;
        if (resultPerPage == 0) {
            i = 0;
        } else {
            int size = mListView.getCount();
            i = (int) Math.ceil((double) size / resultPerPage);
        }
        return i;
    }

    private void loadNextPage() {
        AKRequester.Builder<AKCheckin> builder = new AKRequester.Builder<AKCheckin>(CheckinListActivity.this, AKCheckin.class);
        builder.setId(mId);
        // The next page follows the pages already loaded, e.g. 20 rows at 10 per page gives page
        // 2, so page 3 is requested.
        builder.setPage(currentPage() + 1);
        // Only these three modules set a type on the builder; any other value leaves it unset.
        switch (mModule) {
            case AKModule.ARTICLE:
                builder.setType(AKType.ARTICLE);
                break;

            case AKModule.DEAL:
                builder.setType(AKType.PROMOTION);
                break;

            case AKModule.LISTING:
                builder.setType(AKType.LISTING);
                break;
        }
        // The request reports back through the four callbacks below.
        builder.create().run(this);
    }

    @Override
    public void onRequestCancelled() {
    }

    @Override
    public void onRequestStarted() {
        showProgressBar();
    }

    @Override
    public void onRequestCompleted(AKResult<AKCheckin> result) {
        hideProgressBar();
        totalResults = result.getTotalResults();
        totalPages = result.getTotalPages();
        resultPerPage = result.getResultPerPage();
        List<AKCheckin> checkins = result.getObjects();
        // A null object list adds no rows, but the totals above are still taken and loading is
        // still cleared.
        if (checkins != null) {
            mCheckins.addAll(checkins);
        }
        loading = false;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestError(Throwable t) {
        hideProgressBar();
        // Clearing the flag lets the next scroll event try again.
        loading = false;
        Dialogs.showToast(this, getString(R.string.loading_results_error));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading && totalItemCount < totalResults) {
            // Fetches when the last visible row comes within half a page of the end. For example,
            // with 10 per page, 20 rows loaded and 35 results in total, a fetch starts once first
            // plus visible reaches 15.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - (resultPerPage / 2)) {
                loadNextPage();
                // onRequestCompleted or onRequestError sets loading back to false, so the next
                // page is asked for only once this one has arrived or failed.
                loading = true;
            }
        }
    }
}
