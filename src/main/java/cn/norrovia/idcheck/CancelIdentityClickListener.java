/*
 * Handles the identity dialog's cancel button. It closes the dialog first, then tells registered
 * listeners whether the cancel was forced.
 */
package cn.norrovia.idcheck;

import android.view.View;

/**
 * 取消认证监听器
 */
class CancelIdentityClickListener implements View.OnClickListener {

  private final ULIdCheckManager manager;

  CancelIdentityClickListener(ULIdCheckManager manager) {
    this.manager = manager;
  }

  @Override
  public void onClick(View v) {
    manager.dismissIdentityDialog();
    // Levels 2 and 3 count as forced, so the game exits after listeners hear the cancel.
    if (manager.idCheckConfig.getIdentityCheckLevel() > 1) {
      manager.callIdentityCheckListenerCancel(true); // 要求实名
      ULIdCheckTool.exitGame();
    } else {
      // 不要求实名
      manager.callIdentityCheckListenerCancel(false);
    }
  }
}
