// Stand-in for the LayaAir engine (a whole engine, not rebuilt here): it keeps the options it is given,
// shows a plain view and records the lifecycle calls it gets. It never opens the gameUrl option.
package layaair.game.Market;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
	private final Map<String, String> options = new HashMap<>();
	private final List<String> calls = new ArrayList<>();
	private final View view;
	private IPluginRuntimeProxy proxy;
	private int initType = -1;

	public GameEngine(Context context) {
		view = new View(context);
		view.setBackgroundColor(Color.rgb(20, 40, 80));
	}

	@Override
	public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public void game_plugin_set_option(String key, String value) {
		options.put(key, value);
	}

	@Override
	public void game_plugin_init(int type) {
		initType = type;
		calls.add("init");
	}

	@Override
	public View game_plugin_get_view() {
		return view;
	}

	@Override
	public void game_plugin_onPause() {
		calls.add("onPause");
	}

	@Override
	public void game_plugin_onResume() {
		calls.add("onResume");
	}

	@Override
	public void game_plugin_onDestory() {
		calls.add("onDestory");
	}

	public Map<String, String> getOptions() {
		return options;
	}

	public IPluginRuntimeProxy getRuntimeProxy() {
		return proxy;
	}

	public int getInitType() {
		return initType;
	}

	/** 引擎收到的调用，按顺序 */
	public List<String> getCalls() {
		return calls;
	}
}
