/*
 * Tests the ScheduledShutdown plug-in by writing a config of hour and minute lines, loading the
 * plug-in into a Server from its compiled classes, then ticking the scheduler by hand and checking
 * standard output or the Minecraft logger. JUnit builds a new instance per test, so each test gets
 * a fresh server and scheduler, but the config file and system properties persist across tests.
 */
package org.oblanex.scheduledshutdown;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalTime;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import org.bukkit.Server;
import org.bukkit.scheduler.BukkitScheduler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScheduledShutdownTest {

    static final File CONFIG = new File("plugins/ScheduledShutdown/config.txt");
    static final URL PLUGIN = ScheduledShutdown.class.getProtectionDomain().getCodeSource().getLocation();
    /**
     * Broadcasts print to System.out, so this buffer collects them once setUp redirects output
     * here.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final Server server = new Server();
    final BukkitScheduler scheduler = server.getScheduler();
    /**
     * Body served by the local update page; a test may change it between loads.
     */
    String version = "2.0";

    @BeforeEach
    void setUp() {
        System.setOut(new PrintStream(out, true));
        // Nothing listens on port 1, so the update page is unreachable unless a test serves it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
    }

    /**
     * Each call adds another enabled plug-in instance to the same server.
     */
    ScheduledShutdown enable(String config) throws Exception {
        CONFIG.getParentFile().mkdirs();
        Files.writeString(CONFIG.toPath(), config);
        return (ScheduledShutdown) server.load(PLUGIN);
    }

    ScheduledShutdown enableAt(LocalTime time) throws Exception {
        // For example, 4:30 becomes "4\n30\n".
        return enable(time.getHour() + "\n" + time.getMinute() + "\n");
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /**
     * The limit -1 keeps trailing empty pieces, so a match at the very end still counts: "a,b,"
     * split on "," gives three pieces, so two matches. The text is treated as a regular
     * expression.
     */
    static int count(ByteArrayOutputStream stream, String text) {
        return stream.toString().split(text, -1).length - 1;
    }

    @Test
    void enablingReadsConfigAndSchedulesCheckEveryTenSeconds() throws Exception {
        enable("4\n30\n");
        assertTrue(out.toString().contains("[ScheduledShutdown] Set to shutdown at 4:30"));
        BukkitScheduler.Task task = scheduler.tasks.get(0);
        assertInstanceOf(TenSecondThread.class, task.runnable());
        assertEquals(200, task.start());
        assertEquals(200, task.period());
    }

    @Test
    void missingConfigGetsFolderAndEmptyFile() throws Exception {
        CONFIG.delete();
        CONFIG.getParentFile().delete();
        // An empty config makes enabling fail, but only after the folder and empty file were
        // created.
        assertThrows(NumberFormatException.class, () -> server.load(PLUGIN));
        assertEquals(0, CONFIG.length());
        assertTrue(CONFIG.isFile());
    }

    @Test
    void updateCheckAnnouncesNewerVersionAndSkipsUnreachablePage() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        Logger logger = Logger.getLogger("Minecraft");
        logger.addHandler(handler);
        enable("4\n30\n");

        // Port 0 lets the system choose a free port.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(version.getBytes());
            exchange.close();
        });
        page.start();
        // With the proxy set to this page, the plug-in's HTTP request is answered here.
        System.setProperty("http.proxyPort", "" + page.getAddress().getPort());
        try {
            enable("4\n30\n");
            version = "2.0.1";
            enable("4\n30\n");
        } finally {
            page.stop(0);
        }
        // StreamHandler buffers output, so it must be flushed before reading.
        handler.flush();
        logger.removeHandler(handler);
        // Across the three loads, exactly one may log this text.
        assertEquals(1, count(log, "V1.0 --> V2.0"));
    }

    @Test
    void warningIsBroadcastOnceInTheMinuteBefore() throws Exception {
        enableAt(LocalTime.now().plusMinutes(1));
        // Checks run at ticks 200 and 400.
        tick(400);
        assertEquals(1, count(out, "Server will shut down in one minute!"));
        assertEquals(0, count(out, "Shutting Down"));
    }

    @Test
    void shutdownAtSetTimeStopsServerAndCancelsCheck() throws Exception {
        // A task with no plug-in survives cancelTasks, so one remaining task proves only the
        // plug-in's check was removed.
        scheduler.scheduleSyncRepeatingTask(null, () -> { }, 1, 1);
        enableAt(LocalTime.now());
        // The first check is due at tick 200.
        tick(199);
        assertEquals(0, count(out, "Shutting Down"));
        tick(1);
        assertEquals(1, count(out, "Shutting Down"));
        assertEquals(1, scheduler.tasks.size());
        // run() returns only because shutdown() cleared its loop flag.
        assertTimeoutPreemptively(Duration.ofSeconds(1), server::run);
    }
}
