/*
 * Builds a small red rounded label entirely in code and overrides setText so the text controls
 * visibility. setTargetView attaches the badge over a target inside a FrameLayout. The default
 * layout params pin it to the frame's top end corner, which overlaps the target only when the
 * target fills that frame.
 */
package com.zenbelix.vesal.vesal.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Red count bubble over the top-right corner of a target view; hidden while its text is empty or "0".
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        // Sizes are given in dp and converted with dip2px, so the badge keeps its physical size on
        // every screen density. A minimum size of 16 dp with an 8 dp corner radius makes a single
        // digit a circle.
        int padding = dip2px(4);
        setPadding(padding, 0, padding, 0);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setMinWidth(dip2px(16));
        setMinHeight(dip2px(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(dip2px(8));
        setBackground(background);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // setText(CharSequence) also routes through this override, so every text change updates
        // visibility. Null, empty or "0" hides the badge with GONE, which also frees its layout
        // space.
        setVisibility(TextUtils.isEmpty(text) || "0".equals(text.toString()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Puts the badge into the target's FrameLayout parent, or wraps the target in a new
     * FrameLayout at its place.
     */
    public void setTargetView(View target) {
        // A view can have only one parent, so the badge detaches first; this also lets it move to
        // a new target.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // If the target has no ViewGroup parent, the method does nothing.
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            // The target's index and layout params are saved before removal so the new FrameLayout
            // takes exactly its place and size in the old parent.
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, params);
            container.addView(target);
            container.addView(this);
        }
    }

    private int dip2px(float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
