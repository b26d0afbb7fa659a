/*
 * Classifies exceptions by type and turns them into a numeric error code. getErrorCode checks the
 * fatal type first, then the non-fatal type, then optimistic locking. Anything else falls back to
 * 10.
 */
package com.tordanor.vrs3.common.ejb3.utility;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import javax.persistence.OptimisticLockException;
import javax.transaction.RollbackException;
import javax.transaction.TransactionRolledbackException;

public class ExceptionHelper
{

    public static boolean isVermilionFatalException(Exception e)
    {
        if (e instanceof VermilionFatalException)
        {
            return true;
        }

        return false;
    }

    public static boolean isVermilionNonFatalException(Exception e)
    {
        if (e instanceof VermilionNonFatalException)
        {
            return true;
        }

        return false;
    }

    public static boolean isOptimisticLockException(Exception e)
    {
        // Besides a direct OptimisticLockException, this matches only the chain exception, then a
        // RollbackException cause, then an OptimisticLockException cause exactly two levels down.
        // A lock failure wrapped any other way is not detected.
        if ((e instanceof OptimisticLockException)
                || ((e.getCause() != null) && (e.getCause() instanceof RollbackException) 
                && (e.getCause().getCause() != null) && (e.getCause().getCause() instanceof OptimisticLockException)))
        {
            return true;
        }

        return false;
    }
    
    public static boolean isRollbackException(Exception e)
    {
        if ((e instanceof RollbackException)
                || (e instanceof TransactionRolledbackException))
        {
            return true;
        }

        return false;
    }

    public static int getErrorCode(Exception e)
    {
        // The fatal branch returns at once, while the other branches assign this variable and
        // share the final return.
        int errorCode = -1;

        if (isVermilionFatalException(e))
        {
            VermilionFatalException vfe = (VermilionFatalException) e;
            errorCode = vfe.getErrorCode();
            return vfe.getErrorCode();
        }
        if (isVermilionNonFatalException(e))
        {
            VermilionNonFatalException vnfe = (VermilionNonFatalException) e;
            errorCode = vnfe.getErrorCode();
        }
        else if (isOptimisticLockException(e))
        {
            // 9 marks an optimistic lock failure, which EJB3UserTester prints as "No record
            // updated".
            errorCode = 9;
        }
        else
        {
            // Rollback exceptions are not singled out by getErrorCode, so they also get 10 here.
            errorCode = 10;
        }
        return errorCode;
    }
}
