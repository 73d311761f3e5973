package robolectrichost;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * Host set-up for Robolectric (not app code): lets the framework's own TabActivity find its
 * TabHost in the layout.
 */
@Implements(TabActivity.class)
public class HostTabActivityShadow extends HostActivityShadow {
}
