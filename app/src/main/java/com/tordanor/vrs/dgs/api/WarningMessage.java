/*
 * Carries one user-facing warning: an integer code, a group name, a behaviour code from the four
 * OUTPUT and DONT_OUTPUT constants, and the text. Constructors set only the values they take, so
 * the others keep the field defaults of code 0, group "Default" and behaviour OUTPUT_TO_ALL. The
 * getters translate on the way out: getMessageBehaviourText maps the behaviour code to its label
 * for toString, and getMessageText by default escapes ampersand, less-than and greater-than so the
 * text can go into an XML or HTML stream.
 */
package com.tordanor.vrs.dgs.api;

import java.io.Serializable;

/**
 * Data class for warning message, which are issued to users.
 * Each message is associated with a code, a group and a behaviour.
 *
 */
public class WarningMessage implements Serializable {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The message acion when generated e.g output to log and report.
     */
    public static final int OUTPUT_TO_ALL                =  0;

    /**
     * The message action when generated e.g output to log only.
     */
    public static final int OUTPUT_TO_LOG_ONLY           =  1;

    /**
     * The message action when generated e.g output to report only.
     */
    public static final int OUTPUT_TO_REPORT_ONLY        =  2;

    /**
     * The message action when generated e.g. don't output.
     */
    public static final int DONT_OUTPUT                  =  3;

    /**
     * Text equate to OUTPUT_TO_ALL.
     */
    public static final String OUTPUT_TO_ALL_MSG         = "Output to log & report";

    /**
     * Text equate to OUTPUT_TO_LOG_ONLY.
     */
    public static final String OUTPUT_TO_LOG_ONLY_MSG    = "Output to log only";

    /**
     * Text equate to OUTPUT_TO_REPORT_ONLY.
     */
    public static final String OUTPUT_TO_REPORT_ONLY_MSG = "Output to report only";

    /**
    * Text equate to DONT_OUTPUT.
     */
    public static final String DONT_OUTPUT_MSG           = "Don't output";

    /**
     * The default group.
     */
    public static final String DEFAULT_GROUP = "Default";


    /**
    *  HTML names used for encoding output messages. Use in conjunction with replaceAll String method.
     */
    private static final String AMP_CODE = "&amp;";

    /**
     * String used to represent an ampersand.
     */
    private static final String AMP = "&";

    /**
     * HTML code for a less than sign.
     */
    private static final String LT_CODE = "&lt;";

    /**
     * String used to represent a less than sign.
     */
    private static final String LT      = "<";

    /**
     * HTML code for a greater than sign.
     */
    private static final String GT_CODE = "&gt;";

    /**
     * String used to represent a greater than sign.
     */
    private static final String GT      = ">";

    /**
     * The message behaviour.
     */
    private int    messageBehaviour = OUTPUT_TO_ALL;

    /**
     * The code associated with this message.
     */
    private int    messageCode      = 0;

    /**
     * The message group.
     */
    private String messageGroup     = DEFAULT_GROUP;

    /**
     * The message text.
     */
    private String messageText;

    /**
     * Construct a WarningMessage.
     * @param msgCode the message code associated with this warning.
     * @param msgGroup the group to which this warning might belong.
     * @param msgBehaviour the behaviour
     * @param msgText the warning message itself.
     */
    public WarningMessage (final int msgCode, final String msgGroup,
    final int msgBehaviour, final String msgText) {
        messageCode      = msgCode;
        messageGroup     = msgGroup;
        messageBehaviour = msgBehaviour;
        messageText      = msgText;
    }


    /**
     * Construct a WarningMessage.
     * @param msgCode the message code associated with this warning.
     * @param msgGroup the group to which this warning might belong.
     * @param msgText the warning message itself.
     */
    public WarningMessage (final int msgCode, final String msgGroup, final String  msgText) {
        // Behaviour is not set here, so it stays OUTPUT_TO_ALL.
        messageCode      = msgCode;
        messageGroup     = msgGroup;
        messageText      = msgText;
    }


    /**
     * Construct a WarningMessage.
     * @param msgCode the message code associated with this warning.
     * @param msgText the warning message.
     */
    public WarningMessage (final int msgCode, final String  msgText) {
        // Group stays "Default" and behaviour OUTPUT_TO_ALL; for example new WarningMessage(12,
        // "x") reports code 12 in group Default.
        messageCode      = msgCode;
        messageText      = msgText;
    }


   /**
    *
    * Construct a WarningMessage.
    * @param msgText the warning message.
    */
    public WarningMessage (final String  msgText) {
        // Code stays 0, group "Default" and behaviour OUTPUT_TO_ALL.
        messageText      = msgText;
    }




    /**
     * Builds a more formatted string suitable for the HTML display.
     * @return the warning message as String
     */
    @Override
    public String toString() {
        // Uses the raw text, not the escaped form, plus the behaviour label; for example code 5
        // with default group and behaviour and text "Low stock" gives "Message Code = 5 , Group =
        // Default , Behaviour = Output to log & report , Text Low stock".
        String outputString
            = "Message Code = " + messageCode +
              " , Group = "           + messageGroup +
              " , Behaviour = "       + getMessageBehaviourText() +
              " , Text "              + messageText;
        return outputString;
    }

    /**
     * Method to return the messagecode.
     * @return the message code.
     */
    public int getMessageCode() {
     return messageCode;
    }

    /**
     * Method to set the message code.
     * @param msgCode the message code.
     */
    public void setMessageCode(final int msgCode) {
        messageCode = msgCode;
    }

    /**
     * Method to return the group.
     * @return the group.
     */
    public String getMessageGroup() {
        return messageGroup;
    }

    /**
     * Method to set the message group
     * @param msgGroup the message group.
     */
    public void setMessageGroup(final int msgGroup) {
        messageGroup = String.valueOf(msgGroup);
    }

    /**
     * Method to return the message behaviour.
     * @return the message behaviour.
     */
    public int getMessageBehaviour() {
        return messageBehaviour;
    }

    /**
     * Method to get the message behaviour as text.
     * @return the message behaviour as String text.
     */
    public String getMessageBehaviourText() {
    String message;
        // Any value outside 0 to 3 falls to the default branch, so a behaviour of 7 yields
        // "Undefined message for 7" instead of an error.
        switch (messageBehaviour) {
            case OUTPUT_TO_ALL:
                message = OUTPUT_TO_ALL_MSG; break;
            case OUTPUT_TO_LOG_ONLY:
                message = OUTPUT_TO_LOG_ONLY_MSG; break;
            case OUTPUT_TO_REPORT_ONLY:
                message = OUTPUT_TO_REPORT_ONLY_MSG; break;
            case DONT_OUTPUT:
                message = DONT_OUTPUT_MSG; break;
            default:
                message = "Undefined message for " + messageBehaviour; break;
        }
        return message;
    }

    /**
     * Method to set the message behaviour.
     * @param msgBehaviour the message behaviour.
     */
    public void setMessageBehaviour(final int msgBehaviour) {
        // Accepts any int; only 0 to 3 have labels in getMessageBehaviourText.
        messageBehaviour = msgBehaviour;
    }

    /**
     * Method to get the message text. By Default returns html versions of
     * amp, lt and gt symbols.
     * @return the String version of message text itself.
     */
    public String getMessageText() {
        // Passes true, so callers get the escaped form unless they ask for the raw text.
        return getMessageText(true);
    }

    /**
     * Method to get the message text.
     *
     * For example where the text will be inserted into a XML data stream amp, lt and gt symbols
     * should be converted to HTML encoded versions
     *
     * @param returnHTMLCodes indicates whether the return text shoud include any HTML codes.
     * @return the String version of message text itself.
     */
    public String getMessageText(final boolean returnHTMLCodes) {
        // A null text makes the indexOf calls below throw NullPointerException when escaping is
        // requested; the raw branch returns null unchanged.
        String returnString = messageText;

        // Each step escapes only raw characters, so existing entities are kept while other raw
        // characters are still escaped: text already holding "&lt;" has any other raw "<" escaped.
        if (returnHTMLCodes) {
            // Ensure only 1 iteration occurs
            // use indexOf rather than startWith or end, since we want to prevent significant
            // characters in other parts of the text occuring
            if (returnString.indexOf(AMP) != -1) {
                // Ampersands are replaced first so the ampersands inside the &lt; and &gt;
                // entities added next are not encoded again; replaceAll takes a regular
                // expression, the lookahead skips ampersands that already start one of these
                // entities, and the other characters used act literally.
                returnString = returnString.replaceAll("&(?!amp;|lt;|gt;)", AMP_CODE);
            }
            if (returnString.indexOf(LT)  != -1) {
                // Worked example: "a<b & c" becomes "a<b &amp; c" after the first step and "a&lt;b
                // &amp; c" here; the greater-than step finds nothing to change.
                returnString = returnString.replaceAll(LT,  LT_CODE);
            }
            if (returnString.indexOf(GT)  != -1) {
                returnString = returnString.replaceAll(GT,  GT_CODE);
            }
            return returnString;
        } else {
            // Returns the stored text as it is, with no encoding.
            return messageText;
        }
    }

    /**
     * Method to set the messgae text.
     * @param msgText the message text
     */
    public void setMessageText(final String msgText) {
        messageText = msgText;
    }


}
