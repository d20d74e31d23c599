package com.garbetra.apps.edirectory.ui.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A clear overlay, laid over the map, on which the user draws an area with one finger stroke.
 * When the finger is lifted the stroke is closed into a shape and handed to the
 * {@link OnDrawListener} with a bitmap of the drawing, the size of the overlay.
 */
public class DrawFragment extends Fragment {

    private static final String ARG_LISTENER = "listener";

    /**
     * Both colors share the same hue. The fill's alpha is 0x40, about 25% opaque (64 of 255), so
     * the map shows through the drawn area.
     */
    private static final int STROKE_COLOR = 0xFF33B5E5;
    private static final int FILL_COLOR = 0x4033B5E5;

    private OnDrawListener mListener;

    /**
     * Interface definition for a callback to be invoked when the user ends a stroke. It is
     * Parcelable so it can be kept in the fragment's arguments.
     */
    public interface OnDrawListener extends Parcelable {
        /**
         * @param points the stroke's points in the overlay's pixels, in drawing order
         * @param bitmap the closed drawing, as large as the overlay
         */
        public void onDrawDone(List<Point> points, Bitmap bitmap);
    }

    public static DrawFragment newInstance(OnDrawListener listener) {
        DrawFragment f = new DrawFragment();
        Bundle args = new Bundle();
        // The listener travels in the arguments, so a fragment the system recreates gets it back
        // from the bundle.
        args.putParcelable(ARG_LISTENER, listener);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is read here rather than kept from newInstance, because a recreated
        // fragment has only its arguments.
        mListener = getArguments().getParcelable(ARG_LISTENER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = new DrawView(getActivity());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    /**
     * Follows the finger with a line, and takes every touch so the map below does not move while
     * the user draws.
     */
    private class DrawView extends View {

        private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final ArrayList<Point> mPoints = new ArrayList<Point>();

        public DrawView(Context context) {
            super(context);

            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setColor(STROKE_COLOR);
            // The stroke is 3dp wide: for example, 6 pixels at density 2.
            mStrokePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
            mStrokePaint.setStrokeCap(Paint.Cap.ROUND);

            mFillPaint.setStyle(Paint.Style.FILL);
            mFillPaint.setColor(FILL_COLOR);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(mPath, mStrokePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch starts a new stroke, and the previous drawing is cleared.
                    mPath.reset();
                    mPoints.clear();
                    mPath.moveTo(event.getX(), event.getY());
                    addPoint(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The moves batched into this event come first, so the line keeps every turn.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    // UP carries the last position, so the stroke ends where the finger lifted.
                    lineTo(event.getX(), event.getY());
                    // close() joins the end back to the start only in the path. The point list is
                    // handed over unclosed.
                    mPath.close();
                    drawDone();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A stroke taken away by the system is dropped.
                    mPath.reset();
                    mPoints.clear();
                    break;
                default:
                    break;
            }
            // A redraw after every event makes the line follow the finger and makes a cancelled
            // stroke disappear.
            invalidate();
            // Consuming ACTION_DOWN keeps this stroke's later MOVE and UP events coming here
            // rather than going to the map.
            return true;
        }

        private void lineTo(float x, float y) {
            mPath.lineTo(x, y);
            addPoint(x, y);
        }

        /**
         * Points are whole pixels, and a point equal to the one before is not added again.
         */
        private void addPoint(float x, float y) {
            // The cast truncates, so (10.9, 3.2) becomes (10, 3). Moves within the same pixel add
            // nothing.
            Point p = new Point((int) x, (int) y);
            if (mPoints.isEmpty() || !p.equals(mPoints.get(mPoints.size() - 1))) {
                mPoints.add(p);
            }
        }

        private void drawDone() {
            // The bitmap matches the view's pixel size. ARGB_8888 keeps the fill's transparency.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The fill is drawn first, then the stroke, so the outline stays on top of the
            // translucent area.
            canvas.drawPath(mPath, mFillPaint);
            canvas.drawPath(mPath, mStrokePaint);

            // The listener gets its own copy, so a later stroke here does not change it.
            mListener.onDrawDone(new ArrayList<Point>(mPoints), bitmap);
        }
    }
}
