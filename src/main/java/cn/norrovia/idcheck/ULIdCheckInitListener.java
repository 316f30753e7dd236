/*
 * Reports the outcome of an init call: success, or failure with a message.
 */
package cn.norrovia.idcheck;

/**
 * 防沉迷初始化结果
 */
public interface ULIdCheckInitListener {
	void onSuccess();

	void onFail(String msg);
}
