// Stand-in for the Mobile Ads SDK's initializer, which the registry does not serve: it starts no
// ad service and reports completion to the listener at once.
package c.d.b.a.e.a;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class aga
{
	private static final aga instance = new aga();

	public static aga a()
	{
		return instance;
	}

	public void a(Context context, String appId, Object settings, OnInitializationCompleteListener listener)
	{
		listener.onInitializationComplete(new InitializationStatus()
		{
		});
	}
}
