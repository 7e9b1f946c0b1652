/*
 * Formats server timestamps for display. echotime turns a date-time string into a relative phrase,
 * and getTime turns seconds since the epoch into a date-time string. Both create a new
 * SimpleDateFormat on each call and return a fallback instead of throwing.
 */
package com.sydador.maigoo.tools;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间显示工具类
 */
@SuppressLint("SimpleDateFormat")
public class DateParseUtil {

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转成友好时间：刚刚、N分钟前、N小时前、N天前，一个月以上显示日期；无法解析时原样返回
	 */
	public static String echotime(String time) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
			// Integer division floors the difference. For example, 150 minutes gives 2 hours, and
			// 2 days 23 hours gives 2 days. A future time gives a negative count and falls into
			// the first branch.
			long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				return minutes / 60 + "小时前";
			} else if (minutes < 30 * 24 * 60) {
				return minutes / (24 * 60) + "天前";
			}
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time == null ? "" : time;
	}

	/**
	 * 秒级时间戳转成 "yyyy-MM-dd HH:mm"
	 */
	public static String getTime(String seconds) {
		try {
			// Multiplied by 1000 because Date takes milliseconds. Null or non-numeric input falls
			// through to the empty string.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(seconds) * 1000));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
