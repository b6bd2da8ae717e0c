package com.evtevia.wourld.ui.views.chart;

/** One day of the daily chart: its row, high and low in the shown unit, and weather icon. */
public class ChartEntry {
    public final int index;
    public final int high;
    public final int low;
    public final int icon;

    public ChartEntry(int index, int high, int low, int icon) {
        this.index = index;
        this.high = high;
        this.low = low;
        this.icon = icon;
    }
}
