/*
 * Each shadow here replaces Robolectric's own shadow for the class it names. The ones with no
 * @Implementation methods let every call run the real Android code. RealParentActivity and its
 * subclasses also take over getParent(), and NoSdkSandbox answers one static query.
 */
package host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host set-up, not app code: Robolectric's own shadows of TabHost, TabSpec, ActivityGroup, TabActivity and ViewAnimator
 * are stubs. These pass-through shadows (no methods) let the real framework code run: LocalActivityManager starts the tab
 * activities, a ViewFlipper shows its pages; a tab's getParent() is the real one (its hosting activity), not the shadow's own field.
 */
public class RealFramework {

	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		protected Activity getParent() {
			// Reads the mParent field that the real framework sets when the activity is embedded
			// in a parent, as a tab's activity is. It is null for an activity started on its own.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Extending RealParentActivity rather than ShadowActivity keeps the real getParent() for group
	 * and tab activities as well.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParentActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so no intent is treated as an SDK sandbox activity.
			// isInAndroidSdk=false because this class is not part of the public SDK.
			return false;
		}
	}
}
