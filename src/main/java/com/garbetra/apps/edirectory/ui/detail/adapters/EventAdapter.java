/*
 * Flattens a map from Date to event lists into one list for a sectioned ListView. Each date
 * becomes a header entry, followed by its events, or by a single false placeholder when it has
 * none. setupData rebuilds the flat list and the table of section starts from the map, both in the
 * constructor and on every notifyDataSetChanged, so callers change the map and then notify.
 * getView chooses a header, event or empty-day layout by the entry's type, and the SectionIndexer
 * methods convert between section indexes and flat positions.
 */
package com.garbetra.apps.edirectory.ui.detail.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garbetra.apps.edirectory.arcaKit.model.AKEvent;
import com.garbetra.apps.edirectory.ui.detail.EventDisplay;
import com.garbetra.apps.edirectory.util.ImageViewUtil;
import com.zaltenix.R;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EventAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Headers for dates that have events use the full day format, and dates without events show
	 * only month and year.
	 */
	private final SimpleDateFormat sdfWithEvt = new SimpleDateFormat("E, d MMMM yyyy", Locale.getDefault());
	private final SimpleDateFormat sdfWithoutEvt = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
	
	/**
	 * The map is kept as passed, and its key iteration order decides the section order.
	 */
	private final Map<Date, ArrayList<AKEvent>> mDataset;
	/**
	 * Mixed flat entries: Date headers, AKEvent rows and Boolean false placeholders.
	 */
	private final List<Object> mData = Lists.newArrayList();
	private final List<Date> mSections = Lists.newArrayList();
	private final Context mContext;
	/**
	 * Flat index of each section's header; for example, date A with 2 events and date B with none
	 * give entries [A, e1, e2, B, false] and starts {0, 3}.
	 */
	private int[] mPositionForSection;
	
	public EventAdapter(Context context, Map<Date, ArrayList<AKEvent>> dataset) {
		super();
		this.mContext = context;
		this.mDataset = dataset;
		setupData();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The rebuild runs before the superclass notifies, so views that redraw read the new flat
		// data.
		setupData();
		super.notifyDataSetChanged();
	}
	
	private void setupData() {
		mSections.clear();
		mSections.addAll(mDataset.keySet());
		mPositionForSection = new int[mSections.size()];
		int s = 0;
		
		mData.clear();
		for (Date section : mSections) {
			mPositionForSection[s++] = mData.size();
			mData.add(section);
			List<AKEvent> events = mDataset.get(section);
			if (events != null && !events.isEmpty())
				mData.addAll(events);
			else
				mData.add(false);
		}
	}
	
    @Override
    public Date[] getSections() {
        Date[] sections = new Date[mSections.size()];
        mSections.toArray(sections);
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
    	return mPositionForSection[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first section whose successor starts after the position; with starts {0, 3},
        // positions 0 to 2 give 0, and 3 or more fall through to the last section, 1.
        for (int i = 0; i < mPositionForSection.length - 1; i++) {
            if (position < mPositionForSection[i+1]) return i;
        }
        return mPositionForSection.length - 1;
    }
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {		
		return (getCount() > 0) ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Only AKEvent entries have a real id; headers and placeholders report 0.
		if (getCount() > 0) {
			Object item = getItem(position);
			if (item != null && item instanceof AKEvent) {
				return ((AKEvent) getItem(position)).getId();
			}
		}
		return 0;		
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (mDataset != null && !mDataset.isEmpty()) {
			Object item = getItem(position);
			// convertView is not reused; each call inflates the layout that matches the entry's
			// type.
			if (item instanceof Date) {
				v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.simple_module_list_section, parent, false);
				Date item_date = (Date) item;
				((TextView)v).setText(
					mDataset.get(item_date) == null || mDataset.get(item_date).isEmpty()
						? sdfWithoutEvt.format(item_date)
						: sdfWithEvt.format(item_date)
				);
			} else if (item instanceof AKEvent) {
				v = LayoutInflater.from(mContext).inflate(R.layout.simple_module_list_item, parent, false);
	
				AKEvent event = (AKEvent) item;
				EventDisplay.configureResultListItem(event, v);
	
				final String imageUrl = event.getIcon();
				final View imageFrame = v.findViewById(R.id.imageFrame);
				final ImageView imageView = (ImageView) v.findViewById(R.id.image);

				// The image frame is shown only when the icon is a valid URL; otherwise it is
				// hidden and no image is bound.
				boolean hasImage = URLUtil.isValidUrl(imageUrl);
				if (hasImage)
					ImageViewUtil.bind(imageView, imageUrl);
	
				imageFrame.setVisibility(hasImage ? View.VISIBLE : View.GONE);
			} else {
				v = LayoutInflater.from(mContext).inflate(R.layout.simple_noevent_list_item, parent, false);
			}
		}
        return v;
	}

}
