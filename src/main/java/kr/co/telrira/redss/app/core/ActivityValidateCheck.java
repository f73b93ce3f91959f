package kr.co.telrira.redss.app.core;

/**
 * This flag lives in a static, so it is shared by every activity in the process. It starts at
 * VALIDATE_NONE, and a new process starts there again.
 */
public class ActivityValidateCheck {
	/* VALIDATE_NONE - 유지 되는 부모 Activity 가 없습니다.
	 * VALIDATE_OK - 유지 되는 부모 Activity 가 있습니다.
	 */
	final private static int VALIDATE_NONE = 0;
	final private static int VALIDATE_OK = 1;
	
	private static int mValidateState = VALIDATE_NONE;
	
	public static boolean isValidate() {
		return mValidateState == VALIDATE_OK ? true : false;
	}
	
	public static void setValidateOK() {
		mValidateState = VALIDATE_OK;
	}
	
	public static void resetValidate() {
		mValidateState = VALIDATE_NONE;
	}
}
