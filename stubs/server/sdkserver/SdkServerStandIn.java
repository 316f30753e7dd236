// Stand-in for two servers that can't be had here: the official real-name service and the SDK time service.
// One small service on the JDK's HTTP server, on a free loopback port; tests and the start command start it
// and point IdCheckHttp's setting (the system property idcheck.baseUrl) at it.
//   GET  /returntime  {"date": seconds on its clock, "isHoliday": 1 when that date is in its holiday list}
//   POST /check       {gameCode, secret, name, idNum}: a registered number answers 1 when the name matches,
//                     0 when not; an unknown number answers 2 and stays pending
//   POST /query       {gameCode, secret, idNum}: settles a pending number against the registry as it is now
//   POST /report      {gameCode, secret, idNum, online}: 1 for a registered number, which is marked on/offline
// Wrong game credentials are refused with HTTP 401 and code -1.
package sdkserver;

import com.eclipsesource.json.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SdkServerStandIn {
	private final HttpServer server;
	private final String gameCode;
	private final String secret;
	private final Map<String, String> registry = new ConcurrentHashMap<>(); // 身份证号 -> 姓名
	private final Map<String, String> pending = new ConcurrentHashMap<>(); // 认证中：身份证号 -> 提交的姓名
	private final Set<String> online = ConcurrentHashMap.newKeySet();
	private volatile Set<String> holidays = ConcurrentHashMap.newKeySet();
	private volatile long clockOffset;

	private SdkServerStandIn(String gameCode, String secret) throws IOException {
		this.gameCode = gameCode;
		this.secret = secret;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/returntime", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				long now = now();
				String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
				answer(exchange, 200, new JsonObject().add("date", now / 1000).add("isHoliday", holidays.contains(today) ? 1 : 0));
			}
		});
		server.createContext("/check", new Official() {
			@Override
			JsonObject answer(JsonObject request) {
				String idNum = request.getString("idNum", "");
				String name = request.getString("name", "");
				if (!registry.containsKey(idNum)) {
					pending.put(idNum, name);
					return result(2, "认证中");
				}
				return match(idNum, name);
			}
		});
		server.createContext("/query", new Official() {
			@Override
			JsonObject answer(JsonObject request) {
				String idNum = request.getString("idNum", "");
				String name = pending.get(idNum);
				if (name == null) {
					return result(0, "无认证记录");
				}
				if (!registry.containsKey(idNum)) {
					return result(2, "认证中");
				}
				pending.remove(idNum);
				return match(idNum, name);
			}
		});
		server.createContext("/report", new Official() {
			@Override
			JsonObject answer(JsonObject request) {
				String idNum = request.getString("idNum", "");
				if (!registry.containsKey(idNum)) {
					return result(0, "无此实名用户");
				}
				if (request.getInt("online", 0) == 1) {
					online.add(idNum);
				} else {
					online.remove(idNum);
				}
				return result(1, "上报成功");
			}
		});
		server.start();
	}

	public static SdkServerStandIn start(String gameCode, String secret) throws IOException {
		return new SdkServerStandIn(gameCode, secret);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** 把服务的时钟拨到该时刻，之后照常走 */
	public void setTime(long timeMillis) {
		clockOffset = timeMillis - System.currentTimeMillis();
	}

	/** @param dates 节假日，格式 yyyy-MM-dd */
	public void setHolidays(String... dates) {
		Set<String> set = ConcurrentHashMap.newKeySet();
		set.addAll(Arrays.asList(dates));
		holidays = set;
	}

	/** 在实名库中登记一个人 */
	public void register(String idNum, String name) {
		registry.put(idNum, name);
	}

	public boolean isOnline(String idNum) {
		return online.contains(idNum);
	}

	public void stop() {
		server.stop(0);
	}

	private long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	private JsonObject match(String idNum, String name) {
		return name.equals(registry.get(idNum)) ? result(1, "实名认证成功") : result(0, "姓名与身份证号不匹配");
	}

	private static JsonObject result(int code, String msg) {
		return new JsonObject().add("code", code).add("msg", msg);
	}

	private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** 官方实名认证的接口：先核对游戏凭证 */
	private abstract class Official implements HttpHandler {
		abstract JsonObject answer(JsonObject request);

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			JsonObject request = JsonObject.readFrom(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
			if (!gameCode.equals(request.getString("gameCode", "")) || !secret.equals(request.getString("secret", ""))) {
				SdkServerStandIn.answer(exchange, 401, result(-1, "游戏凭证错误"));
				return;
			}
			SdkServerStandIn.answer(exchange, 200, answer(request));
		}
	}
}
