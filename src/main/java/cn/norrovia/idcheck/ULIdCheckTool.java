/*
 * Collects the static helpers behind real-name checks: reading the dialog's input fields, storing
 * the verified identity, validating an 18-digit number, and deciding whether a time falls on a
 * holiday. The stored number and name live in the IDENTITY_INFO preference file, and an empty
 * stored number counts as no identity.
 */
package cn.norrovia.idcheck;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.norrovia.idcheck.tools.IdCheckResourceTool;
import cn.norrovia.idcheck.tools.IdCheckShareInfo;
import cn.norrovia.idcheck.widget.ULToast;

import com.zenbevio.ih.ExitHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 实名认证工具
 */
class ULIdCheckTool {
	private static final String IDENTITY_INFO = "identityInfo"; // 已实名信息的保存文件
	// GB 11643 校验码：前17位的加权和模11后对应的字符
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODES = "10X98765432";

	static void exitGame() {
		// Uses the activity held by ULIdCheckManager, so that activity must be set before an exit.
		ExitHelper.exit(ULIdCheckManager.getInstance().getActivity());
	}

	static String getEditName(Activity activity, View v) {
		return getEditText(activity, v, "ul_et_name");
	}

	static String getEditIdentityNumber(Activity activity, View v) {
		return getEditText(activity, v, "ul_et_identity_number");
	}

	private static String getEditText(Activity activity, View v, String idName) {
		// The id is looked up by resource name at run time, so v must be the view that contains
		// it.
		EditText editText = v.findViewById(IdCheckResourceTool.getId(activity, idName));
		return editText.getText().toString();
	}

	/**
	 * @return 保存的实名信息，没有时为null
	 */
	static ULIdCheckManager.IdentityInfo loadIdentityInfo(Context context) {
		String identityNumber = IdCheckShareInfo.getInstance().getString(context, IDENTITY_INFO, "identityNumber");
		if (TextUtils.isEmpty(identityNumber)) {
			return null;
		}
		String name = IdCheckShareInfo.getInstance().getString(context, IDENTITY_INFO, "name");
		// The name is read only when a number is stored, and the name may itself be empty.
		return new ULIdCheckManager.IdentityInfo(identityNumber, name);
	}

	static void saveIdentityInfo(Context context, ULIdCheckManager.IdentityInfo info) {
		IdCheckShareInfo.getInstance().putString(context, IDENTITY_INFO, "identityNumber", info.getIdentityNumber());
		IdCheckShareInfo.getInstance().putString(context, IDENTITY_INFO, "name", info.getName());
	}

	static void cleanIdentityInfo(Context context) {
		saveIdentityInfo(context, new ULIdCheckManager.IdentityInfo());
	}

	/**
	 * 检查输入是否为空、是否为15位身份证号，不通过时提示
	 */
	static boolean checkInputInfo(Activity activity, String name, String identityNumber) {
		// Checks run in order and only the first failure is shown, so two empty fields give the
		// combined message rather than two toasts.
		String error = null;
		if (TextUtils.isEmpty(name) && TextUtils.isEmpty(identityNumber)) {
			error = ULIdCheckManager.ID_NUMBER_AND_NAME_CANNOT_BE_EMPTY;
		} else if (TextUtils.isEmpty(name)) {
			error = ULIdCheckManager.NAME_CANNOT_BE_EMPTY;
		} else if (TextUtils.isEmpty(identityNumber)) {
			error = ULIdCheckManager.ID_NUMBER_CANNOT_EMPTY;
		} else if (identityNumber.length() == 15) {
			error = ULIdCheckManager.ID_NUMBER_CANNOT_BE_15_DIGIT;
		}
		if (error != null) {
			ULToast.showTop(activity, error, 0);
			return false;
		}
		return true;
	}

	/**
	 * 18位身份证号：前17位数字，出生日期有效且不晚于今天，末位为GB 11643校验码
	 */
	static boolean checkIdentityLegality(String identityNumber) {
		if (identityNumber == null || !identityNumber.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Non-lenient parsing rejects impossible dates such as a 13th month instead of rolling
		// them into the next year.
		format.setLenient(false);
		try {
			// Characters 7 to 14 hold the birth date as yyyyMMdd, and a birth date after now
			// fails.
			if (format.parse(identityNumber.substring(6, 14)).after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < WEIGHTS.length; i++) {
			sum += (identityNumber.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum modulo 11 indexes CHECK_CODES: remainder 0 expects '1' and remainder 2
		// expects 'X'. A lowercase x is accepted through toUpperCase.
		return Character.toUpperCase(identityNumber.charAt(17)) == CHECK_CODES.charAt(sum % 11);
	}

	/**
	 * @param dates 节假日，格式 yyyy-MM-dd
	 */
	static boolean isHoliday(String[] dates, long timeMillis) {
		// Formats the instant in the device's default time zone, so a holiday is matched on the
		// local calendar day.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeMillis));
		for (String date : dates) {
			if (today.equals(date)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param days 每周的休息日，1为周一……7为周日
	 */
	static boolean isWeekHoliday(int[] days, long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		// Calendar 的周日为1、周六为7，换算为周一1……周日7
		int day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		for (int d : days) {
			if (d == day) {
				return true;
			}
		}
		return false;
	}
}
