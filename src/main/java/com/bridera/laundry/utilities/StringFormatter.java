package com.bridera.laundry.utilities;

public class StringFormatter {
	public static String formatDoubleAsPrice(double d)
	{
		StringBuilder sb = new StringBuilder(String.valueOf(Math.round(d * 100) / 100.0));
		
		int indexOfDecimal = sb.toString().indexOf('.');
		
		if(indexOfDecimal == -1)
		{
			return sb.append(".00").toString();
		}
		else
		{
			// number of digits after the decimal point
			int decimalDigits = sb.length() - indexOfDecimal - 1;
			
			// Rounded to cents above, then padded to two decimals, so 2.5 gives 2.50 and
			// 4.300000000000001 gives 4.30.
			for (int i = decimalDigits; i < 2; i++) {
				sb.append("0");
			}
		}
		return sb.toString();
	}
}
