/*
 * Shows an overview and a description taken from the fragment arguments. Each section whose text
 * is empty is hidden, and the whole information block is hidden when both are. The texts are bound
 * in onActivityCreated, after onCreateView has inflated the layout that getView() then returns.
 */
package com.garbetra.apps.edirectory.ui.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltenix.R;

public class DetailInformationFragment extends Fragment {
    
    public static final String ARG_OVERVIEW = "overview";
    public static final String ARG_DESCRIPTION = "description";

    /**
     * The bundle is used as given and should carry strings under ARG_OVERVIEW and ARG_DESCRIPTION.
     * A null bundle leaves the layout exactly as inflated.
     */
    public static final DetailInformationFragment newInstance(Bundle arguments) {        
        DetailInformationFragment f = new DetailInformationFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater infrater, ViewGroup parent, Bundle data) {
        return infrater.inflate(R.layout.fragment_detail_information, parent, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();

        if(args != null) {
            String overview = args.getString(ARG_OVERVIEW);

            if (!TextUtils.isEmpty(overview)) {
                TextView overviewText = (TextView) getView().findViewById(R.id.overview_text);
                overviewText.setText(overview);
            } else {
                View overviewView = getView().findViewById(R.id.overview);
                overviewView.setVisibility(View.GONE);
                // The line view is hidden together with the overview; it stays visible when only
                // the description is missing.
                getView().findViewById(R.id.line).setVisibility(View.GONE);
            }

            String description = args.getString(ARG_DESCRIPTION);

            if (!TextUtils.isEmpty(description)) {
                TextView descriptionText = (TextView) getView().findViewById(R.id.description_text);
                descriptionText.setText(description);
            } else {
                View descriptionView = getView().findViewById(R.id.description);
                descriptionView.setVisibility(View.GONE);
            }

            // With both texts empty, the enclosing detail_information view is hidden as well, so
            // no empty frame remains.
            if(TextUtils.isEmpty(overview) && TextUtils.isEmpty(description)) {
                getView().findViewById(R.id.detail_information).setVisibility(View.GONE);
            }
        }
    }
}
