package de.welvenor.rtc.common.api;

/**
 * Unchecked failure of a facade service; it is not a TeamRepositoryException.
 */
public class ApiServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ApiServiceException(String message) {
		super(message);
	}

	public ApiServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
