package app.ui.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message to the user.
 */
public final class ToastUtils
{
	public static void show(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
