/*
 * Runs HTTP POST requests on new threads and hands results back through a Handler. Each public
 * Post gets the lazily created singleton, which starts a Thread. The thread writes the body (raw
 * bytes or form-encoded pairs), reads the reply into a String, and sends a Message: what 1 carries
 * the callback and result, what 2 only the callback. handleMessage unpacks it and calls onSuccess
 * or onFailure.
 */
package com.privalor.sdk.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.privalor.sdk.utils.OtherUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Note:网络请求
 */
public class HttpUtils {

	/**
	 * Created on first use; its handler is built with it, so the thread that first calls
	 * getInstance decides which looper later callbacks run on.
	 */
	private static HttpUtils http;
	private String CHARSET = "utf-8";

	private static HttpUtils getInstance() {
		synchronized (HttpUtils.class) {
			if (OtherUtils.isEmpty(http)) {
				http = new HttpUtils();
			}
		}
		return http;
	}

	public static void Post(final String url_string, HttpCallBackInterface callBack, final byte[] bytes) {
		getInstance().post(url_string, callBack, bytes);
	}

	private void post(final String url_string, final HttpCallBackInterface callBack, final byte[] bytes) {
		new Thread() {
			public void run() {
				try {
					URL url = new URL(url_string);
					HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
					httpConn.setDoOutput(true);
					httpConn.setDoInput(true);
					httpConn.setUseCaches(false);
					httpConn.setRequestMethod("POST");
					httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					httpConn.setRequestProperty("Charset", CHARSET);

					DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());

					dos.write(bytes);
					dos.flush();
					dos.close();

					// The status code is not checked here. For error statuses getInputStream
					// throws, which leads to the inner catch and a what-2 message.
					httpConn.getResponseCode();
					try {
						InputStream input = httpConn.getInputStream();
						String result = inStream2String(input);
						sendObjes(handler, 1, callBack, result);
					} catch (Exception e) {
						Log.e("handler", String.valueOf(e.getMessage()));
						sendObjes(handler, 2, callBack);
						e.printStackTrace();
					}
					httpConn.disconnect();
				} catch (Exception e) {
					// Reached for failures before the reply is read, such as a bad URL or a write
					// error.
					sendObjes(handler, 2, callBack);
					Log.e("handler1", String.valueOf(e.getMessage()));
					e.printStackTrace();
				}
			};
		}.start();
	}

	/** post请求 */
	public static void Post(String url, HttpCallBackInterface callBack, String... parameter) {
		getInstance().post(url, callBack, parameter);
	}

	private void post(final String url_string, final HttpCallBackInterface callBack, final String... parameter) {
		new Thread() {
			public void run() {
				try {
					StringBuilder param_sb = new StringBuilder();
					// Parameters alternate key, value, and ++i consumes the value. For example,
					// ("a","1","b","x y") gives a=1&b=x+y. An odd count throws out of bounds, and
					// the catch reports it as a failure.
					for (int i = 0; i < parameter.length; i++) {
						if (i > 0) {
							param_sb.append("&");
						}
						param_sb.append(URLEncoder.encode(parameter[i], CHARSET));
						param_sb.append("=");
						param_sb.append(URLEncoder.encode(parameter[++i], CHARSET));
					}
					String param = param_sb.toString();
					URL url = new URL(url_string);
					HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
					httpConn.setDoOutput(true);
					httpConn.setDoInput(true);
					httpConn.setUseCaches(false);
					httpConn.setRequestMethod("POST");
					httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					httpConn.setRequestProperty("Connection", "Keep-Alive");
					httpConn.setRequestProperty("Charset", "UTF-8");
					httpConn.connect();

					DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());
					// writeBytes keeps only the low byte of each char; URL encoding has already
					// made param ASCII, so no character loses bits.
					dos.writeBytes(param);
					dos.flush();
					dos.close();

					int resultCode = httpConn.getResponseCode();
					// Only status 200 counts as success here; any other status is sent as what 2.
					if (HttpURLConnection.HTTP_OK == resultCode) {
						InputStream is = httpConn.getInputStream();
						String result = inStream2String(is);
						sendObjes(handler, 1, callBack, result);
					} else {
						sendObjes(handler, 2, callBack);
					}
					httpConn.disconnect();
				} catch (Exception e) {
					sendObjes(handler, 2, callBack);
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this instance.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// objs[0] is always the callback; objs[1] is present only for what 1 and holds the
			// response text.
			Object[] objs = (Object[]) msg.obj;
			HttpCallBackInterface callBack = (HttpCallBackInterface) objs[0];
			String result;
			switch (msg.what) {
			case 1:
				result = String.valueOf(objs[1]);
				notifyCallBack(callBack, true, result);
				break;
			case 2:
				// Failures pass an empty string to onFailure, not an error id.
				notifyCallBack(callBack, false, "");
				break;
			default:
				break;
			}
		}
	};

	private void notifyCallBack(HttpCallBackInterface callBack, boolean isSuccess, String result) {
		if (callBack != null) {
			if (isSuccess) {
				callBack.onSuccess(result);
			} else {
				callBack.onFailure(result);
			}
		}
	}

	/** 回调 发消息 */
	public static void sendObjes(Handler handler, int what, Object... objs) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = objs;
		handler.sendMessage(msg);
	}

	/** 输入流转文本 */
	public String inStream2String(InputStream is) throws Exception {
		String s = null;
		ByteArrayOutputStream baos = null;
		try {
			// 新建一个字节数组流
			baos = new ByteArrayOutputStream();
			// 新建一个临时缓冲区
			byte[] buf = new byte[1024 * 4];
			int len = 0;

			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			// Decodes with the platform default charset, not CHARSET.
			s = new String(baos.toByteArray());
		} catch (Throwable e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (baos != null)
				baos.close();
			// Closes the caller's stream as well, on success or failure.
			is.close();
		}
		return s;
	}

}
