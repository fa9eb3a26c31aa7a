/*
 * Shows a toast built from the my_toast layout with the given message; show builds and displays it
 * in one step through the private constructor.
 */
package com.lansalix.to.text.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtil 
{
	static final int ONE_MINUTE = 1000;

	public static void show(Context context, String msg)
	{
		new ToastUtil(context, msg);
	}

	private ToastUtil(Context context, String msg)
	{
		Toast t = new Toast(context);

		t.setDuration(ONE_MINUTE);

		View v = LayoutInflater.from(context).inflate(R.layout.my_toast, null);
		TextView textView = (TextView) v.findViewById(R.id.textViewToastMsg);
		textView.setText(msg);

		t.setView(v);
		t.show();
	}
}
