/*
 * Writes the ID-number field to shared storage under group identityInputHistory, key
 * identityNumber, on every text change, so showIdentityDialog can refill the field with the last
 * typed value.
 */
package cn.norrovia.idcheck;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

import cn.norrovia.idcheck.tools.IdCheckShareInfo;

/**
 * 证件号码输入监听器
 */
class IdNumberInputWatcher implements TextWatcher {

  private final ULIdCheckManager manager;
  private final Activity activity;

  IdNumberInputWatcher(ULIdCheckManager manager, Activity activity) {
    this.manager = manager;
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    IdCheckShareInfo.getInstance().putString(activity, "identityInputHistory", "identityNumber", s.toString());
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
