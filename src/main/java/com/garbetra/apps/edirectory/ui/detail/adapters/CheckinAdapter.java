/*
 * Renders AKCheckin items in rows that ArrayAdapter inflates and recycles. Each bind writes the
 * author line, the added timestamp, the quick tip and the member image. Tapping a row switches its
 * quick tip between one ellipsized line and the full multi-line text.
 */
package com.garbetra.apps.edirectory.ui.detail.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.apps.edirectory.arcaKit.model.AKCheckin;
import com.garbetra.apps.edirectory.util.ImageViewUtil;
import com.zaltenix.R;

import java.util.List;

public class CheckinAdapter extends ArrayAdapter<AKCheckin> {

    public CheckinAdapter(Context context, List<AKCheckin> objects) {
        super(context, R.layout.simple_checkin_list_item, R.id.checkinName, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        AKCheckin c = getItem(position);

        TextView checkinNameText = (TextView) v.findViewById(R.id.checkinName);
        checkinNameText.setText(getContext().getString(R.string.by_xxx_, c.getCheckinName()));

        Context context = getContext();
        String added = context.getString(R.string.simple_date_format, c.getAdded());
        // The same added value goes through two format resources, one for the date and one for the
        // hour, and the results are joined as "date - hour".
        added += " - " + context.getString(R.string.simple_hour_format, c.getAdded());

        TextView checkinAddedText = (TextView) v.findViewById(R.id.checkinAdded);
        checkinAddedText.setText(added);

        final TextView quickTipText = (TextView) v.findViewById(R.id.quickTip);
        quickTipText.setText(c.getQuickTip());

        // Each bind sets a new listener that replaces the one left on a recycled row, so a tap
        // toggles the tip view of the item now shown.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null ellipsize means the tip is collapsed, so the tap clears single-line
                // and ellipsize to expand it; otherwise it sets both, collapsing the tip to one
                // line cut at the end.
                boolean ellipsize = quickTipText.getEllipsize() != null;
                quickTipText.setSingleLine(!ellipsize);
                quickTipText.setEllipsize(ellipsize ? null : TextUtils.TruncateAt.END);
            }
        });

        ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
        ImageViewUtil.bind(imageView, c.getMemberImageUrl());

        return v;
    }
}
