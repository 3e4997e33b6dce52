package cc.quarovo.tdfutures.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal pager: every view added with addView is one page, as wide as this view. A swipe
 * moves at most one page and always ends on a page.
 */
public class SwipeView extends HorizontalScrollView {

	public interface OnPageChangedListener {
		void onPageChanged(int oldPage, int newPage);
	}

	private final LinearLayout childContainer;
	private final int minSwipeDistance;
	private OnPageChangedListener pageChangedListener;
	private int currentPage = 0;
	private int swipeStartScrollX = 0;
	/** set by scrollToPage, so the next layout puts the page in view */
	private boolean isPageScrollPending = false;

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		minSwipeDistance = ViewConfiguration.get(context).getScaledPagingTouchSlop();

		childContainer = new LinearLayout(context);
		childContainer.setOrientation(LinearLayout.HORIZONTAL);
		super.addView(childContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Adds child as the last page.
	 */
	@Override
	public void addView(View child) {
		childContainer.addView(child, new LinearLayout.LayoutParams(getWidth(), LayoutParams.MATCH_PARENT));
	}

	/**
	 * The ViewGroup holding the pages, one child per page.
	 */
	public ViewGroup getChildContainer() {
		return childContainer;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageCount() {
		return childContainer.getChildCount();
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		pageChangedListener = listener;
	}

	/**
	 * Shows page at once, without telling the listener.
	 */
	public void scrollToPage(int page) {
		currentPage = page;
		isPageScrollPending = true;
		scrollTo(page * getWidth(), 0);
	}

	/**
	 * Scrolls to page (kept within the pages) and tells the listener when it is another page.
	 */
	public void smoothScrollToPage(int page) {
		page = Math.max(0, Math.min(page, getPageCount() - 1));
		smoothScrollTo(page * getWidth(), 0);

		int oldPage = currentPage;
		currentPage = page;
		if (oldPage != page && pageChangedListener != null) {
			pageChangedListener.onPageChanged(oldPage, page);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int pageWidth = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < childContainer.getChildCount(); i++) {
			childContainer.getChildAt(i).getLayoutParams().width = pageWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed || isPageScrollPending) {
			isPageScrollPending = false;
			scrollTo(currentPage * getWidth(), 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			swipeStartScrollX = getScrollX();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			return super.onTouchEvent(ev);
		}

		// The scroll view ends its drag without its own fling; the swipe then settles on the
		// next page in the direction of the drag, or back on the current one.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();

		int deltaX = getScrollX() - swipeStartScrollX;
		int page = currentPage;
		if (deltaX > minSwipeDistance) {
			page = currentPage + 1;
		} else if (deltaX < -minSwipeDistance) {
			page = currentPage - 1;
		}
		smoothScrollToPage(page);
		return true;
	}
}
