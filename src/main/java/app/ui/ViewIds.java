package app.ui;

import com.nordeza.fbigviddown.R;

/**
 * Ids of the views that the code looks up, taken from the generated R so that they match the
 * layouts.
 */
public final class ViewIds
{
	public static final int ad_view_container = R.id.ad_view_container;
	public static final int etURL = R.id.etURL;
}
