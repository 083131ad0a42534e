/*
 * Wraps the Apache HTTP client to make GET, URL-encoded POST and multipart POST calls that return
 * the response body as a UTF-8 string. Each request method builds a fresh client through
 * GetHttpClient and copies cookies into it from the application's cookie manager. It then executes
 * the request, and on status 200 copies cookies back before reading the body. A progress-reporting
 * entity wrapper and a connectivity check sit alongside these request methods.
 */
package com.zalnolia.todayprice.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalnolia.todayprice.base.BaseApplication;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class APIHttpClient {
	private static final String TAG = "APIHttpClient";
	private static final String CHARSET = "UTF-8";
	/**
	 * Holds the client most recently built by GetHttpClient; each call replaces it.
	 */
	private static HttpClient httpClient = null;

	private APIHttpClient() {
		
	}

	/**
	 * Builds a new client on every call. It uses HTTP/1.1 with UTF-8 content and Expect:
	 * 100-continue. It waits 10 s for a pooled connection, 20 s to connect and 40 s between socket
	 * reads. It maps http to port 80 and https to port 443 behind a thread-safe connection
	 * manager.
	 */
	public synchronized static HttpClient GetHttpClient() {
		HttpParams params = new BasicHttpParams();
		// 设置一些基本参数
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, CHARSET);
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams
				.setUserAgent(
						params,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		// 超时设置
		/* 从连接池中取连接的超时时间 */
		ConnManagerParams.setTimeout(params, 10000);
		/* 连接超时 */
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		/* 请求超时 */
		HttpConnectionParams.setSoTimeout(params, 40000);

		// 设置我们的HttpClient支持HTTP和HTTPS两种模式
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https",
				SSLSocketFactory.getSocketFactory(), 443));

		// 使用线程安全的连接管理来创建HttpClient
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);
		// The new client is stored in the static field before being returned, so the field always
		// matches the last call.
		httpClient = new DefaultHttpClient(conMgr, params);
		return httpClient;
	}

	/**
	 * Returns the body of a 200 response, or null when that response has no entity, and any other
	 * status throws RuntimeException. Encoding and protocol errors are logged and also yield null,
	 * while other I/O errors propagate to the caller.
	 */
	public static String Get(String url, NameValuePair... nameValuePairs)
			throws IOException {
		String result = null;
		Log.w(TAG, String.format("GET : %s", url));
		try {
			HttpParams params = new BasicHttpParams();
			// Each pair becomes a request parameter in HttpParams; none is appended to the URL
			// query string.
			for (NameValuePair pair : nameValuePairs) {
				params.setParameter(pair.getName(), pair.getValue());
			}
			HttpGet get = new HttpGet(url);
			get.setParams(params);
			HttpClient c = GetHttpClient();
			// Cookies are copied in before the request so the server sees the app's session; the
			// cast holds because GetHttpClient always returns a DefaultHttpClient.
			BaseApplication.SyncCookiesFromAppCookieManager(url, (DefaultHttpClient) c);
			HttpResponse response = c.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Cookies are copied back only after a 200, so cookies from a non-200 response
				// never reach the app cookie manager.
				BaseApplication.SyncCookiesToAppCookieManager(url, ((DefaultHttpClient) c));
				HttpEntity entity = response.getEntity();
				result = entity == null ? null : EntityUtils.toString(entity,
						CHARSET);
			} else {
				throw new RuntimeException("Request failed.");
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.w(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * Sends the pairs as an application/x-www-form-urlencoded body in UTF-8; result, cookie and
	 * error handling match Get.
	 */
	public static String Post(String url, NameValuePair... nameValuePair)
			throws IOException {
		String result = null;
		Log.w(TAG, String.format("POST : %s", url));
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			for (NameValuePair pair : nameValuePair) {
				nvps.add(pair);
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, CHARSET);
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpClient client = GetHttpClient();
			BaseApplication.SyncCookiesFromAppCookieManager(url, (DefaultHttpClient)client);
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BaseApplication.SyncCookiesToAppCookieManager(url, ((DefaultHttpClient) client));
				HttpEntity resEntity = response.getEntity();
				result = resEntity == null ? null : EntityUtils.toString(
						resEntity, CHARSET);
			} else {
				Log.w(TAG, "runtimeException:"+response.getStatusLine().getStatusCode());
				throw new RuntimeException("Request failed.");
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.w(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * Sends a multipart body in which each entry of nameValuePairs becomes a UTF-8 text part. Each
	 * entry of fileParis becomes a file part whose value is read as a file path. nameValuePairs
	 * must not be null, while fileParis may be null to send text parts only.
	 */
	public static String Post(String url, List<NameValuePair> nameValuePairs,
			List<NameValuePair> fileParis) throws IOException {
		String result = null;
		Log.w(TAG, String.format("POST : %s", url));
		try {
			// Browser-compatible mode with a null boundary lets the entity generate its own
			// boundary string.
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset
							.forName(CHARSET));
			for (NameValuePair pair : nameValuePairs) {
				entity.addPart(pair.getName(), new StringBody(pair.getValue(),
						Charset.forName(CHARSET)));
			}
			if (fileParis != null) {
				for (NameValuePair pair : fileParis) {
					entity.addPart(pair.getName(),
							new FileBody(new File(pair.getValue())));
				}

			}
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpClient client = GetHttpClient();
			BaseApplication.SyncCookiesFromAppCookieManager(url, (DefaultHttpClient)client);
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BaseApplication.SyncCookiesToAppCookieManager(url, ((DefaultHttpClient) client));
				HttpEntity resEntity = response.getEntity();
				result = resEntity == null ? null : EntityUtils.toString(
						resEntity, CHARSET);
			} else {
				Log.w(TAG, "runtimeException:"+response.getStatusLine().getStatusCode()); 					
				throw new RuntimeException("Request failed.");
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.w(TAG, e.getMessage());
		}
		return result;
	}
	
	/**
	 * Receives upload progress as a percentage of the entity's length.
	 */
	public static interface ProgressCallback {
		public void progress(float progress);
	}
	
	/**
	 * Wraps an entity so that writing it reports the bytes sent through a ProgressCallback.
	 */
	public static class ProgressHttpEntityWrapper extends HttpEntityWrapper {
		private final ProgressCallback progressCallback;
		
		public ProgressHttpEntityWrapper(final HttpEntity entity, final ProgressCallback progressCallback) {
			super(entity);
			this.progressCallback = progressCallback;
		}
		
		@Override
		public void writeTo(OutputStream out) throws IOException {
			// A stream that is already a progress stream is reused instead of wrapped again, so
			// bytes are not counted twice.
			wrappedEntity.writeTo((out instanceof ProgressFilterOutputStream) ? out :
				new ProgressFilterOutputStream(out, progressCallback, getContentLength()));
		}
		
		static class ProgressFilterOutputStream extends FilterOutputStream {
			private final ProgressCallback progressCallback;
			private long transferred;
			/**
			 * Taken from the wrapped entity's content length when writeTo is called.
			 */
			private long totalBytes;
			
			ProgressFilterOutputStream(final OutputStream out, final ProgressCallback progressCallback, final long totalBytes) {
				super(out);
				this.progressCallback = progressCallback;
				this.transferred = 0;
				this.totalBytes = totalBytes;
			}
			
			public void write(byte[] buffer, int offset, int length) throws IOException {
				out.write(buffer, offset, length);
				transferred += length;
				// Fires after every write on the writing thread, so the callback runs once per
				// buffer or single byte.
				progressCallback.progress(getCurrentProgress());
			}
			
			public void write(int oneByte) throws IOException {
				out.write(oneByte);
				transferred++;
				progressCallback.progress(getCurrentProgress());
			}
			
			private float getCurrentProgress() {
				// Gives the percentage of totalBytes written so far; for example, 512 of 2048
				// bytes gives 0.25 × 100 = 25.0.
				return ((float)transferred / totalBytes) * 100;
			}
		}
	}
	
	/**
	 * Returns true only if the connectivity service exists, an active network is present and that
	 * network reports itself available.
	 */
	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean isNetWorkAvailable = false;
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null) {
				isNetWorkAvailable = networkInfo.isAvailable();
			}
		}
		return isNetWorkAvailable;
	}
}
