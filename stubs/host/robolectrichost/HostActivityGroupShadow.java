package robolectrichost;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host set-up for Robolectric (not app code): lets the framework's own ActivityGroup run, so its
 * LocalActivityManager really starts the tab's screens.
 */
@Implements(ActivityGroup.class)
public class HostActivityGroupShadow extends HostActivityShadow {
}
