/*
 * Checks that formatDoubleAsPrice rounds to cents and always shows two decimals. This holds for
 * negatives and for sums that binary doubles leave a hair off, such as 3.20 + 1.10 printing as
 * 4.30.
 */
package com.bridera.laundry;

import static org.junit.Assert.assertEquals;

import com.bridera.laundry.utilities.StringFormatter;

import org.junit.Test;

public class StringFormatterTest {

    @Test
    public void pricesAreRoundedToCentsAndPaddedToTwoDecimals() {
        assertEquals("5.00", StringFormatter.formatDoubleAsPrice(5));
        assertEquals("0.00", StringFormatter.formatDoubleAsPrice(0));
        assertEquals("2.50", StringFormatter.formatDoubleAsPrice(2.5));
        assertEquals("12.34", StringFormatter.formatDoubleAsPrice(12.34));
        assertEquals("-1.50", StringFormatter.formatDoubleAsPrice(-1.5));
        assertEquals("4.30", StringFormatter.formatDoubleAsPrice(3.20 + 1.10));
        assertEquals("5.48", StringFormatter.formatDoubleAsPrice(5.4799999999999995));
        assertEquals("0.00", StringFormatter.formatDoubleAsPrice(4.440892098500626E-16));
        // A negative amount that rounds to zero prints without a minus sign.
        assertEquals("0.00", StringFormatter.formatDoubleAsPrice(-0.001));
        assertEquals("9999999.99", StringFormatter.formatDoubleAsPrice(9999999.99));
    }
}
