package cn.norrovia.idcheck;

import android.app.Activity;
import android.view.View;

/**
 * 确认已实名监听器
 */
class ConfirmIdentityClickListener implements View.OnClickListener {

  private final ULIdCheckManager manager;
  private final Activity activity;

  ConfirmIdentityClickListener(ULIdCheckManager manager, Activity activity) {
    this.manager = manager;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    manager.callIdentityCheckListenerCancel(false); // 不强制
    // Assumes the dialog exists and identity info is stored; updateAntiAddiction reads the loaded
    // info's type.
    manager.identityDialog.dismiss();
    final ULIdCheckManager.IdentityInfo info = ULIdCheckTool.loadIdentityInfo(activity);
    manager.updateAntiAddiction(activity, info);
  }
}
