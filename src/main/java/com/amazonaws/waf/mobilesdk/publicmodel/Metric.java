/*
 * An immutable name, value and unit; the value is a double, so counts and times share one type.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

/**
 * One recorded metric, sent with a solved challenge.
 */
public final class Metric {
    private final Constants.MetricName name;
    private final double value;
    private final Constants.MetricUnit unit;

    public Metric(Constants.MetricName name, double value, Constants.MetricUnit unit) {
        this.name = name;
        this.value = value;
        this.unit = unit;
    }
}
