/*
 * Builds and shows a themed dialog from a custom layout that holds a message and two buttons.
 * Cancel only closes it, while confirm runs the caller's listener and then closes it.
 */
package com.prilavex.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.prilavex.R;

/**
 * 
 * @Description 常用对话框工具类
 */
public final class DialogUtils {

	private DialogUtils() {
	}

	/**
	 * 通用对话框工具
	 * 
	 */
	public static void showDialog(Context context, String title, String message, final OnClickListener confirmListener) {
		final Dialog dlg = new Dialog(context, R.style.ScheduleDialogThemeNoTitle);
		dlg.setContentView(R.layout.custom_dialog);
		// The layout must contain tv_message, btn_cancel and btn_confirm, or these lookups return
		// null and the calls on them fail.
		TextView tvMessage = (TextView) dlg.findViewById(R.id.tv_message);
		tvMessage.setText(message);
		dlg.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener must be non-null, and it runs while the dialog is still showing,
				// because dismiss comes after it.
				confirmListener.onClick(v);
				dlg.dismiss();
			}
		});
		dlg.show();
	}
}
