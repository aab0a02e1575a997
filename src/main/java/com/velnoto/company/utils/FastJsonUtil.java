/*
 * Wraps fastjson parsing into maps, beans and lists. Every method returns null both for null or
 * blank input and for input fastjson rejects, and prints the stack trace in the second case. A
 * null result alone therefore does not tell the two cases apart.
 */
package com.velnoto.company.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Map;

/**
 * JSON 转换工具类（fastjson）
 * 输入为空或无法解析时返回 null，由调用方判断
 */
public class FastJsonUtil {

	/**
	 * JSON 对象字符串转为 Map
	 */
	public static Map<String, Object> getJsonToMap(String jsonStr) {
		// Blank means empty after trim; e.g. "  " returns null without parsing.
		if (jsonStr == null || jsonStr.trim().equals("")) {
			return null;
		}
		try {
			// The anonymous TypeReference subclass keeps the full generic type at runtime so that
			// fastjson can use it.
			return JSON.parseObject(jsonStr, new TypeReference<Map<String, Object>>() {
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * JSON 对象字符串转为实体对象
	 */
	public static <T> T getJsonBean(String jsonStr, Class<T> cls) {
		if (jsonStr == null || jsonStr.trim().equals("")) {
			return null;
		}
		try {
			return JSON.parseObject(jsonStr, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * JSON 数组字符串转为 Map 列表
	 */
	public static List<Map<String, Object>> getJsonToListMap(String jsonStr) {
		if (jsonStr == null || jsonStr.trim().equals("")) {
			return null;
		}
		try {
			// Uses parseObject with a TypeReference because the element type has its own type
			// parameters; parseArray below takes an element class instead.
			return JSON.parseObject(jsonStr, new TypeReference<List<Map<String, Object>>>() {
			});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * JSON 数组字符串转为实体对象列表
	 */
	public static <T> List<T> getJsonToListBean(String jsonStr, Class<T> cls) {
		if (jsonStr == null || jsonStr.trim().equals("")) {
			return null;
		}
		try {
			return JSON.parseArray(jsonStr, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
