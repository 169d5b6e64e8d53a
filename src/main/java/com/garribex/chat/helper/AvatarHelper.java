/*
 * Needs CoreManager.config set by requireConfig first; user 5 with isThumb gives apiUrl +
 * "avatar/thumb/5.png".
 */
package com.garribex.chat.helper;

import com.garribex.chat.ui.base.CoreManager;

public class AvatarHelper {
    /** The avatar's address on the server that the app's settings name. */
    public static String getAvatarUrl(String userId, boolean isThumb) {
        return CoreManager.config.apiUrl + "avatar/" + (isThumb ? "thumb/" : "") + userId + ".png";
    }
}
