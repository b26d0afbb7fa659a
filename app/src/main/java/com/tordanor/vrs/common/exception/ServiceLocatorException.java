/*
 * Checked exception that pairs its message with an additional message string. The one-argument
 * constructor leaves that string empty. The two-argument one fills it with the full printed stack
 * trace of the given Throwable. It keeps that trace only as text and does not pass it on as the
 * cause, so getCause() returns null.
 */
package com.tordanor.vrs.common.exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** This class represents an exception to be thrown if anything goes wrong in a
 * 	Location.
 *
 * @see com.tordanor.vrs.common.exception.VermilionFatalException, com.tordanor.vrs.common.exception.VermilionNonFatalException
 */
public class ServiceLocatorException extends Exception
{
    /**
     * Both constructors set this, so it is non-null unless setAdditionalMessage(null) is called
     * later.
     */
    private String mAdditionalMessage;


    /** This constructor just calls the super class's constructor and
     * sets an empty additional message.
     * @param new_message
     */
    public ServiceLocatorException(String new_message)
    {
        super(new_message);
        setAdditionalMessage("");
    }


    /** This constructor calls the super class's constructor and retrieves
     * the stack trace from the 'throwable' object.
     * @param new_message
     * @param t
      */
    public ServiceLocatorException(String new_message, Throwable t)
    {
        // The cause is not chained here, so the original failure is available only through
        // getAdditionalMessage.
        super(new_message);

        try
        {
            ByteArrayOutputStream ostr = new ByteArrayOutputStream();
            PrintStream pstr = new PrintStream(ostr);
            // A null t makes this throw NullPointerException, which the catch turns into an empty
            // additional message.
            t.printStackTrace(pstr);
            setAdditionalMessage(ostr.toString());
        }
        catch(Throwable throwable)
        {
            setAdditionalMessage("");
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


    /** Set the additional message for this exception.
     *
     * @param new_msg
     */
    public void setAdditionalMessage(String new_msg)
    {
        mAdditionalMessage= new_msg;
    }
}
