// Stand-in for the Bukkit server API and the server that hosts it: loads the plug-ins in plugins/,
// enables them and ticks their scheduler 20 times a second until shutdown().
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private boolean running = true;

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar.toURI().toURL());
        }
        server.run();
    }

    /** Loads the plug-in at a jar or class folder through its plugin.yml, and enables it. */
    public JavaPlugin load(URL location) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {location}, Server.class.getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description);
        plugin.onEnable();
        plugins.add(plugin);
        return plugin;
    }

    public void run() throws InterruptedException {
        while (running) {
            scheduler.tick();
            Thread.sleep(50);
        }
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** There are no players, so a broadcast goes to the console. */
    public void broadcastMessage(String message) {
        System.out.println(message);
    }

    public void shutdown() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
        running = false;
    }
}
