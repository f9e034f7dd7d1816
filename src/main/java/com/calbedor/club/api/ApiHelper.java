/*
 * Performs the app's HTTP traffic over Apache HttpClient from one shared instance. getURL issues
 * GETs with timeouts, a network check, WAP proxy routing and gzip handling, and returns the body
 * as text for the request classes; the two post methods send form fields or one file. The response
 * charset lives in a field of the shared instance, so a charset named by one response is used for
 * every later GET.
 */
package com.calbedor.club.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.Service.SystemHelper;
import com.calbedor.club.utility.Des;
import com.calbedor.club.utility.PhoneHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ApiHelper {

	/**
	 * Connection and read timeouts, both 30,000 ms, applied to every GET.
	 */
	private static int timeoutConnection = 30000;
	private static int timeoutSocket = 30000;
	private ConnectivityManager cManager = null;
	private boolean isFirst = true;
	private static ApiHelper sInstance = null;

	/**
	 * Lazily creates the single instance under the class lock and looks up the ConnectivityManager
	 * once, so SystemFramework's global context must be ready before the first call.
	 */
	public static synchronized ApiHelper getInstance() {
		if (sInstance == null) {
			sInstance = new ApiHelper();
			sInstance.cManager = (ConnectivityManager) SystemFramework.getInstance().getGlobalContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return sInstance;
	}

	public void shutdownConnection(){
		
		
	}

	/**
	 * Starts as UTF-8 and is overwritten by getURL whenever a response carries a non-empty
	 * Accept-Charset header.
	 */
	public String ResponseCodeType="UTF-8";
	public String RequestCodeType="UTF-8";
	
	public String getURL(String url,boolean refresh) throws ApiException {
		String ret = "";
		HttpGet request = null;
		
		try {
			
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			 final DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			// Fails fast with NETWORK_ERROR when there is no active network or it is not
			// available, before any request is sent.
			NetworkInfo info= cManager.getActiveNetworkInfo();
			if(info==null||(!info.isAvailable())){
				throw new ApiException(ApiException.NETWORK_ERROR, "联网错误,请检查网络状态。网络状体未开启", null);
			}
			String extraInfo = null;
			
			boolean ischange=false;
			
			if(!ischange)
				extraInfo= SystemHelper.GetNetworkInfo().getExtraInfo();
			request = new HttpGet(url);
			request.setHeader("User-Agent", "Android\t2.3\tclub\t1.3.2");
			request.setHeader("Accept-Encoding","gzip,deflate");
			
			request.setHeader("Accept-Charset", RequestCodeType);
			
			// WAP access points need the carrier proxy
			if(extraInfo!=null&&extraInfo.contains("wap")){
			
			// The ctwap access point goes through one proxy host, and every other access point
			// whose name contains wap goes through another, both on port 80.
			if(extraInfo.equals("ctwap")){
				HttpHost proxy = new HttpHost("10.0.0.200", 80);
				request.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,proxy);
			}else{
				HttpHost proxy = new HttpHost("10.0.0.172", 80);
				request.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,proxy);
				}
			}
			
			

			HttpResponse response = httpClient.execute(request);
			StatusLine status = response.getStatusLine();
			Log.d("response code", status.getStatusCode()+"");
			// Any status other than 200 becomes an exception, so callers never parse an error
			// page.
			if(status.getStatusCode()!=200)
			{
				throw new ApiException(ApiException.INVALID_RESPONSE, "无效的响应，响应码: "+status.toString());
			}
				
			InputStream is = response.getEntity().getContent();
			// Only a Content-Encoding that contains gzip is unwrapped; any other body is read as
			// it arrives.
			if (response.getEntity().getContentEncoding() != null&&
					response.getEntity().getContentEncoding().getValue().contains("gzip"))
			{
					is = new GZIPInputStream(is);
			}

			if(response.getFirstHeader("Accept-Charset")!=null&&response.getFirstHeader("Accept-Charset").getValue()!=null&&!response.getFirstHeader("Accept-Charset").getValue().equals("")){
				ResponseCodeType=response.getFirstHeader("Accept-Charset").getValue();
			}


			if (is != null) {
				StringBuilder sb = new StringBuilder();
				try{
					// Lines are rejoined with \n and the result is trimmed, so "a\r\nb\r\n" comes
					// back as "a\nb"; the stream is closed even when reading fails.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is,ResponseCodeType));
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line).append("\n");
					}
				}
				finally{
					is.close();
				}
				ret = sb.toString().trim();
			}			
			
		} catch (IOException e) {
			// I/O failures are logged with the URL and rethrown as NETWORK_ERROR with the original
			// as cause; the catch below does the same for any other Exception.
			Log.d(BaseRequest.class.getName(), "request to [" + url + "] error ",
					e);
			throw new ApiException(ApiException.NETWORK_ERROR, "联网错误，请检查网络状态。"+e.toString(),
					e);

		} catch (Exception e) {
			Log.d(BaseRequest.class.getName(), "request to [" + url + "] error ",
					e);
			throw new ApiException(ApiException.NETWORK_ERROR, "联网错误，请检查网络状态。"+e.toString(),
					e);
		}
		
		return ret;
	}

	/**
	 * Posts params as a UTF-8 form body; the answer text comes back on 200, "" on any other status
	 * and null on a ClientProtocolException, while other I/O errors and a failed network check
	 * reach the caller as exceptions.
	 */
	public String post(String url, List<NameValuePair> params)
			throws Exception {
		String result = "";
		
		if (!SystemHelper.CheckNetState())
			throw new Exception("联网错误，请检查网络状态。");
		
		// 新建HttpPost对象
		HttpPost httpRequest = new HttpPost(url);

		try {
			// 设置字符集
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");

			httpRequest.setEntity(httpentity);

			httpRequest.setHeader("User-Agent", "Android\t2.3\tclub\t1.3.2");

			// 取得默认的HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			
			
			HttpParams httpParams = httpclient.getParams();
			// 关闭 Expect: 100-continue
			httpParams.setParameter(
					"http.protocol.expect-continue", false);
			// 取得HttpResponse

			HttpResponse httpResponse = httpclient.execute(httpRequest);

			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 读取返回数据
				result = EntityUtils.toString(httpResponse.getEntity());
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Multipart POST of one file as part fileField (the parameters go in the url); returns the body
	 * of a 200 answer, otherwise "".
	 */
	public String post(String url, String fileField, File file) throws Exception {
		if (!SystemHelper.CheckNetState())
			throw new Exception("联网错误，请检查网络状态。");
		HttpPost httpRequest = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity();
		// The part is always labelled image/jpeg whatever the file holds; this client uses default
		// timeouts and no proxy, unlike getURL.
		entity.addPart(fileField, new FileBody(file, "image/jpeg"));
		httpRequest.setEntity(entity);
		httpRequest.setHeader("User-Agent", "Android\t2.3\tclub\t1.3.2");
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter("http.protocol.expect-continue", false);
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		return httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? EntityUtils.toString(httpResponse.getEntity()) : "";
	}
	
	
	
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000, the milliseconds in one day.
	 */
	private static long ADAY = 24 * 60 * 60 * 1000;

	private static String extraInfo = null;
	
	/**
	 * Appends username and appkey query parameters: the appkey is the current local time and the
	 * device IMEI joined by $, URL-encoded, lowercased, encrypted through Des and written as
	 * uppercase hex.
	 */
	private String appendAppKey(String url) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		String datetime = dateFormat.format(new Date());
		
		String str = "";

		str = datetime + "$" + PhoneHelper.getIMEI();

		try {
			  
			// url编码
			String urlStr = URLEncoder.encode(str, "utf-8").toLowerCase();
				urlStr = Des.toHexString(Des.encrypt(urlStr, "YOUR_DES_KEY"))
						.toUpperCase();
				// An existing ? means the URL already has a query, so "/a?x=1" gains
				// "&username=..." while "/a" gains "?username=...".
				if (url.contains("?"))
					url += "&username=" + "YOUR_USERNAME" + "&appkey="
							+ urlStr;
				else
					url += "?username=" + "YOUR_USERNAME" + "&appkey="
							+ urlStr;
			
		} catch (Exception e) {
			// Any encoding or encryption failure is printed and the URL is returned without the
			// parameters.
			e.printStackTrace();
		} 
		
		
		return url;

	}

}
