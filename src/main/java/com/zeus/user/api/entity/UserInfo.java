/*
 * A plain holder of four strings, each null until its setter is called. No setter validates or
 * trims its value. The login flow fills one and hands it to OnLoginListener.onLoginSuccess.
 */
package com.zeus.user.api.entity;

/**
 * The logged-in user that the game gets.
 */
public class UserInfo {
  private String userName;
  private String userId;
  private String token;
  private String dependableUserId;

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getDependableUserId() {
    return dependableUserId;
  }

  public void setDependableUserId(String dependableUserId) {
    this.dependableUserId = dependableUserId;
  }
}
