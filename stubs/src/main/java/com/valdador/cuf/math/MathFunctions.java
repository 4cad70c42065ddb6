// Stand-in for the workflow platform's helpers: rounding half up.
package com.valdador.cuf.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathFunctions {

	public static double round(double value, int places) {
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}
}
