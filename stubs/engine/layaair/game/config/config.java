// Stand-in for the LayaAir engine's settings: key=value lines read from an InputStream.
package layaair.game.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class config {
	private static config instance;
	public boolean m_bCheckNetwork = true;
	private final Properties properties = new Properties();

	public static config GetInstance() {
		if (instance == null) {
			instance = new config();
		}
		return instance;
	}

	public void init(InputStream input) {
		if (input == null) {
			return;
		}
		try (InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}
}
