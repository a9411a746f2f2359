/*
 * Shows a looping three-bar equalizer inside a LinearLayout. Construction reads the bar colour and
 * cycle length from attributes, inflates and colours the three bars, and waits for layout to pin
 * each bar's scale pivot to its bottom edge. startEqualizer builds one looping AnimatorSet that
 * drives each bar through its own scaleY keyframes; later calls resume or restart it.
 * stopEqualizer pauses or ends that set and shrinks all bars to 0.1. The playing flag records
 * which of the two was called last.
 */
package com.brarerex.ui.custom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.brarerex.R;

public class EqualizerView extends LinearLayout {

    View bar1;
    View bar2;
    View bar3;
    int barColor;
    int duration;
    AnimatorSet playAnimatorSet;
    AnimatorSet hideAnimatorSet;
    Boolean playing = false;

    /**
     * Without attributes, barColor and duration keep the int default of 0.
     */
    public EqualizerView(Context context) {
        super(context);
        initViews();
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews();
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initViews();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.EqualizerView,
                0, 0);

        try {
            // Defaults are black bars and a 3000 ms cycle.
            barColor = a.getInt(R.styleable.EqualizerView_barColor, Color.BLACK);
            duration = a.getInt(R.styleable.EqualizerView_duration, 3000);
        } finally {
            // Recycling in finally returns the TypedArray even when a read throws.
            a.recycle();
        }
    }

    /**
     * The bar colour is applied here, so readAttributes has to run first, as the two attribute
     * constructors do.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_equalizer, this, true);
        bar1 = findViewById(R.id.music_bar1);
        bar2 = findViewById(R.id.music_bar2);
        bar3 = findViewById(R.id.music_bar3);
        bar1.setBackgroundColor(barColor);
        bar2.setBackgroundColor(barColor);
        bar3.setBackgroundColor(barColor);

        setupPivots();
    }

    /**
     * Height is 0 until the first layout pass, so each listener waits for a nonzero height. It
     * then puts pivotY on the bar's bottom edge, so scaleY grows and shrinks from the bottom. From
     * API 16 the listener removes itself; on older releases it stays and sets the same pivot after
     * every layout.
     */
    private void setupPivots() {
        bar1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (bar1.getHeight() > 0) {
                    bar1.setPivotY(bar1.getHeight());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        bar1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });

        bar2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (bar2.getHeight() > 0) {
                    bar2.setPivotY(bar2.getHeight());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        bar2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
        bar3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (bar3.getHeight() > 0) {
                    bar3.setPivotY(bar3.getHeight());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        bar3.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    public void startEqualizer() {
        playing = true;
        // Built once on the first call and kept; later calls only resume or restart it.
        if (playAnimatorSet == null) {
            final ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(bar1, "scaleY", 0.2f, 0.8f, 0.1f,
                    0.1f, 0.3f, 0.1f, 0.2f, 0.8f, 0.7f, 0.2f, 0.4f, 0.9f, 0.7f, 0.6f, 0.1f, 0.3f, 0.1f,
                    0.4f, 0.1f, 0.8f, 0.7f, 0.9f, 0.5f, 0.6f, 0.3f, 0.1f);
            scaleY1.setRepeatCount(ValueAnimator.INFINITE);
            final ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(bar2, "scaleY", 0.2f, 0.5f, 1.0f,
                    0.5f, 0.3f, 0.1f, 0.2f, 0.3f, 0.5f, 0.1f, 0.6f, 0.5f, 0.3f, 0.7f, 0.8f, 0.9f, 0.3f,
                    0.1f, 0.5f, 0.3f, 0.6f, 1.0f, 0.6f, 0.7f, 0.4f, 0.1f);
            scaleY2.setRepeatCount(ValueAnimator.INFINITE);

            final ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(bar3, "scaleY", 0.6f, 0.5f, 1.0f,
                    0.6f, 0.5f, 1.0f, 0.6f, 0.5f, 1.0f, 0.5f, 0.6f, 0.7f, 0.2f, 0.3f, 0.1f, 0.5f, 0.4f,
                    0.6f, 0.7f, 0.1f, 0.4f, 0.3f, 0.1f, 0.4f, 0.3f, 0.7f);
            scaleY3.setRepeatCount(ValueAnimator.INFINITE);

            playAnimatorSet = new AnimatorSet();
            playAnimatorSet.playTogether(scaleY2, scaleY3, scaleY1);
            // The set's duration applies to each child, so every bar plays all 26 of its keyframes
            // once per cycle. With the 3000 ms default that is 25 steps of 120 ms each, at even
            // speed and repeated forever.
            playAnimatorSet.setDuration(duration);
            playAnimatorSet.setInterpolator(new LinearInterpolator());
            playAnimatorSet.start();
        } else {
            // AnimatorSet pause and resume exist only from API 19. Older devices restart the set
            // from its start instead, and only when it is not already started.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (!playAnimatorSet.isStarted()) {
                    playAnimatorSet.start();
                }
            } else {
                if (playAnimatorSet.isPaused()) {
                    playAnimatorSet.resume();
                }
            }
        }
    }

    /**
     * On API 19+ pausing keeps the cycle position for the next resume; older devices end the set
     * instead. The hide set then moves every bar from its current height to 0.1 in 200 ms. It is
     * built once, and a second stop while it still runs does not restart it.
     */
    public void stopEqualizer() {
        playing = false;
        if (playAnimatorSet != null && playAnimatorSet.isRunning()) {
            if (playAnimatorSet.isStarted()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    playAnimatorSet.end();
                } else {
                    playAnimatorSet.pause();
                }
            }
        }

        if (hideAnimatorSet == null) {
            final ObjectAnimator hide1 = ObjectAnimator.ofFloat(bar1, "scaleY", 0.1f);
            final ObjectAnimator hide2 = ObjectAnimator.ofFloat(bar2, "scaleY", 0.1f);
            final ObjectAnimator hide3 = ObjectAnimator.ofFloat(bar3, "scaleY", 0.1f);

            hideAnimatorSet = new AnimatorSet();
            hideAnimatorSet.playTogether(hide3, hide2, hide1);
            hideAnimatorSet.setDuration(200L);
            hideAnimatorSet.start();
        } else {
            if (!hideAnimatorSet.isStarted()) {
                hideAnimatorSet.start();
            }
        }
    }

    /**
     * Reflects the last start or stop call, not whether the animators are actually running.
     */
    public Boolean getPlaying() {
        return playing;
    }

    /**
     * Skips the call when the visibility is unchanged.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
        }
    }
}
