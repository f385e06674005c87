package com.cocos.game.mvp.handler;

/**
 * Receives the remote config values that are pushed rather than read through a getter.
 */
public interface FirebaseListener {
    void onGetShowBannerAds(boolean show);
}
