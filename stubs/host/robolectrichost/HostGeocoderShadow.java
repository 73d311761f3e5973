package robolectrichost;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host set-up for Robolectric (not app code): the device's geocoder backend. It answers a place
 * name with the place that the start or a test gives here (none: no match). Robolectric's own
 * shadow leaves the blocking lookup of SDK 35 to time out.
 */
@Implements(Geocoder.class)
public class HostGeocoderShadow {

	/** The place every name resolves to; null for no match. */
	public static Address place;
	/** When set, a lookup answers null, as the platform may when it has no backend service. */
	public static boolean noBackend;
	/** The last name looked up. */
	public static String asked;

	@Implementation
	protected void getFromLocationName(String name, int max, double lowLat, double lowLon, double highLat,
			double highLon, Geocoder.GeocodeListener listener) {
		asked = name;
		// Unlike Geocoder, max and the bounds are ignored: every name gets the same one place.
		listener.onGeocode(noBackend ? null : place == null ? List.of() : List.of(place));
	}
}
