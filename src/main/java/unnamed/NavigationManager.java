package unnamed;

import com.google.gson.Gson;
import com.ioik.network.entity.ConnectErrorEntity;
import com.ioik.network.entity.NavigationNodeEntity;
import com.ioik.network.race.base.RaceFailure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;

/** Finds the navigation nodes: each DNS type asks its own address, the setting "nav." + dnsType. */
public class NavigationManager {
    public static NavigationManager instance;

    public static synchronized NavigationManager getInstance() {
        if (instance == null) {
            instance = new NavigationManager();
        }
        return instance;
    }

    /** The nodes, or an empty list with the cause added to dnsErrorList (shared by the resolver threads). */
    public List<NavigationNodeEntity> getNavigationNodes(String dnsType, String region, ConnectErrorEntity connectError,
                                                         List<String> dnsErrorList) {
        try {
            HttpUrl url = HttpUrl.get(AppSettings.get("nav." + dnsType)).newBuilder().addQueryParameter("region", region).build();
            return Arrays.asList(new Gson().fromJson(NetworkCoreManager.getInstance().fetch(url), NavigationNodeEntity[].class));
        } catch (Exception e) {
            synchronized (dnsErrorList) {
                dnsErrorList.add(dnsType + ": " + e);
            }
            connectError.getFirstDnsFailure().add(new RaceFailure("NavigationManager", new IOException(dnsType + ": " + e, e)));
            return Collections.emptyList();
        }
    }

    /** The IM server the settings name (im.host, im.port), kept for when navigation fails; the same in every region here. */
    public List<String> getFallbackEndpointsByRegion(String region) {
        List<String> endpoints = new ArrayList<>();
        if (!AppSettings.get("im.host").isEmpty()) {
            endpoints.add(AppSettings.get("im.host") + ":" + AppSettings.get("im.port"));
        }
        return endpoints;
    }
}
