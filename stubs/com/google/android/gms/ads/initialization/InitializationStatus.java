// Stand-in for the Mobile Ads SDK's initialization status, which the registry does not serve.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus
{
}
