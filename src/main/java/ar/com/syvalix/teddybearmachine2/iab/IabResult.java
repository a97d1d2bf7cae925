package ar.com.syvalix.teddybearmachine2.iab;

/**
 * Outcome of a billing operation: a response code (0 is success) and its message.
 */
public class IabResult {
	int response;
	String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public String getMessage() { return message; }
	public boolean isSuccess() { return response == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }

	@Override
	public String toString() { return "IabResult: " + message + " (response " + response + ")"; }
}
