/*
 * URL-encoding helpers and a query-string reader: getQueryParam finds the query, getQueryMap
 * stores each value URL-encoded, and the value is decoded again on return.
 */
package net.garrimex.utils;

import android.os.Build;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class URLUtils {

	public static String decode(String url) {
		if (url == null || url.equals("")) {
			return "";
		}
		try {
			// On KitKat and later the string is re-read from its default-charset bytes as UTF-8
			// before percent-decoding; a failure returns the input unchanged.
			return URLDecoder.decode(
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
							new String(url.getBytes(), StandardCharsets.UTF_8) : null, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public static String encode(String url) {
		if (url == null || url.equals("")) {
			return "";
		}
		try {
			return URLEncoder.encode(
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
							new String(url.getBytes(), StandardCharsets.UTF_8) : null, "UTF-8");
		} catch (Exception e) {
			// Unlike decode, a failed encode gives an empty string.
			return "";
		}
	}

	/**
	 * Process the url params and turn it to "Map" type
	 *
	 * @param query "params1=xxx&params2=xxx"
	 * @return {key=params1, value=xxx}, {key=params2, value=xxx}
	 */
	public static Map<String, String> getQueryMap(String query) {
		Map<String, String> queryMap = new HashMap<>();
		if (query != null) {
			String[] params = query.split("&");
			for (String param : params) {
				int i = param.indexOf("=");
				// Keeps only pairs with a non-empty name and value: "a=1&b=&=c&d=x y" maps a to 1
				// and d to x+y; a repeated name keeps its last value.
				if (i > 0 && i < param.length() - 1) {
					queryMap.put(param.substring(0, i), encode(param.substring(i + 1)));
				}
			}
		}
		return queryMap;
	}


	// Extract the parameters from the given url
	public static String getQueryParam(String url, String queryName) {
		try {
			String query = null;
			try {
				query = new URL(url).getQuery();
			} catch (MalformedURLException e) {
			}
			// A malformed URL or empty query falls back to the text between the first and second
			// '?'; an absent name or any exception returns "".
			if (TextUtils.isEmpty(query)) {
				String[] expressions = url.split("\\?");
				if (expressions.length >= 2) {
					query = expressions[1];
				}
			}
			Map<String, String> queryMap = getQueryMap(query);
			String queryParam = queryMap.get(queryName);
			if (queryParam != null) {
				return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
						URLDecoder.decode(queryParam, StandardCharsets.UTF_8.toString()) :
						URLDecoder.decode(queryParam, "UTF-8");
			}
		} catch (Exception e) {
		}
		return "";
	}

}
