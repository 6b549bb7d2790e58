/*
 * Uncaught-exception handler that reports crashes before passing them on. When a thread dies, it
 * restores the previous default handler and allows uploads only on the online domain, in a
 * non-debuggable build, for a device id other than "90001", and at most once in 8 seconds. An
 * allowed upload builds a single event holding the Build fields and the stack trace and posts it
 * over HTTP on the crashing thread. It then records the exception with StatService and hands off
 * to the previous handler, or kills the process when there is none.
 */
package app.crash;

import app.base.util.text.LogBuilder;
import app.util.CodecUtil;
import app.login.AccountCore;
import app.pay.event.PayEvent;
import app.request.RequestFactory;
import app.sdk.facade.Environment;
import app.sdk.facade.LoginFlow;
import app.sdk.facade.SdkCore;
import app.request.BaseRequest;
import app.request.ConfigHolder;
import app.request.PayExecutor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import com.baidu.mobstat.StatService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

	/**
	 * context must be set before a crash arrives, because uncaughtException passes it to
	 * PayStorage, RequestFactory and Analytics without checks.
	 */
	public static CrashReporter instance = new CrashReporter();
	public Context context;
	/**
	 * The previously installed handler; when it is null the process is killed after reporting.
	 */
	public Thread.UncaughtExceptionHandler defaultHandler;

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		// Restoring the old default first sends a crash during reporting to that handler instead
		// of back into this method.
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		// The upload runs on the crashing thread, which may be the main thread, so StrictMode is
		// relaxed to keep its network checks from throwing.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		boolean uploadcrash = true;
		// 只在正式域名且非调试包时上传crash
		if (ConfigHolder.domain == Environment.Domain.DOMAIN_ONLINE) {
			Context ctx = LoginFlow.LoginFlowHolder.instance.context;
			boolean debug = false;
			try {
				// If the context or its ApplicationInfo cannot be read, debug stays false and the
				// upload check continues.
				debug = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			} catch (Exception ex) {
			}
			if(debug == false){
				String deviceId = SdkCore.SdkCoreHolder.instance.getDeviceId(LoginFlow.LoginFlowHolder.instance.context);
				if(deviceId.equals("90001")){
					uploadcrash = false;
				}
			}else {
				uploadcrash = false;
			}

		}else{
			uploadcrash = false;
		}
		if (uploadcrash) {
			// The default of 0 lets the first crash through, and the boxed value from getLong is
			// never null. Example: a crash at t+5000 after one at t gives 5000 < 8000 and is
			// skipped, leaving the timestamp unchanged.
			Long lastUploadTime = PayStorage.getInstance(context).prefs.getLong("lastCrashReport", 0L);
			boolean reportedRecently = false;
			if (lastUploadTime != null) {
				if ((System.currentTimeMillis() - lastUploadTime) < (1000 * 8)) {
					// 8秒内只上传一个crash
					reportedRecently = true;
				} else {
					// The timestamp is stored before sending, so a crash within the next 8 s is
					// skipped even if this upload fails.
					long current = System.currentTimeMillis();
					SharedPreferences.Editor editor = PayStorage.getInstance(context).prefs.edit();
					editor.putLong("lastCrashReport", current);
					editor.commit();
				}
			}
			if (!reportedRecently) {
				List<PayEvent> events = new ArrayList<PayEvent>();
				PayEvent event = PayEvent.create(54);
				JSONObject obj = new JSONObject();
				// Collects every static field of Build as name=value lines; a field whose value is
				// null throws on toString and is only logged.
				Field[] deviceInfos = Build.class.getDeclaredFields();
				StringBuffer deviceSb = new StringBuffer();
				for (Field f : deviceInfos) {
					try {
						f.setAccessible(true);
						String value = f.get(null).toString();
						deviceSb.append(f.getName()).append("=")
								.append(value).append("\n");
						Log.d("BaiduPlatformSDK", f.getName() + " : " + value);
					} catch (Exception e2) {
						Log.d("BaiduPlatformSDK", "an error occured when collect crash info");
					}
				}
				StringWriter out = new StringWriter();
				PrintWriter writer = new PrintWriter(out);
				e.printStackTrace(writer);
				// printStackTrace already prints the Caused by chain, so each cause appears again
				// here in full.
				for (Throwable c = e.getCause(); c != null; c = c.getCause()) {
					c.printStackTrace(writer);
				}
				writer.close();
				String result = out.toString();
				String crashInfo = result;
				// Logs longer than 10000 chars are cut to their first 9999.
				if (result != null && result.length() > 10000) {
					crashInfo = result.substring(0, 9999);
				}

				try {
					obj.put("Device", deviceSb.toString());
					obj.put("Log", crashInfo);
				} catch (JSONException e1) {
					Log.d("BaiduPlatformSDK", "an error occured when put crash info into json.");
				}
				event.data = obj;
				events.add(event);
				PayExecutor executor = PayExecutor.getInstance();
				// The request is sent inline rather than queued, so uncaughtException blocks until
				// a response arrives or I/O fails.
				BaseRequest req = RequestFactory
						.create(context, events);
				Log.i("BaiduPlatformSDK", LogBuilder.of("REQUEST URL: ").append(req.getUrl())
						.append("  REQUEST ACT: ").append(req.actionCode)
						.append(" START").toString());
				if (!CodecUtil.isNetworkAvailable(req.context)) {
					Log.d("BaiduPlatformSDK", LogBuilder.of("REQUEST ACT: ").append(req.actionCode)
							.append(" Network Not Avaliable").toString());
					// Offline crashes are reported as -1 with a null callback and are not kept for
					// a later retry.
					req.setResult(-1,
							req.logNetError("Net not connected."));
					req.notifyCallback(null);
				} else {
					HttpURLConnection cnn = null;
					try {
						cnn = CodecUtil.openConnection(req.context, new URL(
								req.getUrl()));
						cnn.setRequestMethod("POST");
						byte[] requestData = req.buildRequest();
						// A null payload means encoding failed; that is reported as
						// Integer.MIN_VALUE and nothing is sent.
						if (requestData == null) {
							req.setResult(Integer.MIN_VALUE,
									req.formatError("encode error"));
							req.notifyCallback(null);
						} else {
							req.addHeaders(cnn);
							OutputStream bos = new BufferedOutputStream(
									cnn.getOutputStream());
							bos.write(requestData);
							bos.flush();
							bos.close();
							int code = cnn.getResponseCode();
							// Only 2xx bodies reach handleResponse; other statuses are logged and
							// set to -1.
							if (code >= 200 && code < 300) {
								ByteArrayOutputStream bo = new ByteArrayOutputStream();
								byte[] buff = new byte[512];
								int len = 0;
								InputStream is = cnn.getInputStream();
								while ((len = is.read(buff)) != -1) {
									bo.write(buff, 0, len);
								}
								byte[] data = bo.toByteArray();
								bo.flush();
								bo.close();
								req.handleResponse(data);
							} else {
								Log.d("BaiduPlatformSDK", "REQUEST ACT: " + req.actionCode
										+ " HTTP ERR: " + code);
								req.setResult(-1, req.logNetError(
										"http %d", code));
							}
						}
					} catch (IOException ioe) {
						Log.i(PayExecutor.class.getSimpleName(), ioe.toString());
						// IOExceptions are reported as network errors, and timeouts additionally
						// notify the AccountCore listener with the action code and URL.
						executor.reportNetError(req, null);
						ioe.printStackTrace();
						if (ioe instanceof SocketTimeoutException) {
							AccountCore.listener
									.onRequestTimeout(req.actionCode, req.getUrl());
						}
					} catch (Exception exception) {
						Log.i(PayExecutor.class.getSimpleName(), exception.toString());
						executor.reportError(req, null, exception.getMessage());
						exception.printStackTrace();
					} finally {
						// The connection is released through the executor on every path, failures
						// included.
						executor.release(cnn);
					}

				}
			}
		}

		// Runs whether or not an upload happened.
		StatService.recordException(Analytics.getInstance(context).appContext, e);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, e);
		} else {
			// With no previous handler the process is killed, and System.exit(1) follows in case
			// the kill has not yet taken effect.
			Process.killProcess(Process.myPid());
			System.exit(1);
		}
	}
}
