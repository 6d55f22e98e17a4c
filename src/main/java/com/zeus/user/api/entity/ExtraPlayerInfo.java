/*
 * A mutable holder with one getter and one setter per field and no checks in any of them, so
 * values arrive exactly as the game sets them. Ints and longs start at 0 and strings at null until
 * set. The game fills one and passes it to IUserImpl.submitPlayerInfo, where the channel plug-in
 * reads the fields it needs.
 */
package com.zeus.user.api.entity;

/**
 * What the game tells the channel of its player: type 1 to 5 (2 created the role, 3 entered the
 * server, 4 levelled up, 5 left the server), the role, its server and its party.
 */
public class ExtraPlayerInfo {
  /**
   * The setter takes any int, so values outside the documented range pass through unchanged.
   */
  private int type;
  private String serverId;
  private String serverName;
  private String roleId;
  private String roleName;
  private String professionId;
  private String professionName;
  /**
   * Unset, this stays 0; the channel plug-in decides how each number is reported.
   */
  private int roleGender;
  private int roleLevel;
  /**
   * Power and coin count are longs, unlike the int level.
   */
  private long power;
  private long coinNum;
  /**
   * The four party fields are independent strings, and any of them may be left null.
   */
  private String partyId;
  private String partyName;
  private String partyMasterId;
  private String partyMasterName;

  public int getType() {
    return type;
  }

  /**
   * No check against the documented type numbers; callers must pass a meaningful one.
   */
  public void setType(int type) {
    this.type = type;
  }

  public String getServerId() {
    return serverId;
  }

  public void setServerId(String serverId) {
    this.serverId = serverId;
  }

  public String getServerName() {
    return serverName;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public String getRoleId() {
    return roleId;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  public String getRoleName() {
    return roleName;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  public String getProfessionId() {
    return professionId;
  }

  public void setProfessionId(String professionId) {
    this.professionId = professionId;
  }

  public String getProfessionName() {
    return professionName;
  }

  public void setProfessionName(String professionName) {
    this.professionName = professionName;
  }

  public int getRoleGender() {
    return roleGender;
  }

  public void setRoleGender(int roleGender) {
    this.roleGender = roleGender;
  }

  public int getRoleLevel() {
    return roleLevel;
  }

  public void setRoleLevel(int roleLevel) {
    this.roleLevel = roleLevel;
  }

  public long getPower() {
    return power;
  }

  public void setPower(long power) {
    this.power = power;
  }

  public long getCoinNum() {
    return coinNum;
  }

  public void setCoinNum(long coinNum) {
    this.coinNum = coinNum;
  }

  public String getPartyId() {
    return partyId;
  }

  public void setPartyId(String partyId) {
    this.partyId = partyId;
  }

  public String getPartyName() {
    return partyName;
  }

  public void setPartyName(String partyName) {
    this.partyName = partyName;
  }

  public String getPartyMasterId() {
    return partyMasterId;
  }

  public void setPartyMasterId(String partyMasterId) {
    this.partyMasterId = partyMasterId;
  }

  public String getPartyMasterName() {
    return partyMasterName;
  }

  public void setPartyMasterName(String partyMasterName) {
    this.partyMasterName = partyMasterName;
  }
}
