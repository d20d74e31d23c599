/*
 * Turns a selected directory object into the matching detail screen. A single shared instance
 * implements the selection listener, checks the object's runtime type, and starts the listing,
 * classified, event, article or deal detail activity with the object attached as an extra. Objects
 * of any other type, and null, start nothing.
 */
package com.garbetra.apps.edirectory;

import android.content.Context;
import android.content.Intent;

import com.garbetra.apps.edirectory.arcaKit.model.AKArticle;
import com.garbetra.apps.edirectory.arcaKit.model.AKClassified;
import com.garbetra.apps.edirectory.arcaKit.model.AKDeal;
import com.garbetra.apps.edirectory.arcaKit.model.AKEvent;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.ui.activities.ArticleDetailActivity;
import com.garbetra.apps.edirectory.ui.activities.ClassifiedDetailActivity;
import com.garbetra.apps.edirectory.ui.activities.DealDetailActivity;
import com.garbetra.apps.edirectory.ui.activities.EventDetailActivity;
import com.garbetra.apps.edirectory.ui.activities.ListingDetailActivity;
import com.garbetra.apps.edirectory.ui.detail.OnAKObjectListener;

public class DefaultDetailOpenner implements OnAKObjectListener{

    private static DefaultDetailOpenner instance;

    private Context mContext;

    private DefaultDetailOpenner(Context context){
        mContext = context;
    }

    /**
     * Creates the shared instance on first use. The Context passed on the first call is kept for
     * the life of the process, and contexts passed on later calls are ignored.
     */
    public static DefaultDetailOpenner get(Context context){
        if(instance==null){
            instance = new DefaultDetailOpenner(context);
        }

        return instance;
    }

    @Override
    public void onAKObjectSelected(AKObject akObject) {
        Intent i = null;

        // Each branch uses its own extra key, for example "listing" or "deal", so the receiving
        // activity must read the object back under that same key.
        if (akObject instanceof AKListing) {
            i = new Intent(mContext, ListingDetailActivity.class);
            i.putExtra("listing", akObject);
        }
        else if(akObject instanceof AKClassified){
            i = new Intent(mContext, ClassifiedDetailActivity.class);
            i.putExtra("classified", akObject);
        }
        else if(akObject instanceof AKEvent){
            i = new Intent(mContext, EventDetailActivity.class);
            i.putExtra("event", akObject);
        }
        else if(akObject instanceof AKArticle){
            i = new Intent(mContext, ArticleDetailActivity.class);
            i.putExtra("article", akObject);
        }
        else if(akObject instanceof AKDeal){
            i = new Intent(mContext, DealDetailActivity.class);
            i.putExtra("deal", akObject);
        }

        if(i!=null) mContext.startActivity(i);
    }
}
