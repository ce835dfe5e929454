/*
 * A checked exception that carries only a message text.
 */
package com.adventnet.management.transaction;

public class UserTransactionException extends Exception
{
    public UserTransactionException(String message)
    {
        super(message);
    }
}
