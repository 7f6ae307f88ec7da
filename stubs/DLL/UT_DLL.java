/*
 * Stand-in for the native wrapper of a USB dongle (lock) driver, which no registry serves and
 * which needs the vendor's native library and the device. This machine has neither, so this
 * stand-in behaves as the wrapper does with no dongle plugged in: opening the lock fails, reads
 * fail and leave the buffer untouched, and LYFGetLastErr returns the code of the last failure.
 * Only the members Uread calls.
 */
package DLL;

public class UT_DLL {

	/** Error code: no dongle found. */
	public static final int ERR_NO_LOCK = 1;

	/** Error code: the lock is not open (InitiateLock did not succeed). */
	public static final int ERR_NOT_OPEN = 2;

	private int lastErr = 0;

	/**
	 * Looks for the dongle with the given index. None is attached here, so this fails.
	 *
	 * @return 0 on success, otherwise the error code
	 */
	public int InitiateLock(int index) {
		lastErr = ERR_NO_LOCK;
		return lastErr;
	}

	/**
	 * Reads len bytes from the dongle memory at addr into buf. The lock is never open here, so
	 * this fails and buf is left as it was.
	 *
	 * @return 0 on success, otherwise the error code
	 */
	public int ReadLockEx(long addr, byte[] buf, int len, String psd, int flag1, int flag2) {
		lastErr = ERR_NOT_OPEN;
		return lastErr;
	}

	/**
	 * Closes the lock with the given index. It was never opened here, so this fails.
	 *
	 * @return 0 on success, otherwise the error code
	 */
	public int TerminateLock(int index) {
		lastErr = ERR_NOT_OPEN;
		return lastErr;
	}

	/**
	 * The error code of the last call that failed, 0 if none has.
	 */
	public int LYFGetLastErr() {
		return lastErr;
	}
}
