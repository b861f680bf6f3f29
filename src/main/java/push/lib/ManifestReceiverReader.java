package push.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the receivers this app declares in its manifest for package-name + action-suffix actions.
 */
class ManifestReceiverReader {
	private final Context context;

	ManifestReceiverReader(Context context) {
		this.context = context;
	}

	List<String> getReceivers(String[] actionSuffixes) {
		ArrayList<String> receivers = new ArrayList<>();
		String packageName = context.getPackageName();
		for (String suffix : actionSuffixes) {
			Intent intent = new Intent(packageName + suffix).setPackage(packageName);
			for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
				if (!receivers.contains(info.activityInfo.name)) {
					receivers.add(info.activityInfo.name);
				}
			}
		}
		return receivers;
	}
}
