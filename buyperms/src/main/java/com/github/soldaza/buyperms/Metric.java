/*
 * Resolves the report address once in the constructor, so a bad metricsUrl fails inside onEnable's
 * try and not on the timer thread. start then runs post again and again on a daemon Timer, which
 * cannot keep the JVM alive.
 */
package com.github.soldaza.buyperms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reports the plugin's name and version to the stats service at the config's metricsUrl, as a
 * form-encoded POST, at start and then every ten minutes.
 */
public class Metric {
    /**
     * 10 × 60 × 1000 = 600000 ms, which schedule uses as a fixed delay between runs.
     */
    private static final long PERIOD = 10 * 60 * 1000L;
    private final JavaPlugin plugin;
    private final URL url;

    /** A missing or malformed metricsUrl throws MalformedURLException. */
    public Metric(JavaPlugin plugin) throws IOException {
        this.plugin = plugin;
        this.url = new URL(plugin.getConfig().getString("metricsUrl"));
    }

    public void start() {
        new Timer("BuyPerms metrics", true).schedule(new TimerTask() {
            @Override
            public void run() {
                post();
            }
        }, 0, PERIOD);
    }

    private void post() {
        PluginDescriptionFile pdf = plugin.getDescription();
        String body = "plugin=" + URLEncoder.encode(pdf.getName(), StandardCharsets.UTF_8)
                + "&version=" + URLEncoder.encode(pdf.getVersion(), StandardCharsets.UTF_8);
        try {
            URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection sends the buffered POST only when the response is read, so this
            // line is what delivers the report.
            connection.getInputStream().close();
        } catch (IOException e) {
            // A failed report is logged rather than thrown, so the timer keeps its schedule.
            plugin.getLogger().warning("Metrics report failed: " + e.getMessage());
        }
    }
}
