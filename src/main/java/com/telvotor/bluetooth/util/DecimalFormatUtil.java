package com.telvotor.bluetooth.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalFormatUtil {

    /**
     * Rounds half up to the given number of decimal places, e.g. (1.995, 2) -> 2.0, (10.0, 2) -> 10.0.
     */
    public static double format(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
