/*
 * Posts a UTF-8 string body to a path on a fixed HTTPS host, retrying after failures, and hands
 * the outcome to the UI thread. Each attempt opens a new connection, writes the body and reads the
 * whole reply as text. A failure records the exception text plus any error-stream body. After the
 * loop, a RequestTask carrying the error, the reply or a localized no-response message, the two
 * flags, the callback and the path is queued with runOnUiThread.
 */
package settings;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.io.StreamUtils;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class HttpPostTask implements Runnable
{
    public final JsonResultListener callback;
    public final AccountApi client;
    public final String body;
    public final String path;
    /**
     * Number of extra attempts after the first: retries 2 allows at most 3 attempts.
     */
    public final int retries;
    public final boolean sendFlag;
    public final boolean notify;


    public HttpPostTask(AccountApi client, int retries, String path, String body, boolean sendFlag, boolean notify, JsonResultListener callback) {
        this.client = client;
        this.retries = retries;
        this.path = path;
        this.body = body;
        this.sendFlag = sendFlag;
        this.notify = notify;
        this.callback = callback;
    }

    @Override
    public final void run() {
        AccountApi api = this.client;
        String path = this.path;
        String body = this.body;
        boolean sendFlag = this.sendFlag;
        boolean notify = this.notify;
        JsonResultListener callback = this.callback;
        int attempt = 0;
        String error = null;
        String response = null;
        HttpURLConnection connection = null;

        // retry until a response arrives, pausing before the third and later attempts
        while (attempt < this.retries + 1 && response == null) {
            ++attempt;
            try {
                // Attempts 1 and 2 run back to back, and each later one first waits 2 s, so
                // retries 3 adds at most 4 s of pauses. An interrupt during the pause is caught
                // below like any other failure and uses up that attempt.
                if (attempt > 2) {
                    Thread.sleep(2000L);
                }

                byte[] payload = body.getBytes(StandardCharsets.UTF_8);
                connection = (HttpURLConnection) (new URL("https://www.game-server.example" + path)).openConnection();
                // Connect and read each time out after 5 s, so one failing attempt can take about
                // 10 s.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setDoOutput(true);
                // Chunk length 0 asks HttpURLConnection for its default chunk size, so the body
                // length is not sent up front.
                connection.setChunkedStreamingMode(0);
                connection.setRequestMethod("POST");

                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(payload);
                }

                try (InputStream inputStream = connection.getInputStream()) {
                    byte[] bytes = StreamUtils.readAllBytes(inputStream);
                    response = new String(bytes, StandardCharsets.UTF_8);
                }

                try {
                    connection.disconnect();
                } catch (Exception e) {
                    // ignored
                }
            } catch (Exception e) {
                String errorBody = null;
                if (connection != null) {
                    try (InputStream errorStream = connection.getErrorStream()) {
                        if (errorStream != null) {
                            byte[] bytes = StreamUtils.readAllBytes(errorStream);
                            errorBody = new String(bytes, StandardCharsets.UTF_8);
                        }
                    } catch (Exception readError) {
                        // the error body is optional
                    }
                }

                // error holds only the latest failure and is not cleared by a later success, so
                // RequestTask can receive both an error and a reply.
                error = e.toString();
                if (errorBody != null) {
                    error = error + "\n" + errorBody;
                }

                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception disconnectError) {
                        // ignored
                    }
                }
            }
        }

        MainActivity activity = api.activity;
        String result;
        // The localized no-response text replaces a null reply only when some attempt failed; with
        // a negative retries the loop never runs and result stays null.
        if (response == null && error != null) {
            result = activity.getString(R.string.no_response);
        } else {
            result = response;
        }

        // sendFlag, notify, callback and path are passed on to RequestTask unchanged.
        activity.runOnUiThread(new RequestTask(api, error, result, sendFlag, notify, callback, path));
    }
}
