/*
 * Checked Throwable pairing a message with an int error code; catch (Exception) does not catch it.
 */
package kr.co.telrira.redss.app.constant;

public class KBOThrowable extends Throwable {
    public int mErrorCode;

    public KBOThrowable(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }
}
