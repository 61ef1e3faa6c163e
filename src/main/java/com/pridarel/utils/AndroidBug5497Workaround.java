package com.pridarel.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen activity the window does not resize for the soft keyboard; this resizes the
 * content to the area the keyboard leaves visible.
 */
public class AndroidBug5497Workaround {
	private final View mChildOfContent;
	private int usableHeightPrevious;

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
	}

	private void possiblyResizeChildOfContent() {
		Rect visible = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(visible);
		int usableHeightNow = visible.bottom - visible.top;
		if (usableHeightNow != usableHeightPrevious) {
			int fullHeight = mChildOfContent.getRootView().getHeight();
			// The keyboard takes more than a quarter of the screen: shrink to what is left.
			if (fullHeight - usableHeightNow > fullHeight / 4) {
				mChildOfContent.getLayoutParams().height = usableHeightNow;
			} else {
				mChildOfContent.getLayoutParams().height = fullHeight;
			}
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}
