/*
 * Runs the Google Play in-app review flow, with a private check for available app updates. A
 * public call to start a review first checks the stored context, then asks Play for a ReviewInfo,
 * and only when that request succeeds launches the review on the stored context. Both steps are
 * asynchronous tasks, and any failure is only written to the debug log under the "cocos" tag. The
 * review and update managers are built once in the constructor from the same context.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class InAppServices {
    private static final String TAG = "cocos";

    private final Context context;

    private final ReviewManager reviewManager;
    private final AppUpdateManager appUpdateManager;

    public InAppServices(Context context) {
        this.context = context;

        reviewManager = ReviewManagerFactory.create(context);
        appUpdateManager = AppUpdateManagerFactory.create(context);
    }

    /**
     * The update info arrives asynchronously, and only the success path is handled, so a failed
     * lookup does nothing.
     */
    private void checkAvailableUpdate() {
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // Only inspects the update info; no update flow is started.
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                        && appUpdateInfo.clientVersionStalenessDays() != null
                        && appUpdateInfo.clientVersionStalenessDays() >= 3) {

                } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                }
            }
        });
    }

    private void launchReviewFlow(ReviewInfo reviewInfo) {
        // The review flow needs an Activity, so the context passed to the constructor must be one,
        // or this cast throws.
        Task<Void> flow = reviewManager.launchReviewFlow((Activity) context, reviewInfo);
        // The result is only logged: success means the flow finished running, not that a review
        // was actually submitted.
        flow.addOnCompleteListener((task) -> {
            String result;
            if (task.isSuccessful()) {
                result = "launchReviewFlow: complete running review flow";
            } else {
                Exception exception = task.getException();

                if (exception != null) {
                    result = "launchReviewFlow: " + exception.getMessage();
                } else {
                    result = "launchReviewFlow: Task exception is null.";
                }
            }
            Log.d(TAG, result);

        });
    }

    private void requestReviewInfo() {
        // A ReviewInfo has to be requested before the flow can be launched, so launching happens
        // inside this callback rather than straight after the call.
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener((task) -> {
            String result;
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                launchReviewFlow(reviewInfo);
            } else {
                Exception exception = task.getException();
                if (exception != null) {
                    result = "requestReviewInfo: " + exception.getMessage();

                } else {
                    result = "requestReviewInfo: Task exception is null.";
                }
                Log.d(TAG, result);
            }
        });
    }

    public void executeInAppReview() {
        // A null context would make both the request and the Activity cast fail, so the call does
        // nothing instead.
        if (context == null) {
            return;
        }
        requestReviewInfo();
    }
}
