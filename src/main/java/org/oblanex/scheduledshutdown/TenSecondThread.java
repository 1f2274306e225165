package org.oblanex.scheduledshutdown;

import java.util.Calendar;
import java.util.Date;

/**
 * Handed to the scheduler as a Runnable, so run() executes every ten seconds on the server thread.
 */
public class TenSecondThread extends Thread {

    private boolean announced = false;
    private final ScheduledShutdown plugin;

    public TenSecondThread(ScheduledShutdown plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        Date dateNow = Calendar.getInstance().getTime();
        int hour = dateNow.getHours();
        int minute = dateNow.getMinutes();
        // The warning comes in the minute before the shutdown time, across the hour and midnight
        // too. announced is never reset, so the warning is sent at most once.
        if ((plugin.getHourToShutdown() * 60 + plugin.getMinuteToShutdown() - hour * 60 - minute + 1440) % 1440 == 1 && !announced) {
            System.out.println("[ScheduledShutdown] Shutdown scheduled for one minute from now");
            plugin.getServer().broadcastMessage("[ScheduledShutdown] Server will shut down in one minute!");
            announced = true;
        }
        if (plugin.getHourToShutdown() == hour) {
            // With a ten-second period, shutdown happens within about ten seconds of the target
            // minute starting.
            if (plugin.getMinuteToShutdown() == minute) {
                System.out.println("[ScheduledShutdown] Shutting Down");
                plugin.shutdownServer();
            }
        }
    }

}
