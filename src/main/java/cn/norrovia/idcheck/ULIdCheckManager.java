/*
 * Singleton controller for real-name identification and the play-time rules applied to minors.
 * init validates the config, starts the official authentication module and loads localized
 * strings, then either applies a stored identity or shows the notice followed by the input dialog.
 * Submitted identities are accepted locally at level 2 or sent to the official service, then
 * passed to updateAntiAddiction, which for minors fetches a reference time and starts a one-second
 * main-thread tick that advances currentServerTimeMillis and enforces the allowed hour. Outcomes
 * reach registered ULIdCheckListener callbacks, and most public entry points do nothing until init
 * has succeeded.
 */
package cn.norrovia.idcheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.norrovia.idcheck.tools.IdCheckHttp;
import cn.norrovia.idcheck.tools.IdCheckLog;
import cn.norrovia.idcheck.tools.IdCheckResourceTool;
import cn.norrovia.idcheck.tools.IdCheckShareInfo;
import cn.norrovia.idcheck.tools.IdCheckTool;
import cn.norrovia.idcheck.widget.ULDialog;
import cn.norrovia.idcheck.widget.ULToast;

import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 防沉迷管理器
 */
public class ULIdCheckManager {
	// 配置
	private final static String TAG = ULIdCheckManager.class.getSimpleName();
	private final static String SDK_VERSION = "1.1.0";
	private static boolean debug = false;
	/**
	 * 10 * 60 * 1000 = 600000 ms; used by startQueryTimer when the config gives zero or a negative
	 * interval.
	 */
	private static final int QUERY_TIMER_LOOP_TIME = 10 * 60 * 1000; // 默认查询核验结果的间隔（毫秒）


	/**
	 * Created lazily on the first getInstance call and kept in a static field.
	 */
	private static ULIdCheckManager instance; // 实例
	private Activity mActivity;
	/**
	 * Package-visible so the click listeners can read the check level; assigned only in init after
	 * validation.
	 */
	ULIdCheckConfig idCheckConfig; // 配置
	/**
	 * Latest dialog built by showIdentityDialog, null until the first one is shown;
	 * package-visible so ConfirmIdentityClickListener can dismiss it.
	 */
	Dialog identityDialog;
	/**
	 * Created on the first timeRun; its pending ticks are cleared before each new tick is posted.
	 */
	private Handler timeRunHandler; // 时间轮询处理器
	/**
	 * Clock for the play-time rules: set from the time service or the device clock, then advanced
	 * 1000 ms per tick. Zero means not yet set, which keeps minors outside play time and gives no
	 * remaining minutes.
	 */
	private long currentServerTimeMillis; // 当前服务器时间
	/**
	 * Walked in registration order by every callIdentityCheckListener method.
	 */
	private List<ULIdCheckListener> checkListenerList = new ArrayList<>(); // 防沉迷信息回调管理列表
	/**
	 * Set by updateAntiAddiction; supplies the age for play-time limits and charge notices.
	 */
	private IdentityInfo identityInfo; // 实名后的用户信息
	/**
	 * Set from the time service's isHoliday field; keeps its previous value when the request fails
	 * or the response can't be parsed.
	 */
	private boolean isHolidayByServer = false;
	/**
	 * Set only after the authentication module reports itself initialized; nothing in this class
	 * clears it.
	 */
	private boolean isInit = false;

	public static ULIdCheckManager getInstance() {
		if (instance == null) {
			instance = new ULIdCheckManager();
		}
		return instance;
	}

	/**
	 * 初始化身份判断
	 */
	public void init(Activity activity, ULIdCheckConfig config, final ULIdCheckInitListener listener) {
		// A repeat call is reported as a failure rather than reconfiguring.
		if (isInit) {
			IdCheckLog.i(TAG, "init:already init");
			if (listener != null) {
				listener.onFail("init:already init");
			}
			return;
		}
		// Level 0 switches the check off; it reads config only when non-null, so it can run before
		// the null checks.
		if (config != null && config.getIdentityCheckLevel() == 0) {
			IdCheckLog.e(TAG, "init:id check is closed");
			if (listener != null) {
				listener.onFail("id check is closed");
			}
			return;
		}
		if (activity == null) {
			IdCheckLog.e(TAG, "init:Activity cannot be null");
			if (listener != null) {
				listener.onFail("init:Activity cannot be null");
			}
			return;
		}
		if (config == null) {
			IdCheckLog.e(TAG, "init:ULIdCheckConfig cannot be null");
			if (listener != null) {
				listener.onFail("init:ULIdCheckConfig cannot be null");
			}
			return;
		}
		if (config.getOfficialAuthenticationConfig() == null) {
			IdCheckLog.e(TAG, "init:OfficialAuthenticationConfig cannot be null");
			if (listener != null) {
				listener.onFail("init:OfficialAuthenticationConfig cannot be null");
			}
			return;
		}
		// Any level outside 0..3 is coerced to 3, so a configured 7 behaves like 3.
		if (config.getIdentityCheckLevel() != 0 &&
				config.getIdentityCheckLevel() != 1 &&
				config.getIdentityCheckLevel() != 2 &&
				config.getIdentityCheckLevel() != 3) {
			config.setIdentityCheckLevel(3);
		}
		// State is stored before the authentication module starts, so if that module fails,
		// mActivity and idCheckConfig stay set while isInit stays false.
		this.mActivity = activity;
		idCheckConfig = config;
		ULIdCheckConfig.OfficialAuthenticationConfig authenticationConfig = config.getOfficialAuthenticationConfig();
		ULOfficialAuthentication.init(activity, authenticationConfig.getGameCode(),
				authenticationConfig.getSecret(), authenticationConfig.getExtra(), listener);
		// The listener was handed to ULOfficialAuthentication.init, so this early return sends
		// nothing to it here.
		if (!ULOfficialAuthentication.isInit()) {
			return;
		}
		isInit = true;

		// Only these five strings are replaced from resources; the other messages keep their
		// declared defaults.
		COMMON_DIALOG_TITLE = activity.getString(IdCheckResourceTool.getStringId(activity, "ul_common_dialog_title"));
		NETWORK_NOT_AVAILABLE = activity.getString(IdCheckResourceTool.getStringId(activity, "ul_network_not_available"));
		IDENTITY_NOTICE_TITLE = activity.getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_notice_title"));
		BUTTON_EXIT = activity.getString(IdCheckResourceTool.getStringId(activity, "ul_btn_exit"));
		BUTTON_CONFIRM = activity.getString(IdCheckResourceTool.getStringId(activity, "ul_btn_confirm"));

		// 是否已实名（防沉迷生效）
		if (isCheckIdentity(mActivity)) {
			// 已实名，
			IdentityInfo info = ULIdCheckTool.loadIdentityInfo(activity);
			IdCheckLog.i(TAG, "已实名:\n" + info.toString());
			// 回调实名信息，使用onSuccess（）
			callIdentityCheckListenerSuccess(info);
			// An adult identity only replaces identityInfo; a minor starts the time request,
			// notices and tick loop.
			updateAntiAddiction(activity, info);
			// Sends report code 1 here; onGameOffline sends code 0.
			ULOfficialAuthentication.report(1, new ULOfficialAuthentication.CallBack() {
				@Override
				public void onResult(ULOfficialAuthentication.Result result) {
					IdCheckLog.i(TAG, "数据上报结果:" + result);
				}
			});
		} else {
			// Dismissing the notice opens the input dialog, so the two never show together.
			IdCheckLog.e(TAG, "未实名");
			// 未实名
			showAntiAddictionNotice(mActivity, true);
		}
	}

	private void showAntiAddictionNotice(Activity activity, final boolean followedByIdentityDialog) {
		if (!isInit) {
			IdCheckLog.e(TAG, "call init() first");
			return;
		}
		ULDialog.showMessage(activity, activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_notice_title")),
				activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_notice")), new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The dialog is chained to the dismissal so it appears only after the
						// notice closes.
						if (followedByIdentityDialog) {
							showIdentityDialog(activity);
						}
					}
				});
	}

	/**
	 * Builds a new dialog on every call; it is not cancelable, so it closes only through its
	 * buttons or dismissIdentityDialog.
	 */
	public void showIdentityDialog(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(IdCheckResourceTool.getLayoutId(activity, "ul_identity_dialog"), null);
		EditText etName = view.findViewById(IdCheckResourceTool.getId(activity, "ul_et_name"));
		EditText etIdentityNumber = view.findViewById(IdCheckResourceTool.getId(activity, "ul_et_identity_number"));
		// 填入上次输入的内容
		etName.setText(IdCheckShareInfo.getInstance().getString(activity, "identityInputHistory", "name"));
		etIdentityNumber.setText(IdCheckShareInfo.getInstance().getString(activity, "identityInputHistory", "identityNumber"));
		// Stored text is restored before the watchers are attached, so restoring neither re-saves
		// nor triggers the name filter.
		etName.addTextChangedListener(new NameInputWatcher(this, activity, etName));
		etIdentityNumber.addTextChangedListener(new IdNumberInputWatcher(this, activity));
		View btnSubmit = view.findViewById(IdCheckResourceTool.getId(activity, "ul_btn_submit"));
		View btnCancel = view.findViewById(IdCheckResourceTool.getId(activity, "ul_btn_cancel"));
		View btnConfirm = view.findViewById(IdCheckResourceTool.getId(activity, "ul_btn_confirm"));
		btnSubmit.setOnClickListener(new CheckIdentityClickListener(this, activity, view));
		btnCancel.setOnClickListener(new CancelIdentityClickListener(this));
		btnConfirm.setOnClickListener(new ConfirmIdentityClickListener(this, activity));
		// 已实名时只显示确认，未实名时显示提交与取消
		boolean checked = isCheckIdentity(activity);
		btnSubmit.setVisibility(checked ? View.GONE : View.VISIBLE);
		btnCancel.setVisibility(checked ? View.GONE : View.VISIBLE);
		btnConfirm.setVisibility(checked ? View.VISIBLE : View.GONE);
		identityDialog = new AlertDialog.Builder(activity)
				.setTitle(IdCheckResourceTool.getStringId(activity, "ul_identity_dialog_title"))
				.setView(view)
				.setCancelable(false)
				.create();
		identityDialog.show();
	}


	/**
	 * 提交实名认证,使用原生ui的实名认证提交回调，使用提供给用户的ULIdCheckListener
	 *
	 * @param activity
	 * @param name     姓名
	 * @param identityNumber     身份证号码
	 */
	public void checkIdentity(final Activity activity, final String name, final String identityNumber) {
		if (!isInit) {
			IdCheckLog.e(TAG, "call init() first");
			return;
		}
		if (!ULIdCheckTool.checkInputInfo(activity, name, identityNumber)) {
			return;
		}
		// 验证身份证格式
		if (!ULIdCheckTool.checkIdentityLegality(identityNumber)) {
			ULToast.showTop(activity, ID_NUMBER_FORMAT_ERROR, 0);
			return;
		}
		// Resubmitting exactly the stored name and number skips the network and reapplies the
		// stored identity.
		IdentityInfo info = ULIdCheckTool.loadIdentityInfo(activity);
		if (info != null && identityNumber.equals(info.getIdentityNumber()) && name.equals(info.getName())) {
			// 已实名
			ULToast.showTop(activity, ALREADY_CHECK_REAL_NAME, 0);
			if (identityDialog != null) {
				identityDialog.dismiss();
			}
			updateAntiAddiction(activity, info);
			return;
		}
		// 验证网络连接
		if (!IdCheckTool.isNetworkAvailable(activity)) {
			ULToast.showTop(activity, NETWORK_NOT_AVAILABLE, 0);
			IdCheckLog.e(TAG, NETWORK_NOT_AVAILABLE);
			return;
		}
		// 判断实名信息的方式，方式一：仅校验身份证号码，通过则当作实名。方式二：查询或验证身份证号
		if (idCheckConfig.getIdentityCheckLevel() == 2) {
			// 方式一：仅校验身份证号码，通过则当作实名
			IdCheckLog.i(TAG, "仅身份证号码校验格式");
			// Level 2 accepts any number that passes the format check; the age comes from parseAge
			// and nothing is sent to the official service.
			dismissIdentityDialog();
			IdentityInfo identityInfo = new IdentityInfo(identityNumber, name);
			ULIdCheckTool.saveIdentityInfo(mActivity, identityInfo);
			updateAntiAddiction(activity, identityInfo);
			ULToast.showTop(activity, ID_CHECK_SUCCESS, 0);
			callIdentityCheckListenerSuccess(identityInfo);
			return;
		}
		// 方式二，查询或验证身份证号
		IdCheckLog.i(TAG, "使用政府官方实名认证");
		// 政府官方实名认证
		ULOfficialAuthentication.CallBack callBack = new ULOfficialAuthentication.CallBack() {
			@Override
			public void onResult(ULOfficialAuthentication.Result result) {
				IdCheckLog.i(TAG, "onResult:" + result.toString());
				int code = result.getCode();
				switch (code) {
					case 1: {
						// 本次验证成功
						IdentityInfo identityInfo = new IdentityInfo(identityNumber, name);
						ULIdCheckTool.saveIdentityInfo(activity, identityInfo);
						updateAntiAddiction(activity, identityInfo);
						dismissIdentityDialog();
						ULToast.showTop(activity, result.getMsg(), 0);
						callIdentityCheckListenerSuccess(identityInfo);
						break;
					}
					case 0: {
						// 验证失败
						callIdentityCheckListenerFailed(result.toString());
						ULToast.showTop(activity, result.getMsg(), 0);
						break;
					}
					case 2: {
						// 核验中
						if (getIdCheckConfig().isPassInAuthOnTemp()) {
							// 核验中，临时通过
							dismissIdentityDialog();
							ULToast.showTop(activity, IDENTITY_IN_AUTH_BUT_PASS_BY_LOCAL, 1);
							// The temporary identity is applied but not saved, so it is gone after
							// a restart unless a later query returns code 1.
							IdentityInfo identityInfo = new IdentityInfo(identityNumber, name);
							updateAntiAddiction(activity, identityInfo);
							// Each code 2 answer schedules another query, so with the default
							// interval a pending user is re-queried every 600000 ms until the
							// service returns another code.
							startQueryTimer(identityNumber, this);
							callIdentityCheckListenerSuccess(identityInfo);
						} else {
							// 核验中，临时不通过
							ULToast.showTop(activity, result.getMsg(), 1);
							callIdentityCheckListenerFailed(result.toString());
						}
						break;
					}
				}
			}
		};
		// A number the authentication module already tracks as in progress is queried instead of
		// submitted again.
		if (ULOfficialAuthentication.isInAuth(identityNumber)) {
			ULOfficialAuthentication.query(identityNumber, callBack);
		} else {
			ULOfficialAuthentication.check(name, identityNumber, callBack);
		}
	}

	/**
	 * Posts one delayed query on a new main-looper handler; repetition comes only from code 2
	 * answers re-entering this method.
	 */
	private void startQueryTimer(final String idNumber, final ULOfficialAuthentication.CallBack callBack) {
		IdCheckLog.e(TAG, "startQueryTimer");
		int loopTime = getIdCheckConfig().getQueryTimerLoopTime() <= 0 ? QUERY_TIMER_LOOP_TIME : getIdCheckConfig().getQueryTimerLoopTime();
		Handler queryTimerHandler = new Handler(Looper.getMainLooper());
		queryTimerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ULOfficialAuthentication.query(idNumber, callBack);
			}
		}, loopTime);
	}

	/**
	 * Used when a minor's identity is applied outside play time; showPlayTimeEndNotice below does
	 * the same when time runs out during the tick loop. Both notify onAntiExit and exit on
	 * dismissal.
	 */
	private void showForbiddenTimeNotice(Activity activity) {
		String message = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_forbidden_time_notice"));
		ULDialog.showMessage(activity, IDENTITY_NOTICE_TITLE, message, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				callIdentityCheckListenerAntiExit();
				ULIdCheckTool.exitGame();
			}
		});
	}

	private void showPlayTimeEndNotice(Activity activity) {
		String message = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_play_time_end_notice"));
		ULDialog.showMessage(activity, IDENTITY_NOTICE_TITLE, message, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				callIdentityCheckListenerAntiExit();
				ULIdCheckTool.exitGame();
			}
		});
	}

	/**
	 * Fetches the reference time, falling back to the device clock on network failure, a bad
	 * status or a parse error; both callbacks end in showUnderAgeAntiAddictionNotice.
	 */
	private void initGameTime(final Activity activity) {
		String url = "https://time.sdk.example/returntime"; // 获取服务器时间
		IdCheckHttp.doGet(url, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				IdCheckLog.e(TAG, "onFailure:" + e.getMessage());
				currentServerTimeMillis = System.currentTimeMillis();
				showUnderAgeAntiAddictionNotice(activity);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A non-success response is treated like a network failure: the device clock is used.
				if (response != null && response.isSuccessful()) {
					try {
						String data = response.body().string();
						IdCheckLog.i(TAG, "onResponse:" + data);
						JsonObject json = JsonObject.readFrom(data);
						// A missing date gives 0, which is not 10 digits and stays 0, so minors
						// are kept outside play time.
						currentServerTimeMillis = IdCheckTool.GetJsonValLong(json, "date", 0L);
						// A 10-digit value is taken as seconds: 1234567890 becomes 1234567890000
						// ms, while a 13-digit value is kept.
						if (String.valueOf(currentServerTimeMillis).length() == 10) {
							// 时间戳是秒级
							currentServerTimeMillis = currentServerTimeMillis * 1000;
						}
						IdCheckLog.i(TAG, "currentMillis:" + currentServerTimeMillis);
						// A missing isHoliday field defaults to 1, so the day counts as a holiday
						// unless the server sends another value.
						int isHoliday = IdCheckTool.GetJsonValInt(json, "isHoliday", 1);
						IdCheckLog.i(TAG, "isHoliday:" + isHoliday);
						setHolidayByServer(isHoliday == 1);
					} catch (Exception e) {
						e.printStackTrace();
						currentServerTimeMillis = System.currentTimeMillis();
					}
				} else {
					if (response != null) {
						response.close();
					}
					currentServerTimeMillis = System.currentTimeMillis();
				}
				showUnderAgeAntiAddictionNotice(activity);
			}
		});
	}

	/**
	 * One tick of the play-time loop: check the hour, maybe warn, then after 1000 ms advance the
	 * clock by one second and call back in. The loop ends only when isOnPlayTime turns false.
	 */
	private void timeRun(final Activity activity) {
		if (timeRunHandler == null) {
			timeRunHandler = new Handler(Looper.getMainLooper());
		}
		timeRunHandler.removeCallbacksAndMessages(null); // 只保留一个计时循环
		int remainTime = getRemainTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentServerTimeMillis);
		int second = calendar.get(Calendar.SECOND); // 秒
		if (!isOnPlayTime()) {
			showPlayTimeEndNotice(activity);
			return;
		}
		// Warns at exactly 5, 2 and 1 minutes left, only on the tick whose second is 0, so each
		// warning shows once; at 20:55:00 getRemainTime gives 60 - 55 = 5.
		if ((remainTime == 5 || remainTime == 2 || remainTime == 1) && second == 0) {
			String message = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_remain_game_time_notice"));
			message = String.format(message, remainTime);
			ULDialog.showMessage(activity, IDENTITY_NOTICE_TITLE, message);
		}
		timeRunHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentServerTimeMillis += 1000; // 增加一秒
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(currentServerTimeMillis);
				// Logs once every 10 simulated seconds.
				if (currentServerTimeMillis / 1000 % 10 == 0) {
					IdCheckLog.i(TAG, "当前时间:" + currentServerTimeMillis);
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					IdCheckLog.i(TAG, "当前时间format:" + format.format(calendar.getTime()));
				}
				timeRun(activity);
			}
		}, 1000L);
	}

	/**
	 * Counts as identified only when stored info has a non-empty name and a number passing
	 * checkIdentityLegality. Any other stored data is wiped, though nothing is wiped before init.
	 */
	public boolean isCheckIdentity(Context context) {
		if (!isInit) {
			IdCheckLog.e(TAG, "call init() first");
			return false;
		}
		IdentityInfo info = ULIdCheckTool.loadIdentityInfo(context);
		if (info != null) {
			String identityNumber = info.getIdentityNumber();
			String name = info.getName();
			if (name != null && !"".equals(name) && ULIdCheckTool.checkIdentityLegality(identityNumber)) {
				// 已认证
				return true;
			}
		}
		ULIdCheckTool.cleanIdentityInfo(context); // 清除错误的信息
		return false;
	}

	/**
	 * 更新防沉迷状态
	 */
	final void updateAntiAddiction(Activity activity, IdentityInfo info) {
		this.identityInfo = info;
		// Only type 1 (age 0 to 17) starts the timed rules; calling again for a minor starts
		// another time request, and the resulting timeRun drops the earlier tick first.
		if (info.getIdentityType() == 1) { // 未成年
			initGameTime(activity);
		}
	}

	/**
	 * Sets the charge limits, then either ends the session outside play time or shows the
	 * remaining minutes with an age-band charge notice and starts the tick loop.
	 */
	private void showUnderAgeAntiAddictionNotice(Activity activity) {
		// 设置实名消费限制
		ULConsumptionCheck.getInstance().setConsumptionLimit(identityInfo);
		if (!isOnPlayTime()) {
			showForbiddenTimeNotice(activity);
			return;
		}
		String message = activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_remain_game_time_notice"));
		message = String.format(message, getRemainTime());
		// Age bands are under 8, 8 to 15 and 16 to 17; age 12, for example, picks the 8-to-15
		// notice, and 18 or more adds an empty second part.
		message = String.format("%s\n\n%s", message, (identityInfo.getAge() < 8) ? activity.getResources().
				getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_below_8_years_old_charge_notice")) :
				(identityInfo.getAge() >= 8 && identityInfo.getAge() < 16) ?
						activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_8_to_15_years_old_charge_notice")) :
						(identityInfo.getAge() >= 16 && identityInfo.getAge() < 18) ?
								activity.getResources().getString(IdCheckResourceTool.getStringId(activity, "ul_identity_check_anti_addiction_16_to_17_years_old_charge_notice")) : ""
		);
		ULDialog.showMessage(activity, IDENTITY_NOTICE_TITLE, message, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		timeRun(activity);
	}

	/**
	 * @return 是否在游戏时间
	 */
	protected boolean isOnPlayTime() {
		// 防沉迷游戏时间限制,只对未成年才生效
		if (identityInfo == null || identityInfo.getAge() >= 18) {
			return true;
		}
		// Zero means no reference time has been set yet, so minors are kept out until it is.
		if (currentServerTimeMillis == 0) {
			return false;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentServerTimeMillis);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// 对节假日，才生效游戏时间
		boolean isHoliday = isHolidayByServer() || ULIdCheckTool.isHoliday(idCheckConfig.getHolidays(), currentServerTimeMillis) ||
				ULIdCheckTool.isWeekHoliday(idCheckConfig.getWeekHolidays(), currentServerTimeMillis);
		// Minors may play only during hour 20 (20:00 to 20:59) of a day counted as a holiday by
		// the server flag, a configured date or a configured weekday; on such a day 19:59 gives
		// false and 20:30 gives true.
		return isHoliday && hour == 20;
	}

	/**
	 * @return 剩余游戏时间
	 */
	protected int getRemainTime() {
		if (currentServerTimeMillis == 0) {
			return 0;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentServerTimeMillis);
		// Minutes left in hour 20, counted from the start of the current minute: 20:45:30 gives
		// 15. Holidays are not checked here.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		if (hour == 20) { // 20时-21时为剩余游戏时间
			return 60 - minute;
		}
		return 0;
	}

	/**
	 * @return 是否节假日
	 */
	protected boolean isHoliday() {
		// Checks only configured dates, not the server flag or weekdays, and reads through the
		// singleton.
		return ULIdCheckTool.isHoliday(
				ULIdCheckManager.getInstance().getIdCheckConfig().getHolidays(),
				ULIdCheckManager.getInstance().getCurrentServerTimeMillis());
	}

	/**
	 * 成功支付
	 *
	 * @param money 支付金额
	 */
	public void onPaySuccess(int money) {
		if (!isInit) {
			IdCheckLog.e(TAG, "call init() first");
			return;
		}
		// Within this class, limits are set on ULConsumptionCheck only in
		// showUnderAgeAntiAddictionNotice.
		ULConsumptionCheck.getInstance().onPaySuccess(money);
	}

	/**
	 * 验证未成年实名制消费限制
	 *
	 * @param money 支付金额
	 * @return 检验结果
	 */
	public boolean checkPayLimit(int money) {
		if (!isInit) {
			IdCheckLog.e(TAG, "call init() first");
			return false;
		}
		return ULConsumptionCheck.getInstance().checkPayLimit(money);
	}

	/**
	 * 离线接口调用，上报下线
	 */
	public void onGameOffline() {
		if (!isInit) {
			IdCheckLog.e(TAG, "call init() first");
			return;
		}
		ULOfficialAuthentication.report(0, new ULOfficialAuthentication.CallBack() {
			@Override
			public void onResult(ULOfficialAuthentication.Result result) {
				IdCheckLog.i(TAG, "数据上报结果:" + result);
			}
		});
	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * 注册实名回调接口
	 *
	 * @param listener 要注册的实名回调接口
	 */
	public void registerIdentityCheckListener(ULIdCheckListener listener) {
		// Null is ignored; the same listener can be added twice and then receives each event
		// twice.
		if (listener != null) {
			checkListenerList.add(listener);
		}
	}

	/**
	 * 在管理器中删除实名回调接口
	 *
	 * @param listener 要删除的实名回调接口
	 */
	public void unregisterIdentityCheckListener(ULIdCheckListener listener) {
		// Removes the first occurrence only, so a listener added twice needs two calls.
		if (checkListenerList.contains(listener)) {
			checkListenerList.remove(listener);
		}
	}

	private void callIdentityCheckListenerSuccess(IdentityInfo idinfo) {
		for (ULIdCheckListener listener : checkListenerList) {
			// Listeners receive only the age from parseAge, not the name or number.
			listener.onSuccess(idinfo.getAge());
		}
	}

	/**
	 * Package-visible for the cancel and confirm button listeners.
	 */
	final void callIdentityCheckListenerCancel(boolean isForced) {
		for (ULIdCheckListener listener : checkListenerList) {
			listener.onCancel(isForced);
		}
	}

	private void callIdentityCheckListenerFailed(String responseStr) {
		for (ULIdCheckListener listener : checkListenerList) {
			listener.onFailed(responseStr);
		}
	}

	private void callIdentityCheckListenerAntiExit() {
		for (ULIdCheckListener listener : checkListenerList) {
			listener.onAntiExit();
		}
	}

	public void dismissIdentityDialog() {
		// Does nothing before the first showIdentityDialog.
		if (null != identityDialog) {
			identityDialog.dismiss();
		}
	}

	protected void setHolidayByServer(boolean holidayByServer) {
		isHolidayByServer = holidayByServer;
	}

	protected boolean isHolidayByServer() {
		return isHolidayByServer;
	}

	public ULIdCheckConfig getIdCheckConfig() {
		return idCheckConfig;
	}

	protected long getCurrentServerTimeMillis() {
		return currentServerTimeMillis;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		ULIdCheckManager.debug = debug;
	}

	public static String getSdkVersion() {
		return SDK_VERSION;
	}

	/**
	 * onSuccess follows verification, level-2 acceptance or a temporary pass; onCancel comes from
	 * the cancel and confirm buttons; onFailed from code 0, or code 2 without a temporary pass;
	 * onAntiExit just before a forced exit.
	 */
	public interface ULIdCheckListener {
		// 认证成功，age为年龄（整数）
		void onSuccess(int age);

		// 取消认证，isForced为是否强制
		void onCancel(boolean isForced);

		// 认证失败，responseStr为失败的返回字段
		void onFailed(String responseStr);

		// 防沉迷下线
		void onAntiExit();
	}

	/**
	 * 实名信息
	 */
	public static class IdentityInfo {
		// 实名信息
		private String identityNumber = "";           // 身份证号码
		private String name = "";                     // 姓名
		private int age = -1;                        // 根据身份证号计算年龄，-1为出错/未实名

		/**
		 * Leaves the empty number and name and age -1, which is identity type 0.
		 */
		public IdentityInfo() {

		}

		public IdentityInfo(String identityNumber, String name) {
			this.identityNumber = identityNumber;
			this.name = name;
			age = parseAge(identityNumber);
		}

		/**
		 * @return 身份类型：0未实名，1未成年，2已成年
		 */
		public int getIdentityType() {
			// Boundaries: age 17 gives type 1, age 18 gives type 2.
			if (age < 0) {
				return 0;
			} else if (age < 18) {
				return 1;
			} else {
				return 2;
			}
		}

		public String getName() {
			return name;
		}

		public String getIdentityNumber() {
			return identityNumber;
		}

		/**
		 * 通过身份证号获取年龄
		 *
		 * @param identityNumber 身份证号码
		 * @return 年龄
		 */
		public static int parseAge(String identityNumber) {
			if (identityNumber == null || "".equals(identityNumber)) {
				return -1;
			}
			// Reads birth year from positions 6-9, month from 10-11 and day from 12-13; input
			// shorter than 14 characters throws from substring, and non-digits there throw from
			// parseInt.
			int birthyear = Integer.parseInt(identityNumber.substring(6, 10));
			int birthmonth = Integer.parseInt(identityNumber.substring(10, 12));
			int birthdate = Integer.parseInt(identityNumber.substring(12, 14));
			Calendar cal = Calendar.getInstance();
			int yearNow = cal.get(Calendar.YEAR); // 当前年份
			int monthNow = cal.get(Calendar.MONTH); // 当前月份
			int dayNow = cal.get(Calendar.DATE); // 当前日期
			cal.set(birthyear, birthmonth, birthdate);

			Calendar c = Calendar.getInstance();
			if (c.before(cal)) { // 出生日期晚于当前日期
				return 0;
			}

			// Only whole years are returned; months and days exist for borrowing. Birth year Y,
			// month 5, day 20, checked in year Y+10 on month 3 (MONTH 2), day 10: monthMinus 2+1-5
			// = -2, dayMinus -10 borrows to make monthMinus -3, which borrows a year, so the age
			// is 9.
			int yearMinus = yearNow - birthyear; // 计算整岁数
			int monthMinus = monthNow + 1 - birthmonth;// 计算月数
			int dayMinus = dayNow - birthdate;// 计算日数
			int age = yearMinus;// 先大致赋值

			if (dayMinus < 0) {// 日数为负数时，从月数中借一月
				monthMinus--;// 月数-1
				c.add(Calendar.MONTH, -1);// 上一个月
				int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);// 获得上月天数
				dayMinus += days;// 日数 + 上月天数
			}
			if (monthMinus < 0) {// 月数为负数，从年数中借一年
				monthMinus += 12;// 月数 + 12
				yearMinus--;// 年数 -1
				age = yearMinus;// 重新赋值
			}
			return age;
		}

		/**
		 * @return 年龄
		 */
		public int getAge() {
			return age;
		}

		@Override
		public String toString() {
			return "identityNumber=" + getIdentityNumber() + ";name=" + getName() + ";age=" + getAge()
					+ ";identityType=" + getIdentityType() + ".";
		}
	}

	// 以下变量是提供给原生ui一些基础变量，方便切换语言使用，可在初始化前改变
	protected static String COMMON_DIALOG_TITLE = "提示";

	/**
	 * init overwrites this, the next three and COMMON_DIALOG_TITLE from resources, so values
	 * assigned to these five before init are lost; the messages below are never reloaded.
	 */
	protected static String NETWORK_NOT_AVAILABLE = "网络无连接，请检查网络设置";
	protected static String IDENTITY_NOTICE_TITLE = "防沉迷提示";
	protected static String BUTTON_EXIT = "退出";
	protected static String BUTTON_CONFIRM = "确认";
	// 实名信息
	protected static String ALREADY_CHECK_REAL_NAME = "您已实名";
	protected static String ID_NUMBER_CANNOT_BE_15_DIGIT = "不支持15位身份证号";
	protected static String INPUT_CHINESE_CHARACTER = "请输入中文字符";
	protected static String ID_NUMBER_AND_NAME_CANNOT_BE_EMPTY = "姓名与身份证号不能为空";
	protected static String ID_NUMBER_FORMAT_ERROR = "身份证号码格式错误";
	protected static String NAME_CANNOT_BE_EMPTY = "姓名不能为空";
	protected static String ID_NUMBER_CANNOT_EMPTY = "身份证号不能为空";
	protected static String ID_INFO_VALIDATE_ERROR = "身份信息验证出错";
	protected static String NAME_DO_NOT_MATCH_ID_NUMBER = "姓名与身份证号不匹配";
	protected static String ID_CHECK_SUCCESS = "实名认证成功";
	protected static String IDENTITY_IN_AUTH_BUT_PASS_BY_LOCAL = "您的身份信息成功通过初步校验，但仍处于认证状态中，后续将对您的身份信息重新进行认证";
}
