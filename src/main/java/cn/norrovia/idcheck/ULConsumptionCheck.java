/*
 * Enforces per-payment and per-month spending caps for minors and keeps each month's total on the
 * device. setConsumptionLimit supplies the identity that checkPayLimit reads before a payment.
 * onPaySuccess adds the paid amount afterwards. Both must see the same identity and month to share
 * one total.
 */
package cn.norrovia.idcheck;

import android.content.Context;
import android.text.TextUtils;

import cn.norrovia.idcheck.tools.IdCheckShareInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未成年人充值限制（金额单位：元）：未满8周岁不能充值；8至15周岁单次不超过50元、每月累计不超过200元；
 * 16至17周岁单次不超过100元、每月累计不超过400元。每月累计按实名信息与月份保存在设备上。
 */
class ULConsumptionCheck {
	private static final String CONSUMPTION = "ulConsumption"; // 每月累计的保存文件
	private static ULConsumptionCheck instance;
	private ULIdCheckManager.IdentityInfo identityInfo; // 未设置时不限制

	static ULConsumptionCheck getInstance() {
		if (instance == null) {
			instance = new ULConsumptionCheck();
		}
		return instance;
	}

	void setConsumptionLimit(ULIdCheckManager.IdentityInfo info) {
		this.identityInfo = info;
	}

	boolean checkPayLimit(int money) {
		if (identityInfo == null || identityInfo.getAge() >= 18) {
			return true;
		}
		if (identityInfo.getAge() < 8) {
			return false;
		}
		int singleLimit = identityInfo.getAge() < 16 ? 50 : 100;
		int monthLimit = identityInfo.getAge() < 16 ? 200 : 400;
		// Example: at age 12 with a month total of 180, money 30 passes 30 <= 50 but fails 210 >
		// 200, so the result is false.
		return money <= singleLimit && getMonthTotal() + money <= monthLimit;
	}

	void onPaySuccess(int money) {
		if (identityInfo == null) {
			return;
		}
		// Reads the current total and writes back total plus money. The key changes with the
		// month, so a new month starts from 0.
		IdCheckShareInfo.getInstance().putString(getContext(), CONSUMPTION, getMonthKey(),
				String.valueOf(getMonthTotal() + money));
	}

	private int getMonthTotal() {
		String total = IdCheckShareInfo.getInstance().getString(getContext(), CONSUMPTION, getMonthKey());
		return TextUtils.isEmpty(total) ? 0 : Integer.parseInt(total);
	}

	private String getMonthKey() {
		return identityInfo.getIdentityNumber() + "_" + new SimpleDateFormat("yyyyMM", Locale.CHINA).format(new Date());
	}

	private Context getContext() {
		return ULIdCheckManager.getInstance().getActivity();
	}
}
