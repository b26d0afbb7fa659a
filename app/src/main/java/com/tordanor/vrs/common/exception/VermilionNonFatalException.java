/*
 * Checked exception that carries an int error code, an additional message and a captured
 * stack-trace text, defaulting to 0 and empty strings. Two constructors take no Throwable and
 * leave the trace empty; two take one and print its stack trace into mStackTrace. Only the
 * (message, code, Throwable) form also chains the cause, while the four-argument form keeps the
 * original failure as text only. Amount throws this exception with codes 14106 and 14107.
 */
package com.tordanor.vrs.common.exception;

/** This class represents an exception to be thrown if anything goes wrong in the
 * 	Vermilion Application.
 *
 * @see com.tordanor.vrs.common.exception.VermilionFatalException
 */
public class VermilionNonFatalException extends java.lang.Exception
{

	/**
	 * The constructors that take no additional message rely on these initializers, leaving
	 * mAdditionalMessage as the empty string.
	 */
	private int mErrorCode= 0;
	private String mAdditionalMessage= "";
	private String mStackTrace= "";

	/** This constructor can be used when an error code is passed.
	 * @param new_message
	 * @param new_errorcode
	 */
	public VermilionNonFatalException(String new_message, int new_errorcode)
	{
		super(new_message);
		mErrorCode= new_errorcode;

		setStackTrace("");

	}


         /** This constructor can be used when an error code is passed.
	 * @param new_message
	 * @param new_errorcode
	 * @param additional_mesg
	 */
	public VermilionNonFatalException(String new_message, int new_errorcode, String additional_mesg)
	{
		super(new_message);

		mErrorCode= new_errorcode;
		// Stored as given, so a null argument replaces the empty default with null.
		mAdditionalMessage= additional_mesg;

		setStackTrace("");
	}


         /** This constructor can be used when an error code is passed.
	 * @param new_message
	 * @param new_errorcode
	 * @param additional_mesg
	 * @param t
	 */
	public VermilionNonFatalException(String new_message, int new_errorcode,
                                        String additional_mesg, Throwable t)
	{
		// The Throwable is not passed to super, so getCause() stays null and the trace survives
		// only in mStackTrace.
		super(new_message);

		mErrorCode= new_errorcode;
		mAdditionalMessage= additional_mesg;

		try
		{
			java.io.ByteArrayOutputStream ostr= new java.io.ByteArrayOutputStream();
			java.io.PrintStream pstr= new java.io.PrintStream(ostr);
			t.printStackTrace(pstr);
			setStackTrace(ostr.toString());
		}
		catch(Throwable throwable)
		{
			setStackTrace("");
		}
	}



         /** This constructor can be used when an error code is passed.
	 * @param new_message
	 * @param new_errorcode
	 * @param t
	 */
	public VermilionNonFatalException(String new_message, int new_errorcode, Throwable t)
	{
		super(new_message, t);
		mErrorCode= new_errorcode;

		try
		{
			java.io.ByteArrayOutputStream ostr= new java.io.ByteArrayOutputStream();
			java.io.PrintStream pstr= new java.io.PrintStream(ostr);
			// A null t throws NullPointerException here; the catch leaves the trace empty instead
			// of failing the constructor.
			t.printStackTrace(pstr);
			setStackTrace(ostr.toString());
		}
		catch(Throwable throwable)
		{
			setStackTrace("");
		}
	}



	/** Retrieve the additional message associated with this exception.
	 *
	 * @return String contains the additional message
	 */
	public String getAdditionalMessage()
	{
		return mAdditionalMessage;
	}


	/** Retrieve the error code associated with this exception.
	 *
	 * @return int representing the Error Code
	 */
	public int getErrorCode()
	{
		return mErrorCode;
	}


	/** Retrieve the stack trace associated with this exception.
	 *
	 * @return String contains the stack trace
	 */
	public String getStackTraceMessage()
	{
		return mStackTrace;
	}


/** Set the stack trace for this exception.
 *
 * @param new_stackTrace
 */
public void setStackTrace(String new_stackTrace)
{
	// Takes a String, so it overloads rather than overrides
	// Throwable.setStackTrace(StackTraceElement[]). The JVM's own stack trace is untouched, and
	// this text is read back only through getStackTraceMessage.
	mStackTrace= new_stackTrace;
}

}
