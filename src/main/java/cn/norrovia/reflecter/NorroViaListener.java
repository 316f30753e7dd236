/*
 * Receives each SDK event for the game as one JSON string.
 */
package cn.norrovia.reflecter;

/**
 * SDK 发给游戏的消息
 */
public interface NorroViaListener {
	void onResponse(String s);
}
