package resources;

import com.cocos.game.R;

public final class IconResources {
    public static final int notificationSmallIcon = R.drawable.ic_notification;
}
