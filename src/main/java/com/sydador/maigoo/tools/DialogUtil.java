/*
 * Builds an AlertDialog.Builder from one long list of flag-and-value parameters, so a caller can
 * set any mix of icon, title, message, custom view, two buttons and an item list in one call. Each
 * value is applied only when its flag is true, so disabled parts can take placeholders such as -1
 * or null. The builder is returned unshown, and the caller calls show.
 */
package com.sydador.maigoo.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 对话框工具类：每个部分由其has参数决定是否设置
 */
public class DialogUtil {

	public static AlertDialog.Builder createDialog(Context context,
			boolean hasIcon, int icon, boolean hasTitle, String title,
			boolean hasMessage, String message, boolean hasView, View view,
			boolean hasPositive, String positiveText,
			DialogInterface.OnClickListener positiveListener,
			boolean hasNegative, String negativeText,
			DialogInterface.OnClickListener negativeListener,
			boolean cancelable, boolean hasItems, String[] items,
			DialogInterface.OnClickListener itemsListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (hasIcon) {
			builder.setIcon(icon);
		}
		if (hasTitle) {
			builder.setTitle(title);
		}
		if (hasMessage) {
			builder.setMessage(message);
		}
		if (hasView) {
			builder.setView(view);
		}
		if (hasPositive) {
			builder.setPositiveButton(positiveText, positiveListener);
		}
		if (hasNegative) {
			builder.setNegativeButton(negativeText, negativeListener);
		}
		if (hasItems) {
			builder.setItems(items, itemsListener);
		}
		// Cancelable is always applied and has no flag.
		builder.setCancelable(cancelable);
		return builder;
	}
}
