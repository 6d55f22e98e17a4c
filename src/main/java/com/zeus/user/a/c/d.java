/*
 * Requests a gift bag list for a role on a server, or posts a received gift bag list to the SDK.
 * The request fails through listener.onFailed(-1, ...) when the role or server id is empty, when
 * the channel is not one of three oppo names, or when no logged-in account has a non-empty
 * account.a().b(). Otherwise it passes that value, the role and the server to x.a, with the
 * listener wrapped in b.
 */
package com.zeus.user.a.c;

import android.text.TextUtils;

import com.zeus.core.ZeusSDK;
import com.zeus.core.b.b.g;
import com.zeus.core.b.j.x;
import com.zeus.core.utils.LogUtils;
import com.zeus.user.api.gift.OnGiftBagListener;
import com.zeus.user.api.gift.entity.GiftBagInfo;

import java.util.List;

public class d {

    static final String TAG = d.class.getName();

    public static void a(final String roleId, final String serverId, final OnGiftBagListener listener) {
        if (TextUtils.isEmpty(roleId)) {
            if (listener != null) {
                listener.onFailed(-1, "roleId is null.");
            }
            return;
        }

        if (TextUtils.isEmpty(serverId)) {
            if (listener != null) {
                listener.onFailed(-1, "serverId is null.");
            }
            return;
        }

        String channel = ZeusSDK.getInstance().getChannelName();
        // A null channel also fails here, because the literal's equals returns false for null.
        if (!"oppo".equals(channel) && !"opposerving".equals(channel) && !"oppoapp".equals(channel)) {
            if (listener != null) {
                listener.onFailed(-1, "channel don't support.");
            }
            return;
        }

        if (g.h()) {
            com.zeus.core.b.b.a.c account = g.e();
            // is sdk login
            if (account != null && account.a() != null && !TextUtils.isEmpty(account.a().b())) {
                x.a(account.a().b(), roleId, serverId, new b(listener));
                return;
            }
        }

        // is not login
        LogUtils.e(TAG, "[request gift bag list failed] is not login");
        if (listener != null) {
            listener.onFailed(-1, "[request gift bag list failed] is not login");
        }
    }

    /**
     * A null or empty list only logs a warning, and nothing is posted.
     */
    public static void a(List<GiftBagInfo> infos) {
        if (infos != null && infos.size() > 0) {
            ZeusSDK.getInstance().post(new c(infos));
        } else {
            LogUtils.w(TAG, "[giftBagSuccess] params error");
        }
    }

}
