/*
 * Sends a synchronous JSON POST to the address formed by the server_api_url resource plus an API
 * name, and returns the reply body as UTF-8 text. Every failure comes back as an empty string,
 * whether it is an exception or a status outside 200 to 299. That is the same value an empty
 * successful body gives. The connection is opened, written, read and disconnected within the one
 * call, so nothing is kept between calls.
 */
package com.velnoto.company.utils;

import com.alibaba.fastjson.JSON;
import com.velnoto.company.BaseApplication;
import com.velnoto.company.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务端接口访问类
 * 请求在调用方的工作线程中同步执行
 */
public class HttpUtil {
	/** 连接超时（毫秒） */
	private static final int CONNECT_TIMEOUT = 15000;
	/** 读取超时（毫秒） */
	private static final int READ_TIMEOUT = 30000;

	/**
	 * 以POST方式调用服务端接口
	 * @param apiName 接口名称，拼接在 server_api_url 之后
	 * @param params 请求参数，以JSON对象作为请求体发送，可为 null
	 * @param type 认证类型，放在请求头 AuthenticationType 中
	 * @return 服务端返回的内容，请求失败时返回空字符串
	 */
	public static String getJSONArrayByPost(String apiName, Map<String, ?> params,
			EnumUtil.AuthenticationType type) {
		HttpURLConnection conn = null;
		try {
			// apiName is appended as it is, so any slash between the base address and the name has
			// to be part of one of them.
			String baseUrl = BaseApplication.getContext().getResources().getString(R.string.server_api_url);
			URL url = new URL(baseUrl + apiName);

			// 无参数时发送空的JSON对象
			Map<String, ?> bodyParams = params;
			if (bodyParams == null) {
				bodyParams = new HashMap<String, Object>();
			}
			// The body is built before the connection is opened because its byte length is needed
			// for fixed-length streaming; null params are sent as "{}".
			byte[] body = JSON.toJSONString(bodyParams).getBytes("UTF-8");

			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/json");
			if (type != null) {
				// The header carries the number from intValue(), not the enum name; with a null
				// type the header is left out.
				conn.setRequestProperty("AuthenticationType", String.valueOf(type.intValue()));
			}
			// Must be set before getOutputStream. The length is the UTF-8 byte count, so a value
			// of two Chinese characters counts as six.
			conn.setFixedLengthStreamingMode(body.length);

			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.flush();
			os.close();

			// Reading the status is what completes the request and waits for the reply, bounded by
			// READ_TIMEOUT.
			int code = conn.getResponseCode();
			// 非 2xx 视为请求失败
			if (code < 200 || code >= 300) {
				// The error body is not read on this path.
				return "";
			}

			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Chunks are collected and decoded only once at the end, so a multi-byte character
			// split across two 4096-byte reads is not broken.
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				// Runs after either return as well, including the empty-string ones.
				conn.disconnect();
			}
		}
	}
}
