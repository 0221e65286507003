package com.elnovan.wxdk.ad.banner;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

/**
 * Highlights a newly added app tile: its hint mark pulses and its front layer blinks until stop().
 * prepare() picks the tile and marks the effect pending; start() runs it.
 */
public class ShortcutAnimator {
    private static final ShortcutAnimator INSTANCE = new ShortcutAnimator();
    public boolean highlighting;
    public boolean pending;
    private View root;
    private View hint;
    private View front;
    private ObjectAnimator hintAnimator;
    private ObjectAnimator frontAnimator;

    public static ShortcutAnimator getInstance() {
        return INSTANCE;
    }

    public void prepare(Context context, View root, View hint, View front) {
        stop();
        this.root = root;
        this.hint = hint;
        this.front = front;
        pending = true;
    }

    public void start(Context context) {
        if (root == null) {
            return;
        }
        pending = false;
        highlighting = true;
        hint.setVisibility(View.VISIBLE);
        hintAnimator = pulse(ObjectAnimator.ofFloat(hint, "scaleX", 1f, 1.3f));
        frontAnimator = pulse(ObjectAnimator.ofFloat(front, "alpha", 1f, 0.3f));
    }

    private static ObjectAnimator pulse(ObjectAnimator animator) {
        animator.setDuration(500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
        return animator;
    }

    public void stop() {
        highlighting = false;
        if (hintAnimator != null) {
            hintAnimator.cancel();
            hint.setScaleX(1f);
            hintAnimator = null;
        }
        if (frontAnimator != null) {
            frontAnimator.cancel();
            front.setAlpha(1f);
            frontAnimator = null;
        }
        root = null;
    }
}
