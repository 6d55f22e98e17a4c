package com.zeus.user.a.c;

import com.zeus.user.api.gift.OnGiftBagListener;
import com.zeus.user.api.gift.entity.GiftBagInfo;

import java.util.List;

/**
 * x.a's callback for d: a failure reaches the listener, and the gift bags go through d.a(List),
 * with the listener left waiting for them in c.
 */
public class b implements OnGiftBagListener {

    private final OnGiftBagListener listener;

    public b(OnGiftBagListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(List<GiftBagInfo> giftBags) {
        // The listener is stored before d.a runs, so the c that d.a posts already finds it
        // waiting.
        c.waitingListener = listener;
        d.a(giftBags);
    }

    @Override
    public void onFailed(int code, String msg) {
        if (listener != null) {
            listener.onFailed(code, msg);
        }
    }
}
