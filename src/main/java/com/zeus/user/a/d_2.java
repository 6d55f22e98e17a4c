/*
 * Hands the current login to the listener as a UserInfo when g.h() is true and g.e() is non-null,
 * without starting a new login. The user name falls back to account.e() when account.b() is empty.
 * The user id comes from account.a().a() or, without a(), from account.d(). Otherwise it calls
 * g.a(false, ...) with the listener wrapped in c_2.
 */
package com.zeus.user.a;

import android.text.TextUtils;

import com.zeus.core.b.b.a.c;
import com.zeus.core.b.b.g;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.entity.UserInfo;

public class d_2 {

    public static void a(OnLoginListener listener) {
        if (g.h() && g.e() != null) {
            c account = g.e();
            UserInfo userInfo = new UserInfo();
            String userName = account.b();
            userInfo.setUserName(TextUtils.isEmpty(userName) ? account.e() : userName);
            if (account.a() != null) {
                userInfo.setUserId(String.valueOf(account.a().a()));
            } else {
                userInfo.setUserId(String.valueOf(account.d()));
            }
            userInfo.setToken(account.c());
            userInfo.setDependableUserId(g.i());
            // With a null listener the filled UserInfo is simply dropped.
            if (listener != null) {
                listener.onLoginSuccess(userInfo);
            }
        } else {
            g.a(false, new c_2(listener));
        }
    }

}
