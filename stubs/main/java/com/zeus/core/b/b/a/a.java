package com.zeus.core.b.b.a;

/**
 * Stand-in for the SDK core's own login of an account: a() its id, b() its SDK token.
 */
public class a {
  private final long id;
  private final String token;

  public a(long id, String token) {
    this.id = id;
    this.token = token;
  }

  public long a() {
    return id;
  }

  public String b() {
    return token;
  }
}
