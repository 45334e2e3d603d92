package b.t;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message to the user.
 */
public final class S
{
	public static void a(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
