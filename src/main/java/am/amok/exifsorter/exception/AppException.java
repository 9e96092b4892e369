package am.amok.exifsorter.exception;

/**
 * The Exception which wraps exceptions occurred in method calls. Therefore the original exception is pass-in.
 * 
 */
public class AppException extends RuntimeException {

	private static final long serialVersionUID = -8914532326987276209L;

	public AppException() {

		super();
	}

	public AppException(final String message) {

		super(message);
	}

	/**
	 * Keeps the cause so logs and callers can reach the underlying failure.
	 */
	public AppException(final String message, final Throwable cause) {

		super(message, cause);
	}

}
