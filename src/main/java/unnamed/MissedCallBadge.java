/*
 * Badge view that puts itself into the layout around a target view. The constructor styles a bold
 * white-on-red rounded label sized in dp, then swaps the target for a FrameLayout holding both the
 * target and the badge; show and hide only toggle visibility. The target must already have a
 * parent when the constructor runs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small red count bubble over the top-right corner of a tab icon. The target is wrapped in a
 * FrameLayout that takes its place and layout parameters in the parent. Hidden until shown.
 */
public class MissedCallBadge extends TextView {

	public MissedCallBadge(Context context, View target) {
		super(context);
		// Pixel sizes are dp times density, so at density 2 the badge is at least 36 px square
		// with 8 px side padding.
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (4 * density);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * density));
		setMinHeight((int) (18 * density));
		setPadding(padding, 0, padding, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		// A radius of half the 18 dp minimum height makes a one-digit badge a circle and a wider
		// count a pill.
		background.setCornerRadius(9 * density);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		// Position and layout params are read before removal so the wrapper takes the target's
		// exact slot.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, params);
		// The target fills the wrapper, which carries the target's old params, so it keeps its
		// size; the badge draws on top because it is added last.
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
