/*
 * Passes a response on to the wrapped callback's onDone2 only when success is true; the status
 * code and message are ignored.
 */
package app.ui2;

import settings.ResponseHandler2;
import settings.SimpleCallback;

public final class ConnectionListener implements ResponseHandler2 {

	public final SimpleCallback connection;

	@Override
	public final void onResponse(int statusCode, String statusMessage, boolean success) {
		if (success)
			connection.onDone2();
	}

	public ConnectionListener(SimpleCallback connection) {
		this.connection = connection;
	}
}
