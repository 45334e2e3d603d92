package app.ui.util;

import android.os.Build;

public final class PermissionUtils
{
	/**
	 * True where Android asks for dangerous permissions at run time, from API 23 (M) on.
	 */
	public static boolean shouldCheckPermission()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
