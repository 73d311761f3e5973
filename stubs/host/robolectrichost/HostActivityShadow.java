package robolectrichost;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host set-up for Robolectric (not app code): an activity's parent is the one that
 * LocalActivityManager set, as on a device, so the tab screens see their ActivityGroup; and a
 * child that finishes hands itself to that parent, as the framework does.
 */
@Implements(Activity.class)
public class HostActivityShadow extends ShadowActivity {

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implementation
	protected void finish() {
		Activity parent = getParent();
		if (parent != null)
			parent.finishFromChild(realActivity);
		else
			super.finish();
	}
}
