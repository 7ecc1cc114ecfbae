/*
 * Checked exception used across the SDK to report errors, pairing a FailureType category with a
 * message and an optional cause; toString prints both type and message, e.g. "Failure
 * [failureType=UNKNOWN, message=...]".
 */
package com.norvonex.moyosdk.common;

public class Failure extends Exception
{
    private static final long serialVersionUID = -2593141679330959490L;
    
    private FailureType mFailureType;
    
    public Failure(FailureType failureType, String message)
    {
        super(message);
        
        mFailureType = failureType;
    }
    
    public Failure(FailureType failureType, String message, Throwable throwable)
    {
        super(message, throwable);
        
        mFailureType = failureType;
    }
    
    public FailureType getFailureType()
    {
        return mFailureType;
    }
    
    @Override
    public String toString()
    {   
        return "Failure [failureType=" + mFailureType + ", message=" + this.getMessage() + "]";
    }
}
