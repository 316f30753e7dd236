/*
 * Submits identity checks to the official service, polls pending ones, and reports online and
 * offline state, all through post and then deliver. init must succeed first, because every request
 * and every pending-mark access uses the static context and credentials it sets. post turns any
 * network or parse failure into code -1. deliver then updates the pending mark before handing the
 * Result to the callback.
 */
package cn.norrovia.idcheck;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.norrovia.idcheck.tools.IdCheckHttp;
import cn.norrovia.idcheck.tools.IdCheckShareInfo;
import cn.norrovia.idcheck.tools.IdCheckTool;

import com.eclipsesource.json.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 官方实名认证服务的客户端：以JSON经HTTP提交认证、查询认证结果、上报上下线，游戏凭证随每个请求提交。
 * 结果在主线程回调：1成功，0失败，2认证中；网络或应答出错为-1。
 * 回答2的身份证号记在设备上，直到之后的回答给出结果，期间应查询而不是重新提交。
 */
class ULOfficialAuthentication {
	private static final String BASE_URL = "https://auth.sdk.example/"; // 官方实名认证服务
	private static final String IN_AUTH = "ulOfficialAuthInAuth"; // 认证中的身份证号
	private static Context context;
	private static String gameCode;
	private static String secret;
	private static String extra;
	private static boolean isInit = false;

	static void init(Context context, String gameCode, String secret, String extra, ULIdCheckInitListener listener) {
		if (TextUtils.isEmpty(gameCode) || TextUtils.isEmpty(secret)) {
			if (listener != null) {
				listener.onFail("init:gameCode and secret cannot be empty");
			}
			return;
		}
		// Keeps the application context rather than the caller's activity, because these static
		// fields outlive any one screen.
		ULOfficialAuthentication.context = context.getApplicationContext();
		ULOfficialAuthentication.gameCode = gameCode;
		ULOfficialAuthentication.secret = secret;
		ULOfficialAuthentication.extra = extra;
		isInit = true;
		if (listener != null) {
			listener.onSuccess();
		}
	}

	static boolean isInit() {
		return isInit;
	}

	/**
	 * 提交实名认证
	 */
	static void check(String name, String identityNumber, CallBack callBack) {
		post("check", request().add("name", name).add("idNum", identityNumber), identityNumber, callBack);
	}

	/**
	 * 查询认证中的身份证号的结果
	 */
	static void query(String identityNumber, CallBack callBack) {
		post("query", request().add("idNum", identityNumber), identityNumber, callBack);
	}

	/**
	 * 上报已保存的实名用户上线（1）或下线（0）
	 */
	static void report(int type, CallBack callBack) {
		ULIdCheckManager.IdentityInfo info = ULIdCheckTool.loadIdentityInfo(context);
		// Without a stored identity the number is sent empty. Passing null as the number keeps
		// this reply from touching the pending mark.
		post("report", request().add("idNum", info == null ? "" : info.getIdentityNumber()).add("online", type), null, callBack);
	}

	/**
	 * @return 该身份证号是否在官方认证中、尚无结果
	 */
	static boolean isInAuth(String identityNumber) {
		return "1".equals(IdCheckShareInfo.getInstance().getString(context, IN_AUTH, identityNumber));
	}

	private static JsonObject request() {
		return new JsonObject().add("gameCode", gameCode).add("secret", secret).add("extra", extra);
	}

	private static void post(String path, JsonObject body, final String identityNumber, final CallBack callBack) {
		IdCheckHttp.doPostJson(BASE_URL + path, body.toString(), new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A failure with no message yields the text "null".
				deliver(new Result(-1, String.valueOf(e.getMessage())), identityNumber, callBack);
			}

			@Override
			public void onResponse(Call call, Response response) {
				Result result;
				try {
					JsonObject json = JsonObject.readFrom(response.body().string());
					// A missing or non-numeric code becomes -1, and a missing msg becomes an empty
					// string.
					result = new Result(IdCheckTool.GetJsonValInt(json, "code", -1), json.getString("msg", ""));
				} catch (Exception e) {
					result = new Result(-1, "bad response:" + e.getMessage());
				} finally {
					// Closes the response on every path, including a parse error.
					response.close();
				}
				deliver(result, identityNumber, callBack);
			}
		});
	}

	private static void deliver(final Result result, String identityNumber, final CallBack callBack) {
		int code = result.getCode();
		// Only an answer of 0, 1 or 2 for a known number changes the mark. Code 2 writes "1",
		// which isInAuth reads as pending. Code 0 or 1 writes an empty value, which isInAuth reads
		// as not pending. Code -1 leaves the mark as it was.
		if (identityNumber != null && code >= 0 && code <= 2) {
			IdCheckShareInfo.getInstance().putString(context, IN_AUTH, identityNumber, code == 2 ? "1" : "");
		}
		// OkHttp runs callbacks on its own threads, so the result is posted to the main looper
		// before the callback sees it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onResult(result);
			}
		});
	}

	interface CallBack {
		void onResult(Result result);
	}

	static class Result {
		private final int code;
		private final String msg;

		Result(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		int getCode() {
			return code;
		}

		String getMsg() {
			return msg;
		}

		@Override
		public String toString() {
			return new JsonObject().add("code", code).add("msg", msg).toString();
		}
	}
}
