/*
 * SimpleDateFormat cannot be shared between threads, so each thread lazily builds its own from the
 * stored pattern and optional setting the first time it calls format or parse. The constructors
 * differ only in what is applied: default settings, a lenient flag, a locale or custom symbols. An
 * invalid pattern surfaces on each thread's first use, not in the constructor.
 */
package com.tordanor.vrs.common.util;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ThreadSafeSimpleDateFormat 
{
	  private ThreadLocal<SimpleDateFormat> df = null;
	    
	  public ThreadSafeSimpleDateFormat(final String format)
	  {
		  df = new ThreadLocal<SimpleDateFormat>(){
			  @Override
			  protected SimpleDateFormat initialValue() {
				  // Uses the JVM default locale and SimpleDateFormat's default leniency.
				  return new SimpleDateFormat(format);
			  }
		  };
	  }
	  
	  public ThreadSafeSimpleDateFormat(final String format, final boolean lenient)
	  {
		  df = new ThreadLocal<SimpleDateFormat>(){
			  @Override
			  protected SimpleDateFormat initialValue() {
				  
				  SimpleDateFormat sdFormat =  new SimpleDateFormat(format);
				  // With lenient false, out-of-range fields such as a month of 13 make parse throw
				  // instead of rolling over.
				  sdFormat.setLenient(lenient);
				  return sdFormat;
			  }
		  };
	  }
	  
	  public ThreadSafeSimpleDateFormat(final String format, final Locale locale)
	  {
		  df = new ThreadLocal<SimpleDateFormat>(){
			  @Override
			  protected SimpleDateFormat initialValue() {
				  return new SimpleDateFormat(format, locale);
			  }
		  };
	  }
	  
	  public ThreadSafeSimpleDateFormat(final String format, final DateFormatSymbols symbols)
	  {
		  df = new ThreadLocal<SimpleDateFormat>(){
			  @Override
			  protected SimpleDateFormat initialValue() {
				  return new SimpleDateFormat(format, symbols);
			  }
		  };
	  }
	  
	  public String format(Date date)
	  {
		  return df.get().format(date);
	  }
	  
	  public Date parse(String string) 
			  throws ParseException
	  {
		  // Throws ParseException when no date can be read from the start of string.
		  return df.get().parse(string);
	  }
	  
}
