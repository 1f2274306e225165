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
        Calendar calNow = Calendar.getInstance();
        Date dateNow = calNow.getTime();
        int hour = dateNow.getHours();
        int minute = dateNow.getMinutes();
        // The hour must match too, so a shutdown at minute 0 gets no one-minute warning.
        if (plugin.getHourToShutdown() == hour) {
            // announced is never reset, so the warning is sent at most once.
            if (plugin.getMinuteToShutdown() - minute == 1 && !announced) {
                System.out.println("[ScheduledShutdown] Shutdown scheduled for one minute from now");
                plugin.getServer().broadcastMessage("[ScheduledShutdown] Server will shut down in one minute!");
                announced = true;
            }
            // With a ten-second period, shutdown happens within about ten seconds of the target
            // minute starting.
            if (plugin.getMinuteToShutdown() == minute) {
                System.out.println("[ScheduledShutdown] Shutting Down");
                plugin.shutdownServer();
            }
        }
    }

}
