package com.zeus.user.a;

import com.zeus.user.api.OnChannelLoginListener;
import com.zeus.user.api.OnLoginListener;

/**
 * d_2's callback for g.a: once the login succeeded, d_2.a answers the listener with the account
 * now logged in; a failure is passed on.
 */
public class c_2 implements OnChannelLoginListener {

    private final OnLoginListener listener;

    public c_2(OnLoginListener listener) {
        this.listener = listener;
    }

    /**
     * The access token is not handed on; d_2.a answers the listener with the logged-in account on
     * its own.
     */
    @Override
    public void onLoginSuccess(String accessToken) {
        d_2.a(listener);
    }

    @Override
    public void onLoginFailed(int code, String msg) {
        // With a null listener the failure is dropped.
        if (listener != null) {
            listener.onLoginFailed(code, msg);
        }
    }
}
