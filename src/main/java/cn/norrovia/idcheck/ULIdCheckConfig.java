/*
 * Carries the anti-addiction settings as plain fields with getters and setters, and nothing here
 * validates them. The defaults are level 3, temporary pass on, no official credentials, a query
 * interval of 0 and empty holiday arrays. With empty arrays, holiday checks that loop over them
 * find nothing.
 */
package cn.norrovia.idcheck;

/**
 * 防沉迷配置
 */
public class ULIdCheckConfig {
	// 实名等级：0关闭，1可取消，2仅本地校验身份证号（取消即退出），3官方实名认证（取消即退出）
	private int identityCheckLevel = 3;
	/**
	 * Null until set; holds the official-service credentials.
	 */
	private OfficialAuthenticationConfig officialAuthenticationConfig;
	// 官方认证中（结果2）时是否临时通过
	private boolean passInAuthOnTemp = true;
	// 重新查询认证结果的间隔（毫秒），不大于0时使用默认间隔
	private int queryTimerLoopTime;
	// 节假日日期，格式 yyyy-MM-dd
	private String[] holidays = new String[0];
	// 每周的休息日，1为周一……7为周日
	private int[] weekHolidays = new int[0];

	public int getIdentityCheckLevel() {
		return identityCheckLevel;
	}

	public void setIdentityCheckLevel(int identityCheckLevel) {
		this.identityCheckLevel = identityCheckLevel;
	}

	public OfficialAuthenticationConfig getOfficialAuthenticationConfig() {
		return officialAuthenticationConfig;
	}

	public void setOfficialAuthenticationConfig(OfficialAuthenticationConfig officialAuthenticationConfig) {
		this.officialAuthenticationConfig = officialAuthenticationConfig;
	}

	public boolean isPassInAuthOnTemp() {
		return passInAuthOnTemp;
	}

	public void setPassInAuthOnTemp(boolean passInAuthOnTemp) {
		this.passInAuthOnTemp = passInAuthOnTemp;
	}

	public int getQueryTimerLoopTime() {
		return queryTimerLoopTime;
	}

	public void setQueryTimerLoopTime(int queryTimerLoopTime) {
		this.queryTimerLoopTime = queryTimerLoopTime;
	}

	public String[] getHolidays() {
		return holidays;
	}

	/**
	 * Stores the given array itself, so later changes to that array are seen here; setWeekHolidays
	 * does the same.
	 */
	public void setHolidays(String[] holidays) {
		this.holidays = holidays;
	}

	public int[] getWeekHolidays() {
		return weekHolidays;
	}

	public void setWeekHolidays(int[] weekHolidays) {
		this.weekHolidays = weekHolidays;
	}

	/**
	 * 官方实名认证服务的游戏凭证
	 */
	public static class OfficialAuthenticationConfig {
		/**
		 * Immutable: the constructor fixes all three values, which are the arguments
		 * ULOfficialAuthentication.init requires, and init fails on an empty gameCode or secret.
		 */
		private final String gameCode;
		private final String secret;
		private final String extra;

		public OfficialAuthenticationConfig(String gameCode, String secret, String extra) {
			this.gameCode = gameCode;
			this.secret = secret;
			this.extra = extra;
		}

		public String getGameCode() {
			return gameCode;
		}

		public String getSecret() {
			return secret;
		}

		public String getExtra() {
			return extra;
		}
	}
}
