/*
 * Runs BaseRequest POSTs in submission order on the executor from
 * BdpUtils.createSingleThreadExecutor, reached through the shared instance. execute stores the
 * callback on the request and queues send. send checks connectivity, then has the request supply
 * its body, headers and reply handling, and sets a result before calling notifyCallback. Network
 * failures give -1, a null body gives Integer.MIN_VALUE, and other exceptions give -2. The
 * connection is released in the finally block whenever the try was entered.
 */
package app.request;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import app.crash.BdpUtils;
import app.login.AccountCore;
import app.login.ResultCallback;
import app.util.CodecUtil;

/**
 * Sends requests one after another on a background thread and hands each result to its callback
 * on that thread.
 */
public class PayExecutor {
    private static final PayExecutor instance = new PayExecutor();

    private final ExecutorService executor = BdpUtils.createSingleThreadExecutor();

    public static PayExecutor getInstance() {
        return instance;
    }

    /**
     * The callback is stored on the request as well as passed to send, so the request itself
     * carries its callback.
     */
    public void execute(final BaseRequest request, final ResultCallback callback) {
        request.callback = callback;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(request, callback);
            }
        });
    }

    /**
     * Runs on the executor thread. Every path sets a result and notifies, except the end of the
     * try block, which skips notifying while req.showingErrorDialog is true.
     */
    final void send(BaseRequest req, ResultCallback callback) {
        // With no active connected network, no socket is opened and the request fails at once with
        // -1.
        if (!CodecUtil.isNetworkAvailable(req.context)) {
            req.setResult(-1, req.logNetError("Net not connected."));
            req.notifyCallback(callback);
            return;
        }
        HttpURLConnection cnn = null;
        try {
            cnn = CodecUtil.openConnection(req.context, new URL(req.getUrl()));
            cnn.setRequestMethod("POST");
            // The body is built after the connection is configured but before any bytes go out. A
            // null body means encoding failed.
            byte[] requestData = req.buildRequest();
            if (requestData == null) {
                req.setResult(Integer.MIN_VALUE, req.formatError("encode error"));
                req.notifyCallback(callback);
                return;
            }
            // Headers must be added before getOutputStream, because that call starts the request
            // and later header changes are rejected.
            req.addHeaders(cnn);
            OutputStream out = cnn.getOutputStream();
            out.write(requestData);
            out.close();
            // For example, 204 counts as success, while 404 takes the else branch and logs "http
            // 404".
            int code = cnn.getResponseCode();
            if (code >= 200 && code < 300) {
                // The whole reply is read into memory in 512-byte chunks, so handleResponse always
                // gets the complete bytes.
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] buff = new byte[512];
                int len;
                InputStream is = cnn.getInputStream();
                while ((len = is.read(buff)) != -1) {
                    bo.write(buff, 0, len);
                }
                req.handleResponse(bo.toByteArray());
            } else {
                req.setResult(-1, req.logNetError("http %d", code));
            }
            // With an error dialog up, the result goes out once it closes.
            if (!req.showingErrorDialog) {
                req.notifyCallback(callback);
            }
        } catch (IOException ioe) {
            Log.i(PayExecutor.class.getSimpleName(), ioe.toString());
            reportNetError(req, callback);
            // A timeout is first reported to the callback as an ordinary -1 net error, then also
            // passed to AccountCore.listener with the action code and URL.
            if (ioe instanceof SocketTimeoutException) {
                AccountCore.listener.onRequestTimeout(req.actionCode, req.getUrl());
            }
        } catch (Exception exception) {
            Log.i(PayExecutor.class.getSimpleName(), exception.toString());
            reportError(req, callback, exception.getMessage());
        } finally {
            release(cnn);
        }
    }

    public void reportNetError(BaseRequest req, ResultCallback callback) {
        req.setResult(-1, req.logNetError("net error"));
        req.notifyCallback(callback);
    }

    public void reportError(BaseRequest req, ResultCallback callback, String msg) {
        req.setResult(-2, req.formatError(String.valueOf(msg)));
        req.notifyCallback(callback);
    }

    public void release(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
