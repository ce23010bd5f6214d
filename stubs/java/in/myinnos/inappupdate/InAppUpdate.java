/*
 * Stand-in for in.myinnos.inappupdate.InAppUpdate (InAppUpdate library), written for this app
 * because the library is not served here. Only the members the app calls; both hand on to the
 * served Play app-update library: ask for the update info, then start the immediate update flow
 * when an update is available (setImmediateUpdate) or one already started is in progress
 * (setImmediateUpdateOnResume). Failures are logged.
 */
package in.myinnos.inappupdate;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class InAppUpdate {
    private static final String TAG = "InAppUpdate";
    private static final int REQUEST_CODE_UPDATE = 530;

    private InAppUpdate() {
    }

    public static void setImmediateUpdate(AppUpdateManager appUpdateManager, Activity activity) {
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        startImmediateUpdate(appUpdateManager, info, activity);
                    }
                })
                .addOnFailureListener(e -> Log.e(TAG, "update info failed", e));
    }

    public static void setImmediateUpdateOnResume(AppUpdateManager appUpdateManager,
            Activity activity) {
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    if (info.updateAvailability()
                            == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        startImmediateUpdate(appUpdateManager, info, activity);
                    }
                })
                .addOnFailureListener(e -> Log.e(TAG, "update info failed", e));
    }

    private static void startImmediateUpdate(AppUpdateManager appUpdateManager, AppUpdateInfo info,
            Activity activity) {
        try {
            appUpdateManager.startUpdateFlowForResult(info, activity,
                    AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), REQUEST_CODE_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "update flow failed", e);
        }
    }
}
