package cn.norrovia.idcheck;

import android.app.Activity;
import android.view.View;

/**
 * 提交认证监听器
 */
class CheckIdentityClickListener implements View.OnClickListener {

  private final ULIdCheckManager manager;
  private final Activity activity;
  private final View v;

  CheckIdentityClickListener(ULIdCheckManager manager, Activity activity, View v) {
    this.manager = manager;
    this.activity = activity;
    this.v = v;
  }

  @Override
  public void onClick(View view) {
    // v is the dialog view holding both fields; all validation is left to checkIdentity.
    String name = ULIdCheckTool.getEditName(activity, v);
    String identityNumber = ULIdCheckTool.getEditIdentityNumber(activity, v);
    // 提交用户输入的信息进行实名认证
    manager.checkIdentity(activity, name, identityNumber);
  }
}
