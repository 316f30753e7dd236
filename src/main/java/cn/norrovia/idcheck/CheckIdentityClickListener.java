/*
 * Submit button handler: on each click it reads the current name and ID number from the inflated
 * dialog and hands them to ULIdCheckManager.checkIdentity, which decides between local acceptance
 * and the official service.
 */
package cn.norrovia.idcheck;

import android.app.Activity;
import android.view.View;

/**
 * 提交认证监听器
 */
class CheckIdentityClickListener implements View.OnClickListener {

  private final ULIdCheckManager manager;
  private final Activity activity;
  private final View dialogView;

  CheckIdentityClickListener(ULIdCheckManager manager, Activity activity, View dialogView) {
    this.manager = manager;
    this.activity = activity;
    this.dialogView = dialogView;
  }

  @Override
  public void onClick(View view) {
    // dialogView holds both fields; all validation is left to checkIdentity.
    String name = ULIdCheckTool.getEditName(activity, dialogView);
    String identityNumber = ULIdCheckTool.getEditIdentityNumber(activity, dialogView);
    // 提交用户输入的信息进行实名认证
    manager.checkIdentity(activity, name, identityNumber);
  }
}
