// Stand-in for the Wazz SDK's tracked-activity interface (no registry serves the SDK).
package org.wazzapps.sdk;

public interface WazzTrackedActivity {
	String getActivityName();
}
