// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): child 0 is the content, child 1 the secondary (right) menu, hidden at first
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private OnOpenListener onOpen;
	private OnCloseListener onClose;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((LayoutParams) getChildAt(1).getLayoutParams()).gravity = Gravity.RIGHT;
		getChildAt(1).setVisibility(GONE);
	}

	/**
	 * Ignored here, since the menu appears and hides at once without any slide or fade.
	 */
	public void setFadeEnabled(boolean enabled) {
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpen = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		onClose = listener;
	}

	public boolean isMenuShowing() {
		return getChildAt(1).getVisibility() == VISIBLE;
	}

	public void showSecondaryMenu() {
		getChildAt(1).setVisibility(VISIBLE);
		if (onOpen != null)
			onOpen.onOpen();
	}

	public void showContent() {
		getChildAt(1).setVisibility(GONE);
		if (onClose != null)
			onClose.onClose();
	}

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}
}
