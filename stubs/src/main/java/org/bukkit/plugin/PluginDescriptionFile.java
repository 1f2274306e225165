// Stand-in for the Bukkit server API: a plug-in's plugin.yml, read as "key: value" lines.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PluginDescriptionFile {

    private final Properties properties = new Properties();

    public PluginDescriptionFile(InputStream in) throws IOException {
        properties.load(in);
    }

    public String getMain() {
        return properties.getProperty("main");
    }

    public String getVersion() {
        return properties.getProperty("version");
    }
}
