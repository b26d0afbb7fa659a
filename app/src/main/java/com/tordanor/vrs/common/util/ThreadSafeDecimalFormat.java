/*
 * DecimalFormat cannot be shared between threads, so each thread lazily gets its own copy, built
 * from the same pattern and optional symbols the first time that thread formats or parses. Each
 * copy lives as long as its thread. A bad pattern surfaces at first use, not in the constructor.
 */
package com.tordanor.vrs.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public class ThreadSafeDecimalFormat {

	private ThreadLocal<DecimalFormat> df = null;
	
	public ThreadSafeDecimalFormat(final String format)
	{
		df = new ThreadLocal<DecimalFormat>(){
			@Override
			protected DecimalFormat initialValue() {
				return new DecimalFormat(format);
			}
		};
	}
	
	/**
	 * The same symbols object is passed to every thread's DecimalFormat.
	 */
	public ThreadSafeDecimalFormat(final String format, final DecimalFormatSymbols symbols)
	{
		df = new ThreadLocal<DecimalFormat>(){
			@Override
			protected DecimalFormat initialValue() {
				return new DecimalFormat(format, symbols);
			}
		};
	}
	
	public String format(double dVal)
	{
		return df.get().format(dVal);
	}
	
	public String format(BigDecimal dVal)
	{
		return df.get().format(dVal);
	}
	
	public String format(long dLong)
	{
		return df.get().format(dLong);
	}
	
	public Number parse(String str) 
		throws ParseException
	{
		// Throws ParseException when the start of str cannot be parsed.
		return df.get().parse(str);
	}
}
