package com.seltarel.trenchrun.inappbilling;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 *
 */
public class IabException extends Exception {
    IabResult mResult;
    private static final long serialVersionUID = 2837632518364818686L;

    /**
     * The message is taken from the result, which must not be null.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabException(IabResult r) {
        // Has no cause. getCause() returns null.
        this(r, null);
    }

    /**
     * The cause may be null. The result is kept for getResult().
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabResult getResult() { return mResult; }
}
