/*
 * Holds one MediaStore audio row as filled by MakeActivity.queryMediaItems, with a file path, text
 * metadata and four type flags. The flags keep the raw cursor ints, so the is* getters return an
 * int and callers test it against 0 rather than getting a boolean.
 */
package com.ixtedex.ringtone.devices.MainTab;

public class MediaItem {

  private String artist;
  private String album;
  private String title;
  /**
   * The row's _ID, used by deleteItem to remove the MediaStore entry.
   */
  private int mediaId;
  private int ringtone;
  private String path;
  private int alarm;
  private int notification;
  private int music;

  public String getTitle(){
    return title;
  }

  public void setMediaId(int mediaId){
    this.mediaId = mediaId;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getArtist() {
    return artist;
  }

  public void setRingtone(int ringtone) {
    this.ringtone = ringtone;
  }

  public void setArtist(String artist) {
    this.artist = artist;
  }

  public String getAlbum() {
    return album;
  }

  public void setAlarm(int alarm) {
    this.alarm = alarm;
  }

  public void setAlbum(String album){
    this.album = album;
  }

  public int getMediaId() {
    return mediaId;
  }

  public void setNotification(int notification) {
    this.notification = notification;
  }

  public void setPath(String path){
    this.path = path;
  }

  public int isRingtone(){
    return ringtone;
  }

  public void setMusic(int music){
    this.music = music;
  }

  public int isAlarm() {
    return alarm;
  }

  public int isNotification() {
    return notification;
  }

  public int isMusic() {
    return music;
  }

  public String getPath(){
    return path;
  }

}
