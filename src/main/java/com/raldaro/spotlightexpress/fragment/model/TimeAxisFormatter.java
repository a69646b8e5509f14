/*
 * Formats axis tick numbers as time labels, mapping a tick to min plus the tick times a unit
 * length. setDomainType picks the unit and look-back span (five minutes over one hour, or one day
 * over twelve days) and the label style. setMax derives min from that span, then setMin splits max
 * minus min into twelve units, so the three are called in that order.
 */
package com.raldaro.spotlightexpress.fragment.model;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

public class TimeAxisFormatter extends Format {

    private static final long serialVersionUID = -3764364414878435653L;

    private long defaulUnitTime = 5 * 60 * 1000;
    private long defaultPastTime = 60 * 60 * 1000;
    private long min = 0;
    private long elapsedHours = 0;
    private long max = 0;
    private RangeType currentType = RangeType.LONG_RANGE;

    public TimeAxisFormatter() {

    }

    @Override
    public StringBuffer format(Object arg0, StringBuffer buff,
                               FieldPosition arg2) {

        if (min == Long.MAX_VALUE) {
            return buff;
        }

        // Subtracting 0.5 and truncating turns 3.0 into 2. With elapsedHours at 12 the tick
        // becomes 14, which is even, so it is labelled at min plus 14 units.
        long value = (long) (((Number) arg0).floatValue() - 0.5F);
        value += elapsedHours;
        // Label only every other tick when there are many
        if (elapsedHours > 6) {
            if (value % 2 == 1) {
                return buff;
            }
        }

        long time = min + value * defaulUnitTime;
        Date timestamp = new Date(time);
        DateFormat formatter;
        // LONG_RANGE gives short time labels; SHORT_RANGE gives short date labels.
        if (currentType == RangeType.LONG_RANGE) {
            formatter = DateFormat.getTimeInstance(DateFormat.SHORT,
                    Locale.getDefault());
        } else {
            formatter = DateFormat.getDateInstance(DateFormat.SHORT,
                    Locale.getDefault());
        }

        buff.append(formatter.format(timestamp));
        return buff;
    }

    public long getDefaulUnitTime() {
        return defaulUnitTime;
    }

    public void setDomainType(RangeType rangeType) {
        currentType = rangeType;
        if (rangeType == RangeType.SHORT_RANGE) {
            defaulUnitTime = 24 * 60 * 60 * 1000;
            defaultPastTime = 12 * 24 * 60 * 60 * 1000;
        } else {
            defaulUnitTime = 5 * 60 * 1000;
            defaultPastTime = 60 * 60 * 1000;
        }
    }

    public void setMax(long max) {
        this.max = max;
        min = max - defaultPastTime;
    }

    public void setMin(long min) {
        // A min that is not below max is ignored, and the one derived in setMax is kept. For a
        // one-hour span the unit is 3,600,000 / 12 = 300,000 ms, and elapsedHours is (12.0 + 0.5)
        // truncated = 12.
        if (max > min) {
            this.min = min;
        }
        defaulUnitTime = (max - this.min) / 12;
        elapsedHours = (long) ((float) (max - this.min) / defaulUnitTime + 0.5F);
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        // Parsing is not supported; this always returns null.
        return null;
    }

    public enum RangeType {
        SHORT_RANGE, LONG_RANGE
    }

}
