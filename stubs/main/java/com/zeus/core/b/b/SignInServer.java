package com.zeus.core.b.b;

import com.zeus.core.b.b.a.c;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SDK's sign-in server: it gives the account that a run registered under a
 * channel's token, and no account for any other token.
 */
public class SignInServer {
  private static final Map<String, c> sAccounts = new HashMap<>();

  public static void register(String channelToken, c account) {
    sAccounts.put(channelToken, account);
  }

  static c signIn(String channelToken) {
    return sAccounts.get(channelToken);
  }
}
