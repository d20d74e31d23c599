/*
 * Draws one circle for each page of the attached ViewPager's adapter, filling the circle at
 * mCurrentPage. setViewPager makes the indicator the pager's page-change listener, reads the
 * pager's current item and asks for a new layout. Page selections update mCurrentPage and redraw
 * the row, and all three pager callbacks are handed on to mListener. The measured size comes from
 * the page count, radius, gap and stroke width, and onDraw centres the row inside the padding.
 */
package com.garbetra.apps.edirectory.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a row of circles, one for each page of a ViewPager, with the current page's circle
 * filled. Page changes are passed on to the listener given with setOnPageChangeListener, since
 * the indicator itself is the pager's listener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private static final int PAGE_COLOR = 0xFFFFFFFF;
	private static final int STROKE_COLOR = 0xFF888888;
	private static final int FILL_COLOR = 0xFF444444;

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Circle radius, in pixels */
	private final float mRadius;
	/** Room between two circles, in pixels */
	private final float mGap;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Index of the filled circle, set from the pager on attach, on onPageSelected and on
	 * setCurrentItem.
	 */
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		// At density 2 the radius is 8 px and the gap 12 px.
		final float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mGap = 6 * density;

		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(PAGE_COLOR);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(STROKE_COLOR);
		// The outline is one dp wide.
		mPaintStroke.setStrokeWidth(density);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(FILL_COLOR);
	}

	private int getPageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int count = getPageCount();
		// With no pager or no adapter the count is 0, so nothing is drawn.
		if (count == 0) {
			return;
		}

		// The row of circles is centred in the space left by the padding.
		final float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
		final int left = getPaddingLeft();
		final int top = getPaddingTop();
		final float available = getWidth() - left - getPaddingRight();
		final float availableHeight = getHeight() - top - getPaddingBottom();
		final float cy = top + availableHeight / 2;
		// cx is the first circle's centre; with 3 pages, radius 8, gap 12 and a width of 100 with
		// no padding, rowWidth is 72 and the centres are 22, 50 and 78.
		float cx = left + (available - rowWidth) / 2 + mRadius;

		for (int i = 0; i < count; i++) {
			if (i == mCurrentPage) {
				canvas.drawCircle(cx, cy, mRadius, mPaintFill);
			} else {
				canvas.drawCircle(cx, cy, mRadius, mPaintPage);
			}
			// The outline is drawn over either fill, so every circle gets a border.
			canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
			cx += 2 * mRadius + mGap;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int count = getPageCount();
		final float strokeWidth = mPaintStroke.getStrokeWidth();

		// The stroke width is added because half the stroke reaches past the radius on each side;
		// Math.max keeps the gap term at 0 when there are no pages. With 3 pages at density 2 and
		// no padding, the width is 48 + 24 + 2 = 74.
		final int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
				+ count * 2 * mRadius + Math.max(0, count - 1) * mGap + strokeWidth);
		final int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom()
				+ 2 * mRadius + strokeWidth);

		// resolveSize lets the parent's measure spec cap or override the wanted size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		mViewPager = view;
		// This replaces any listener the pager had, so other code hears of page changes through
		// setOnPageChangeListener.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		// The page count sets the width, so a new pager needs a new measure.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// The pager is attached first so that setCurrentItem can move it.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
		}
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// A data change can change the page count and with it the width.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();

		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
