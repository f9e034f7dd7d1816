/*
 * Holds one picture resource's descriptive strings: id, resName, downloadUrl, the chlname and
 * chlId pair, usrResName, and upload and favourite times. Every field is a String that starts
 * null, with a plain getter and setter and no checks, so ids and times are never parsed here.
 */
package com.calbedor.club.model;

public class Picture {

  private String id;

  private String resName;

  private String downloadUrl;

  private String chlname;

  private String chlId;
  
  private String usrResName;

  /**
   * uploadTime and favorTime stay exactly as the text they were set with; nothing here orders or
   * compares them.
   */
  private String uploadTime;

  private String favorTime;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getResName() {
    return resName;
  }

  public void setResName(String resName) {
    this.resName = resName;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }

  public String getChlname() {
    return chlname;
  }

  public void setChlname(String chlname) {
    this.chlname = chlname;
  }

  public String getChlId() {
    return chlId;
  }

  public void setChlId(String chlId) {
    this.chlId = chlId;
  }
  

  public String getUsrResName() {
    return usrResName;
  }

  public void setUsrResName(String usrResName) {
    this.usrResName = usrResName;
  }

  public String getUploadTime() {
    return uploadTime;
  }

  public void setUploadTime(String uploadTime) {
    this.uploadTime = uploadTime;
  }

  public String getFavorTime() {
    return favorTime;
  }

  public void setFavorTime(String favorTime) {
    this.favorTime = favorTime;
  }

}
