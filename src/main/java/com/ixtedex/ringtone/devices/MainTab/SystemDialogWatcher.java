/*
 * Turns system broadcasts into callback calls: a close-system-dialogs broadcast whose reason is
 * the home key or recent apps, and screen off. The receiver only exists after setCallback, so
 * register and unregister do nothing before that.
 */
package com.ixtedex.ringtone.devices.MainTab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SystemDialogWatcher {

  public interface SystemDialogCallback {
    void onHomeKey();

    void onRecentApps();

    void onScreenOff();
  }
  private Context context;
  private IntentFilter filter;

  public SystemDialogWatcher(Context context) {
    this.context = context;

    filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_SCREEN_ON);
  }

  /**
   * Call setCallback first; each register should be paired with one unregister on the same
   * receiver.
   */
  public void register() {
    if ( receiver != null )
      context.registerReceiver(receiver, filter);
  }

  public void unregister() {
    if ( receiver != null )
      context.unregisterReceiver(receiver);
  }

  /**
   * Each call makes a new receiver, so unregister before calling it again while registered.
   */
  public void setCallback(SystemDialogCallback callback) {
    this.callback = callback;
    this.receiver = new SystemDialogReceiver();
  }

  private SystemDialogCallback callback;
  private SystemDialogReceiver receiver;

  class SystemDialogReceiver extends BroadcastReceiver {

    final String reasonKey = "reason";
    final String globalActionsReason = "globalactions";
    final String recentAppsReason = "recentapps";
    final String homeKeyReason = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Screen-on broadcasts pass the filter but are ignored here, as are any other reasons.
      if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        String reason = intent.getStringExtra(reasonKey);
        if ( reason != null && callback != null ) {
          if ( reason.equals(homeKeyReason) )
            callback.onHomeKey();
          else if ( reason.equals(recentAppsReason) ) {
            callback.onRecentApps();
          }
        }
      } else if (action.equals(Intent.ACTION_SCREEN_OFF) && callback != null){
        callback.onScreenOff();
      }
    }
  }

}
