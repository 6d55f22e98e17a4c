package com.zeus.user.a.c;

import com.zeus.user.api.gift.OnGiftBagListener;
import com.zeus.user.api.gift.entity.GiftBagInfo;

import java.util.List;

/**
 * Posted by d.a(List) onto the main thread: hands the gift bags to the listener waiting for them.
 */
public class c implements Runnable {

    /**
     * Read when c runs, not when it is posted: the bags go to whichever b stored a listener last,
     * and null drops them.
     */
    static OnGiftBagListener waitingListener;

    private final List<GiftBagInfo> infos;

    public c(List<GiftBagInfo> infos) {
        this.infos = infos;
    }

    @Override
    public void run() {
        if (waitingListener != null) {
            waitingListener.onSuccess(infos);
        }
    }
}
