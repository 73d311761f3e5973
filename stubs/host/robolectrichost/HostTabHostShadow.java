package robolectrichost;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host set-up for Robolectric (not app code): the framework's own TabHost builds its tab
 * indicators and starts each tab's content.
 */
@Implements(TabHost.class)
public class HostTabHostShadow extends ShadowViewGroup {

	/** The framework's own TabSpec, so that indicators and content are real. */
	@Implements(TabHost.TabSpec.class)
	public static class HostTabSpecShadow {
	}
}
