package cn.norrovia.idcheck;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.norrovia.idcheck.tools.IdCheckShareInfo;
import cn.norrovia.idcheck.widget.ULToast;

import java.util.regex.Pattern;

/**
 * 姓名输入监听器
 */
class NameInputWatcher implements TextWatcher {

	private final ULIdCheckManager manager;
	private final Activity activity;
	private final EditText etName;

	NameInputWatcher(ULIdCheckManager manager, Activity activity, EditText etName) {
		this.manager = manager;
		this.activity = activity;
		this.etName = etName;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text passes the check and is stored, so clearing the field also clears the saved
		// name.
		if (!TextUtils.isEmpty(s) && !Pattern.matches("^[\u4e00-\u9fa5]+$", s.toString())) {
			ULToast.showTop(activity, ULIdCheckManager.INPUT_CHINESE_CHARACTER, 0);
			String chineseOnly = s.toString().replaceAll("[^\u4e00-\u9fa5]+", "");
			// setText fires onTextChanged again with the cleaned text, which now matches, so that
			// second call stores it; typing "x" alone leaves "" and stores "". The cursor is then
			// put at the end of the cleaned text.
			etName.setText(chineseOnly);
			etName.setSelection(chineseOnly.length());
		} else {
			IdCheckShareInfo.getInstance().putString(activity, "identityInputHistory", "name",
					s.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
