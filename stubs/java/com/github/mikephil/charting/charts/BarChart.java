// Stand-in for MPAndroidChart (not served by any registry): a plain view that draws one bar per entry,
// its height in proportion to the largest value, with the value above and the x label below; without
// data it shows the no-data text.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;

/**
 * Only a plain view with no axes, grid lines, legend, tap highlighting or zoom; MPAndroidChart's
 * BarChart draws or handles all of these by default.
 */
public class BarChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String description = "";
    private String noDataText = "No chart data available.";
    private float phase = 1f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText;
        invalidate();
    }

    /** Grows the bars from the bottom over the given milliseconds. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.DKGRAY);
        if (data == null || data.getEntryCount() == 0) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        int count = data.getEntryCount();
        float max = 0;
        for (int i = 0; i < count; i++) max = Math.max(max, data.getValue(i));
        float text = paint.getTextSize();
        float top = 2 * text;
        float bottom = getHeight() - 2 * text;
        float slot = getWidth() / (float) count;
        canvas.drawText(description, getWidth() / 2f, text, paint);
        for (int i = 0; i < count; i++) {
            float value = data.getValue(i);
            // The largest value's bar fills the whole band between the description row and the
            // label row, whereas MPAndroidChart scales bars to its y-axis range.
            float height = max > 0 ? (bottom - top) * value / max * phase : 0;
            float center = slot * i + slot / 2;
            paint.setColor(data.getColor(i));
            canvas.drawRect(center - slot / 3, bottom - height, center + slot / 3, bottom, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf((int) value), center, bottom - height - text / 3, paint);
            canvas.drawText(data.getLabel(i), center, bottom + 1.3f * text, paint);
        }
    }
}
