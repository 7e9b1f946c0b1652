package com.sydador.maigoo.bean;

import android.content.Context;

public final class HotKeyManage_ extends HotKeyManage {

	/** 上下文对象 */
	private Context context_;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文对象
	 */
	private HotKeyManage_(Context context) {
		super(context);
		this.context_ = context;
		this.init_();
	}

	/**
	 * 初始化方法
	 */
	private void init_() {
	}

	/**
	 * Every call builds a new instance; nothing is cached or shared between callers.
	 */
	public static HotKeyManage_ getInstance_(Context context) {
		return new HotKeyManage_(context);
	}

	public void rebind(Context context) {
		this.context_ = context;
		this.init_();
	}

}
