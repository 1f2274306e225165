/*
 * Reads a daily shutdown time from a two-line config file, checks a remote version number, and on
 * enable runs a TenSecondThread on the server's main thread every ten seconds. That task reads the
 * hour and minute through the getters and calls shutdownServer when the clock matches. reload runs
 * before scheduling, so the first check sees the configured time rather than the default 0:00.
 */
package org.oblanex.scheduledshutdown;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public class ScheduledShutdown extends JavaPlugin {

    private boolean pluginUpToDate = true; //Whether the plugin is up-to-date
    /**
     * Compared directly against Date.getHours(), which runs from 0 to 23, so the config gives it
     * in 24-hour form.
     */
    private int hourToShutdown;
    private int minuteToShutdown;
    /**
     * True for hours up to and including 12, false from 13 on.
     */
    private boolean am;
    private TenSecondThread thread;

    public void onEnable() {
        //fill up variables
        thread = new TenSecondThread(this);
        checkVersion();
        reload();
        System.out.println("[ScheduledShutdown] Set to shutdown at " + getHourToShutdown() + ":" + getMinuteToShutdown());
        // Bukkit runs 20 ticks per second, so 200 ticks is ten seconds. That period normally lands
        // inside every clock minute, so the matching minute is not missed.
        long tenSeconds = 200L;
        getServer().getScheduler().scheduleSyncRepeatingTask(this, thread, tenSeconds, tenSeconds);
    }

    public void onDisable() {
        //cancel the scheduled shutdown check
        this.getServer().getScheduler().cancelTasks(this);
    }

    public void reload() {
        // Path is relative to the server's working directory.
        File config = new File("plugins/ScheduledShutdown/config.txt");
        File configDir = new File("plugins/ScheduledShutdown");
        // Creates the folder and an empty file on first run.
        if (!config.exists()) {
            if (!configDir.exists()) {
                configDir.mkdir();
            }
            try {
                config.createNewFile();
            } catch (IOException ex) {
                Logger.getLogger(ScheduledShutdown.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        FileReader in = null;
        try {
            in = new FileReader(config);
        } catch (FileNotFoundException ex) {
        } //We already checked if the file exists
        BufferedReader reader = new BufferedReader(in);
        try {
            // The first line is the hour and the second is the minute. For example, "23" then "30"
            // gives 23:30 with am false.
            int hour = Integer.parseInt(reader.readLine());
            if (hour > 12) {
                setHourToShutdown(hour);
                setAm(false);
            } else {
                setHourToShutdown(hour);
                setAm(true);
            }
            setMinuteToShutdown(Integer.parseInt(reader.readLine()));
            reader.close();
        } catch (IOException ex) {
            Logger.getLogger(ScheduledShutdown.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void checkVersion() {
        BufferedReader reader = null;
        String line = null;
        try {
            reader = read("http://updates.example/version/ScheduledShutdown.html"); //This will be the file to check we are up-to-date
        } catch (Exception ex) {
            // Without network access the check is skipped and pluginUpToDate stays true.
            return;
        }
        try {
            line = reader.readLine();
            // Versions are compared as doubles, so local "1.2" against remote "1.3" logs an update
            // notice. Any failure ends the check silently.
            if (Double.parseDouble(this.getDescription().getVersion()) < Double.parseDouble(line)) {
                pluginUpToDate = false;
                Logger.getLogger("Minecraft").info("[ScheduledShutdown] There is an update available (V" + this.getDescription().getVersion() + " --> V" + line + ")");
            }
            reader.close();
        } catch (Exception ex) {
            return;
        }
    }

    public static BufferedReader read(String url) throws Exception {
        //This function reads a url and returns a BufferedReader of the url's page's contents
        return new BufferedReader(new InputStreamReader(new URL(url).openStream()));
    }

    //Getters and Setters
    public boolean isAm() {
        return am;
    }

    public void setAm(boolean am) {
        this.am = am;
    }

    public int getHourToShutdown() {
        return hourToShutdown;
    }

    public void setHourToShutdown(int hourToShutdown) {
        this.hourToShutdown = hourToShutdown;
    }

    public int getMinuteToShutdown() {
        return minuteToShutdown;
    }

    public void setMinuteToShutdown(int minuteToShutdown) {
        this.minuteToShutdown = minuteToShutdown;
    }

    public void shutdownServer() {
        this.getServer().shutdown();
    }

}
