package com.zeus.core.b.b.a;

/**
 * Stand-in for the SDK core's logged-in account: a() its SDK login, b() the user name, c() the
 * channel's token, d() the channel's user id, e() the name used when b() is empty.
 */
public class c {
  private final a sdkLogin;
  private final String userName;
  private final String token;
  private final long id;
  private final String name;

  public c(a sdkLogin, String userName, String token, long id, String name) {
    this.sdkLogin = sdkLogin;
    this.userName = userName;
    this.token = token;
    this.id = id;
    this.name = name;
  }

  public a a() {
    return sdkLogin;
  }

  public String b() {
    return userName;
  }

  public String c() {
    return token;
  }

  public long d() {
    return id;
  }

  public String e() {
    return name;
  }
}
