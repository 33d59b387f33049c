// Stand-in for the Baidu location SDK's LocationClient. It hands on Android's own LocationManager fix:
//   LocationClient c = new LocationClient(context); c.start();
//   Location fix = c.getLastKnownLocation();   // newest last-known fix of any provider, or null; fix.getLatitude()/getLongitude()
//   c.isStarted(); c.stop();
// (Under Robolectric, set the fix with ShadowLocationManager.setLastKnownLocation.)
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationClient {
	private final Context context;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	/**
	 * Only sets the flag; the Baidu SDK's start() also begins locating, whereas this stub reads
	 * Android's last-known fixes on demand.
	 */
	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public Location getLastKnownLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getAllProviders()) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// provider not permitted: try the others
			}
		}
		return best;
	}
}
