/*
 * Lists the categories of one directory module below a parent category and reports a tapped row to
 * the hosting activity. On attach, the activity is checked to implement
 * OnCategorySelectionListener. A request for the module's category resource is then started with
 * the parent id, and this fragment acts as its callback. Results replace the contents of
 * mCategories, the same list the adapter was built on, and the adapter is told to redraw. The
 * callbacks cast the activity to BaseActivity to show and hide its progress bar.
 */
package com.garbetra.apps.edirectory.ui.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.constants.AKModule;
import com.garbetra.apps.edirectory.arcaKit.model.AKCategory;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.adapters.CategoryAdapter;
import com.zaltenix.R;

import java.util.LinkedList;
import java.util.List;

public class CategoryListFragment extends SherlockListFragment implements AKRequester.Callback<AKCategory> {
    
    public static final String ARG_CATEGORY_ID = "catId";
    public static final String ARG_EDIRECTORY_MODULE = "module";
    
    private CategoryAdapter mAdapter;
    /**
     * This list is final and shared with CategoryAdapter, so it is refilled in place; a new list
     * would not reach the adapter.
     */
    private final LinkedList<AKCategory> mCategories = new LinkedList<AKCategory>();
    private OnCategorySelectionListener mListener;
    
    /**
     * The arguments bundle keeps the module and parent id, and loadFromArguments reads them back
     * on each attach.
     */
    public static CategoryListFragment newInstance(int module, long categoryId) {
        Bundle args = new Bundle();
        args.putLong(ARG_CATEGORY_ID, categoryId);
        args.putInt(ARG_EDIRECTORY_MODULE, module);
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    public static CategoryListFragment newInstance(int type) {
        return newInstance(type, 0);
    }
    
    public void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        mAdapter = new CategoryAdapter(getActivity(), mCategories);
        setListAdapter(mAdapter);
    }
    
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails early with ClassCastException when the activity lacks the listener, because
        // onListItemClick calls it without checking.
        if (!(activity instanceof OnCategorySelectionListener)) {
            throw new ClassCastException(activity.toString()+" should implements OnCategorySelectionListener");
        }
        mListener = (OnCategorySelectionListener)activity;

        loadFromArguments();
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        mListener.onCategorySelected(mAdapter.getItem(position));
    }
    
    private void loadFromArguments() {
        long father_id = getFatherId();
        int type = getModule();
        
        AKRequester.Builder<AKCategory> builder = new AKRequester.Builder<AKCategory>(getActivity(), AKCategory.class)
                .setFatherId(father_id);

        // Pick the category resource for the module
        if(type == AKModule.LISTING){
            builder.setResource("listing_category");
        } else if (type == AKModule.CLASSIFIED){
            builder.setResource("classified_category");
        } else if (type == AKModule.EVENT){
            builder.setResource("event_category");
        } else if (type == AKModule.ARTICLE){
            builder.setResource("article_category");
        } else if (type == AKModule.DEAL){
            builder.setResource("deal_category");
        }

        // For a module value other than these five, no resource is set on the builder before
        // create().
        AKRequester<AKCategory> requester = builder.create();
        requester.run(this);
    }
    
    private int getModule() {
        return getArguments().getInt(ARG_EDIRECTORY_MODULE);
    }
    
    private long getFatherId() {
        return getArguments().getLong(ARG_CATEGORY_ID);
    }

    @Override
    public void onRequestError(Throwable t) {
        // getActivity() is null once the fragment is detached, so late callbacks skip the cast and
        // progress bar. The empty text reports the failed load.
        if(getActivity()!=null){
            ((BaseActivity)getActivity()).hideProgressBar();
            setEmptyTextSafely(getString(R.string.loading_categories_error));
        }
    }

    @Override
    public void onRequestStarted() {
        if(getActivity()!=null){
            ((BaseActivity)getActivity()).showProgressBar();
        }
    }

    @Override
    public void onRequestCompleted(AKResult<AKCategory> result) {
        if(getActivity()!=null){
            ((BaseActivity)getActivity()).hideProgressBar();
        }

        // The result's error text becomes the empty-list text, so an error with no objects shows
        // that text in place of rows.
        setEmptyTextSafely(result.getError());
        List<AKCategory> cats = result.getObjects();

        // The list is cleared before adding, so a null or empty result leaves it empty instead of
        // keeping earlier rows.
        mCategories.clear();

        if (cats != null && !cats.isEmpty()) {
            mCategories.addAll(cats);
        }

        // Item counts are turned off only for the deal module.
        mAdapter.setHasItemCount(getModule() != AKModule.DEAL);

        mAdapter.notifyDataSetChanged();
    }

    private void setEmptyTextSafely(String text){
        // setEmptyText can throw, for example before the fragment's view is created. The exception
        // is printed and ignored so the rest of the update still runs.
        try {
            setEmptyText(text);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestCancelled() { // ignore
    }
    
    public interface OnCategorySelectionListener {
        public void onCategorySelected(AKCategory category);
    }
}
