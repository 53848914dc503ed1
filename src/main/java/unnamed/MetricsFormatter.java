package unnamed;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;

/** Server addresses as URLs, and where this device's IP is. */
public final class MetricsFormatter {
    private MetricsFormatter() {
    }

    /** "host:port" as an https (secure) or http URL; an address that has a scheme is kept. */
    public static String buildDomain(String hostPort, boolean secure) {
        if (hostPort.contains("://")) {
            return hostPort;
        }
        return (secure ? "https://" : "http://") + hostPort;
    }

    /** Trimmed, lower case, without trailing slashes. */
    public static String normalizeDomain(String domain) {
        String d = domain.trim().toLowerCase(Locale.ROOT);
        while (d.endsWith("/")) {
            d = d.substring(0, d.length() - 1);
        }
        return d;
    }

    /** Asks the region service the settings name ("region.url") which country this device's IP is in. */
    public static boolean isChinaMainland() throws IOException {
        return "CN".equals(NetworkCoreManager.getInstance().fetch(HttpUrl.get(AppSettings.get("region.url")))
                .getAsJsonObject().get("country").getAsString());
    }
}
