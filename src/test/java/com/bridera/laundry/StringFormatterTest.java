package com.bridera.laundry;

import static org.junit.Assert.assertEquals;

import com.bridera.laundry.utilities.StringFormatter;

import org.junit.Test;

public class StringFormatterTest {

    @Test
    public void pricesArePaddedToTwoDecimalsButNeverTrimmed() {
        assertEquals("5.00", StringFormatter.formatDoubleAsPrice(5));
        assertEquals("0.00", StringFormatter.formatDoubleAsPrice(0));
        assertEquals("2.50", StringFormatter.formatDoubleAsPrice(2.5));
        assertEquals("12.34", StringFormatter.formatDoubleAsPrice(12.34));
        assertEquals("-1.50", StringFormatter.formatDoubleAsPrice(-1.5));
        assertEquals("2.345", StringFormatter.formatDoubleAsPrice(2.345));
        assertEquals("9999999.99", StringFormatter.formatDoubleAsPrice(9999999.99));
    }
}
