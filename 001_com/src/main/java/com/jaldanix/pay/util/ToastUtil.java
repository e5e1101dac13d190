package com.jaldanix.pay.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil
{

	// Reuses a single toast so repeated messages replace each other
	public static void showToast(Context context, String message)
	{
		if(toast == null)
			toast = Toast.makeText(context, message, Toast.LENGTH_LONG);

		toast.setText(message);
		toast.show();
	}

	private static Toast toast = null;

}
