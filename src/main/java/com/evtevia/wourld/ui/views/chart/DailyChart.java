package com.evtevia.wourld.ui.views.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one row per day: a bar from the day's low to its high on a scale shared by all days. The
 * rows of DailyShortAdapter lie over it, so the chart gives their pitch and where their icons go.
 */
public class DailyChart extends View {
    public interface DailyChartListener {
        void onChartDrawn();
    }

    private static final float ICON_X = 0.33f, BAR_START = 0.45f, BAR_END = 0.72f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private ArrayList<ChartEntry> entries = new ArrayList<>();
    private final List<Point> iconCoords = new ArrayList<>();
    private DailyChartListener listener;
    private int chartWidth;
    private boolean changed;

    public DailyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rowHeight = 48 * density;
        paint.setStrokeWidth(6 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#FFB300"));
    }

    public void setListener(DailyChartListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<ChartEntry> data, int widthPx) {
        entries = data;
        chartWidth = widthPx;
        changed = true;
        requestLayout();
        invalidate();
    }

    /** The distance between two neighbouring days, in pixels. */
    public float getDistance2Cols() {
        return rowHeight;
    }

    /** Where each day's icon is centred, in chart pixels. */
    public List<Point> getListIconCoords() {
        return iconCoords;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(chartWidth, widthMeasureSpec);
        setMeasuredDimension(width, (int) (rowHeight * entries.size()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (ChartEntry e : entries) {
            min = Math.min(min, e.low);
            max = Math.max(max, e.high);
        }
        float scale = (BAR_END - BAR_START) * width / Math.max(1, max - min);
        iconCoords.clear();
        for (ChartEntry e : entries) {
            float y = rowHeight * (e.index + 0.5f);
            float start = BAR_START * width + (e.low - min) * scale;
            canvas.drawLine(start, y, start + (e.high - e.low) * scale, y, paint);
            iconCoords.add(new Point((int) (ICON_X * width), (int) y));
        }
        // Only once per new data: the listener relayouts the rows, which may draw this view again.
        if (changed && listener != null) {
            changed = false;
            listener.onChartDrawn();
        }
    }
}
