package com.zeus.core.b.j;

import com.zeus.user.api.gift.OnGiftBagListener;
import com.zeus.user.api.gift.entity.GiftBagInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK server's gift-bag request: it answers with the gift bags that a run gave it
 * for a role on a server, and fails for any other.
 */
public class x {
  private static final Map<String, List<GiftBagInfo>> sGiftBags = new HashMap<>();

  public static void put(String roleId, String serverId, List<GiftBagInfo> giftBags) {
    sGiftBags.put(roleId + "@" + serverId, giftBags);
  }

  public static void a(String sdkToken, String roleId, String serverId, OnGiftBagListener callback) {
    List<GiftBagInfo> giftBags = sGiftBags.get(roleId + "@" + serverId);
    if (giftBags == null) {
      callback.onFailed(404, "no gift bags for role " + roleId + " on server " + serverId);
    } else {
      callback.onSuccess(giftBags);
    }
  }
}
