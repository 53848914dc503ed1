package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ioik.network.entity.ConnectErrorEntity;
import com.ioik.network.entity.IMServerListEntity;
import com.ioik.network.entity.NavigationNodeEntity;
import com.ioik.network.quality.NetworkQualityDetector;
import com.ioik.network.race.base.RaceFailure;
import com.pelsavia.base.http.HttpData;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Fetches the IM server list of an app id from its navigation nodes and keeps it; holds the network-quality detector. */
public class NetworkCoreManager {
    public static NetworkCoreManager instance;

    public final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build();
    /** The fetched IM server lists by app id. */
    public final Map<String, IMServerListEntity> serverLists = new ConcurrentHashMap<>();
    private volatile NetworkQualityDetector qualityDetector;

    public static synchronized NetworkCoreManager getInstance() {
        if (instance == null) {
            instance = new NetworkCoreManager();
        }
        return instance;
    }

    public NetworkQualityDetector getQualityDetector() {
        return qualityDetector;
    }

    public void setQualityDetector(NetworkQualityDetector qualityDetector) {
        this.qualityDetector = qualityDetector;
    }

    /** The kept list unless forceFresh; otherwise the first node that answers gives it. Null when none does. */
    public IMServerListEntity getOrFreshIMServerList(String appId, List<NavigationNodeEntity> nodes, String region,
                                                     boolean forceFresh, ConnectErrorEntity connectError) {
        IMServerListEntity kept = serverLists.get(appId);
        if (kept != null && !forceFresh) {
            return kept;
        }
        for (NavigationNodeEntity node : nodes) {
            try {
                HttpUrl url = HttpUrl.get(node.url).newBuilder()
                        .addQueryParameter("appId", appId).addQueryParameter("region", region).build();
                IMServerListEntity list = new Gson().fromJson(fetch(url), IMServerListEntity.class);
                // a lookup cancelled by a faster one keeps nothing
                if (!Thread.currentThread().isInterrupted()) {
                    serverLists.put(appId, list);
                }
                return list;
            } catch (IOException | RuntimeException e) {
                connectError.getOssFailure().add(new RaceFailure("NetworkCoreManager", e));
            }
        }
        return null;
    }

    public void clearCache(String appId) {
        serverLists.remove(appId);
    }

    public void clearAllCache() {
        serverLists.clear();
    }

    /** GETs url and returns the data of its {"code","message","data"} reply; a code other than 200 throws. */
    public JsonElement fetch(HttpUrl url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (reply.get("code").getAsInt() != HttpData.SUCCEED) {
                throw new IOException(url + ": " + reply.get("code") + " " + reply.get("message"));
            }
            return reply.get("data");
        }
    }
}
