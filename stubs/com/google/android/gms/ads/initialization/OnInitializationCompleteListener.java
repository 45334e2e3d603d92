// Stand-in for the Mobile Ads SDK's initialization callback, which the registry does not serve.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener
{
	void onInitializationComplete(InitializationStatus status);
}
