// Stand-in for Play in-app review (the Play Store app is not here): the flow completes and shows nothing.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
