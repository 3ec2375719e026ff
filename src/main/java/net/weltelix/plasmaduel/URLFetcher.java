/*
 * Android side of that contract: turns the address into a Uri and starts a view intent from the
 * stored context.
 */
package net.weltelix.plasmaduel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class URLFetcher implements URLFetch {

	Context appContext;
	
	public URLFetcher(Context context) {
		this.appContext = context;
	}
	
	@Override
	public void openURL(String url) {
		Uri myUri = Uri.parse(url);
		// ACTION_VIEW lets the system choose whichever installed app handles the address.
		Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
        appContext.startActivity(intent);
	}

}
