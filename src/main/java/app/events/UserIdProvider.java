/*
 * Reads the stored login uid, returning an empty string until onLoginSuccess has stored one.
 */
package app.events;

import billing.AppUtils;

public class UserIdProvider {
    /**
     * 获取用户像ID
     * @return uid
     */
    public static String getUid() {
        return AppUtils.getString(AppContext.getContext(), PrefKeys.UID_KEY, "");
    }
}
