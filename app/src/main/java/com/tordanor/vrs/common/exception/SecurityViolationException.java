/*
 * Checked exception that carries only a message, with no error code or cause.
 */
package com.tordanor.vrs.common.exception;

public class SecurityViolationException extends Exception
{

    public SecurityViolationException(String a_msg)
    {
        super(a_msg);
    }
}
