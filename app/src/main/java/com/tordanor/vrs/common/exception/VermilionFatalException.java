/*
 * Checked exception that carries an int error code and an additional message beside the normal
 * message. Callers pick a constructor by what they have: an explicit additional text, nothing
 * (giving empty text), or a Throwable whose printed stack trace becomes the text. Only the
 * Throwable form also chains the cause, so getCause() is set just there. The additional message
 * can be replaced later through setAdditionalMessage, but the error code cannot.
 */
package com.tordanor.vrs.common.exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** This class represents an exception to be thrown if anything goes wrong in the
 * 	Vermilion Application.
 *
 * @see com.tordanor.vrs.common.exception.VermilionNonFatalException
 */
public class VermilionFatalException extends Exception
{
    private String mAdditionalMessage;
    /**
     * Every constructor overwrites the 0 default. AbstractCustomClassUtility passes 10 when a
     * class loader cannot be built.
     */
    private int iErrorCode = 0;



    /**
     * The additional message is stored as given, so passing null makes getAdditionalMessage return
     * null.
     */
    public VermilionFatalException(String newMessage, int errorCode, String aAdditionalMsg)
    {
        super(newMessage);
        iErrorCode = errorCode;
        setAdditionalMessage(aAdditionalMsg);
    }

    /** This constructor can be used for Vermilion Fatal Exceptions.  Internally
     * this constructor just calls the super class's constructor and sets an
     * empty additional message.
     * @param new_message
     * @param errorCode
     */
    public VermilionFatalException(String new_message, int errorCode)
    {
        super(new_message);
        iErrorCode = errorCode;

        setAdditionalMessage("");
    }


    /** This constructor can be used for Vermilion Fatal Exceptions.  Internally
     * this constructor just calls the super class's constructor and retrieves
     * the stack trace from the 'throwable' object.
     * @param new_message
     * @param errorCode
     * @param t
      */
    public VermilionFatalException(String new_message, int errorCode, Throwable t)
    {
        super(new_message, t);
        iErrorCode = errorCode;
        

        try
        {
            ByteArrayOutputStream ostr = new ByteArrayOutputStream();
            PrintStream pstr = new PrintStream(ostr);
            // With a null t, super accepts it but this call throws NullPointerException, which the
            // catch turns into an empty additional message.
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

    public int getErrorCode()
    {
        return iErrorCode;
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
