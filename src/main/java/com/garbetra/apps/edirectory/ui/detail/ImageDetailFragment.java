package com.garbetra.apps.edirectory.ui.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbetra.apps.edirectory.util.BitmapWorkerTask;
import com.zaltenix.R;

/**
 * Shows one drawable image, decoded off the main thread by BitmapWorkerTask.
 */
public class ImageDetailFragment extends Fragment {

    private static final String ARG_IMAGE_RES_ID = "resId";

    private int mImageResId;
    private ImageView mImageView;

    /**
     * @param imageResId drawable resource of the image to show
     */
    public static ImageDetailFragment newInstance(int imageResId) {
        // The id travels in the arguments Bundle rather than a field, so it is still there when
        // the framework re-creates the fragment with the same arguments.
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_RES_ID, imageResId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made without newInstance has no arguments, and the id is then 0.
        mImageResId = getArguments() != null ? getArguments().getInt(ARG_IMAGE_RES_ID) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_image_detail, container, false);
        mImageView = (ImageView) v.findViewById(R.id.imageView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mImageView was set in onCreateView, which runs before this callback.
        super.onActivityCreated(savedInstanceState);
        // The image is decoded again each time the fragment's view is made.
        new BitmapWorkerTask(mImageView).execute(mImageResId);
    }
}
