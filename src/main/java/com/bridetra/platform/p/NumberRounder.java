/*
 * Rounds the double's exact binary value, so 2.675 at scale 2, half up, gives 2.67.
 */
package com.bridetra.platform.p;

import java.math.BigDecimal;

public class NumberRounder {
	public static double roundDouble(double doubleNum,int bitNum,int mode){
		BigDecimal num=new BigDecimal(doubleNum);
		return num.setScale(bitNum, mode).doubleValue();
	}
}
