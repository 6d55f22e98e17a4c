package com.zeus.user.api.gift.entity;

/**
 * One gift bag of a role, as the SDK server's answer gives it.
 */
public class GiftBagInfo {
  /**
   * Both start null and are set from the server's answer.
   */
  private String id;
  private String name;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
