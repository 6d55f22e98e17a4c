package com.zeus.user.api.gift;

import com.zeus.user.api.gift.entity.GiftBagInfo;

import java.util.List;

/**
 * The answer to a role's gift-bag request.
 */
public interface OnGiftBagListener {

  /**
   * On b's path this is called from c, on the main thread.
   */
  void onSuccess(List<GiftBagInfo> giftBags);

  void onFailed(int code, String msg);
}
