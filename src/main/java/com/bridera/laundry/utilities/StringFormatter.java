package com.bridera.laundry.utilities;

public class StringFormatter {
	public static String formatDoubleAsPrice(double d)
	{
		StringBuilder sb = new StringBuilder(String.valueOf(d));
		
		int indexOfDecimal = sb.toString().indexOf('.');
		
		if(indexOfDecimal == -1)
		{
			return sb.append(".00").toString();
		}
		else
		{
			// number of digits after the decimal point
			int totalLength = sb.length() - indexOfDecimal - 1;
			
			// Pads to at least two decimals but never trims, so 2.5 gives 2.50 while 2.345 stays
			// 2.345.
			for (int i = totalLength; i < 2; i++) {
				sb.append("0");
			}
		}
		return sb.toString();
	}
}
