/*
 * Tests ConnectConfigManager's discovery of IM and HTTP servers against a stub server. System
 * properties point each navigation source and the region lookup at the stub. The chosen config is
 * stored in MMKV under a key that ends in the app id. The tests cover storing and clearing,
 * failure error codes, racing servers with one retry, backoff delays, region detection and network
 * quality probing. The manager and NetworkCoreManager singletons are reset before each test, so
 * every test gets a fresh manager.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ioik.network.entity.ConnectConfigEntity;
import com.ioik.network.entity.ConnectErrorEntity;
import com.ioik.network.entity.IMServerListEntity;
import com.ioik.network.exception.ConnectException;
import com.ioik.network.quality.NetworkQualityDetectorImpl;
import com.tencent.mmkv.MMKV;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectConfigManagerTest {
    /**
     * Each navigation source gets a "nav." system property pointing at the stub.
     */
    private static final String[] NAV = {"dns_ali_4a", "dns_ali_txt", "dns_tenc_4a", "dns_cf_txt", "dns_cf_4a", "default"};
    private StubServer server;
    private ConnectConfigManager manager;
    private String appId;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, 0);
        for (String type : NAV) {
            System.setProperty("nav." + type, server.httpUrl() + "/nav/" + type);
        }
        System.setProperty("region.url", server.httpUrl() + "/nav/region");
        AppSettings.load(RuntimeEnvironment.getApplication());
        appId = AppSettings.get("app.id");
        MMKV.initialize(RuntimeEnvironment.getApplication());
        // Clearing both instances makes getInstance build a new manager instead of reusing the
        // previous test's.
        ConnectConfigManager.instance = null;
        NetworkCoreManager.instance = null;
        manager = ConnectConfigManager.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
        // The properties are cleared so no later test sees this stopped server's URLs.
        for (String type : NAV) {
            System.clearProperty("nav." + type);
        }
        System.clearProperty("region.url");
    }

    /**
     * Returns the stored config JSON for this app id, or null when nothing is stored.
     */
    private String stored() {
        return MMKV.mmkvWithID("KV_Network_V3").getString("connect_config_v3" + appId, null);
    }

    /** An IM list: HTTP endpoint active or not, IM server on imPort. */
    private IMServerListEntity list(boolean httpActive, int imPort) {
        return new Gson().fromJson("{imServers:[{ip:'127.0.0.1',port:" + imPort + ",active:true}],httpEndpoints:[{ip:'127.0.0.1',port:"
                + server.httpPort() + ",active:" + httpActive + "}]}", IMServerListEntity.class);
    }

    @Test
    public void findsTheServersAndStoresThem() {
        ConnectConfigEntity config = manager.getConnectConfig(appId, false);
        assertEquals("127.0.0.1:" + server.imPort(), config.getRacTcpResult().getUrl());
        assertEquals(server.httpUrl(), config.getRacHttpResult().getUrl());
        assertTrue(stored().contains("127.0.0.1:" + server.imPort()));
        // Finding the servers also points the log upload URL at the chosen HTTP endpoint.
        assertEquals(server.httpUrl() + "/logan", LoganLogger.url);

        // with the server lists down, only what was stored can serve
        StubServer.Handler lists = server.handlers.remove("/nav/servers");
        // With the lists down, false still succeeds from the stored copy, but true throws because
        // the lists must be read.
        assertEquals(server.httpUrl(), manager.getConnectConfig(appId, false).getRacHttpResult().getUrl());
        assertThrows(ConnectException.class, () -> manager.getConnectConfig(appId, true));

        manager.clearConnectCache(appId);
        // Clearing this app's cache removes the stored copy, so a lookup then fails even with
        // false.
        assertNull(stored());
        assertThrows(ConnectException.class, () -> manager.getConnectConfig(appId, false));
        server.handlers.put("/nav/servers", lists);
        manager.getConnectConfig(appId, false);
        // clearAllConnectCache also removes this app's stored copy.
        manager.clearAllConnectCache();
        assertNull(stored());
        server.handlers.remove("/nav/servers");
        assertThrows(ConnectException.class, () -> manager.getConnectConfig(appId, false));
    }

    @Test
    public void failsWithConnectExceptionWhenServersAreDown() {
        manager.getConnectConfig(appId, false);
        IMServerListEntity known = list(true, server.imPort());
        server.stop();
        // the race and its one retry fail, the store is dropped, then refreshing navigation fails: a lookup error
        ConnectException e = assertThrows(ConnectException.class, () -> manager.getConnectConfigWithServers(appId, known, false));
        // Two TCP failures are the first race and its single retry.
        assertEquals(2, e.connectError.getTcpFailure().size());
        // The type is "00" here even though the failures were TCP ones.
        assertEquals("00", e.connectError.getErrorCodeBuilder().getErrorTypeCode());
        assertNull(stored());
        e = assertThrows(ConnectException.class, () -> manager.getConnectConfig(appId, false));
        assertEquals("00", e.connectError.getErrorCodeBuilder().getErrorTypeCode());
    }

    @Test
    public void raceRetriesOnceAndKeepsTheFirstErrorType() throws IOException {
        ConnectErrorEntity error = new ConnectErrorEntity();
        // With the only HTTP endpoint inactive, both attempts fail on HTTP and none on TCP, giving
        // type "10".
        assertFalse(manager.raceIMServers(appId, list(false, server.imPort()), "US", error).isSuccess());
        assertEquals(2, error.getHttpFailure().size());
        assertEquals(0, error.getTcpFailure().size());
        assertEquals("10", error.getErrorCodeBuilder().getErrorTypeCode());

        server.stop();
        // The IM server is down: its port is one held here and never listened on, so no socket
        // started meanwhile (a server, or a connect picking it as its own port) can answer on it.
        try (Socket down = new Socket()) {
            down.bind(new InetSocketAddress("127.0.0.1", 0));
            int closed = down.getLocalPort();
            error = new ConnectErrorEntity();
            assertFalse(manager.raceIMServers(appId, list(true, closed), "US", error).isSuccess());
            assertEquals(2, error.getTcpFailure().size());
            // Refused TCP connects in both attempts give type "20".
            assertEquals("20", error.getErrorCodeBuilder().getErrorTypeCode());

            error = new ConnectErrorEntity();
            // A type that is already set stays as it is: the first type recorded wins over the
            // race's own.
            error.getErrorCodeBuilder().withInitializationErrorType("00");
            manager.raceIMServers(appId, list(true, closed), "US", error);
            assertEquals("00", error.getErrorCodeBuilder().getErrorTypeCode());
        }
    }

    @Test
    public void raceSuccessClearsTheErrorType() {
        ConnectErrorEntity error = new ConnectErrorEntity();
        error.getErrorCodeBuilder().withInitializationErrorType("00");
        assertTrue(manager.raceIMServers(appId, list(true, server.imPort()), "US", error).isSuccess());
        // Success empties the error type and sets sub-module code "01".
        assertEquals("", error.getErrorCodeBuilder().getErrorTypeCode());
        assertEquals("01", error.getErrorCodeBuilder().getSubModuleCode());
    }

    @Test
    public void backoffDelayGrowsIsCappedAndJittered() {
        // Jitter is random, so the bounds are checked over 20 draws.
        for (int i = 0; i < 20; i++) {
            // The formula is 50 × 1.5^(attempt - 1) plus up to 20%: attempt 1 gives 50 to 60 and
            // attempt 3 gives about 112.5 to 134. Attempt 30 passes the cap, so it is held at 1000
            // and jitter is added after capping, up to 1200.
            long first = manager.calculateBackoffDelay(1, 50, 1000, 1.5, 0.2);
            long third = manager.calculateBackoffDelay(3, 50, 1000, 1.5, 0.2);
            long capped = manager.calculateBackoffDelay(30, 50, 1000, 1.5, 0.2);
            assertTrue(first >= 50 && first <= 60);
            assertTrue(third >= 112 && third <= 134);
            assertTrue(capped >= 1000 && capped <= 1200);
        }
    }

    @Test
    public void regionComesFromTheIpThenTheLanguage() {
        assertEquals("US", manager.detectRegion());
        // Mapping the loopback address to CN changes the result, so the IP lookup decides first.
        server.store.table("geo").addProperty("127.0.0.1", "CN");
        assertEquals("CN", manager.detectRegion());
        server.stop();
        // With the server down the lookup falls back, which gives US here.
        assertEquals("US", manager.detectRegion());

        Locale locale = Locale.getDefault();
        try {
            // zh-TW maps to CN, en-GB to EU and ja-JP to AP, while pt-BR maps to no region.
            Locale.setDefault(Locale.TAIWAN);
            assertEquals("CN", manager.detectRegionByLanguage());
            Locale.setDefault(Locale.UK);
            assertEquals("EU", manager.detectRegionByLanguage());
            Locale.setDefault(Locale.JAPAN);
            assertEquals("AP", manager.detectRegionByLanguage());
            Locale.setDefault(new Locale("pt", "BR"));
            assertNull(manager.detectRegionByLanguage());
        } finally {
            // The default locale is restored even if an assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void qualityDetectionProbesTheServersUntilStopped() throws Exception {
        manager.startNetworkQualityDetection(list(true, server.imPort()));
        NetworkQualityDetectorImpl detector = (NetworkQualityDetectorImpl) NetworkCoreManager.getInstance().getQualityDetector();
        assertNotNull(detector);
        String address = "127.0.0.1:" + server.imPort();
        // Polls up to 100 × 20 ms = 2 s for the first latency sample of the IM server.
        for (int i = 0; i < 100 && !detector.latencyMs.containsKey(address); i++) {
            Thread.sleep(20);
        }
        assertTrue(detector.latencyMs.get(address) >= 0);
        // A listener is set so the stop can be seen clearing it.
        detector.setDetectionListener((endpoint, latencyMs) -> { });

        manager.stopNetworkQualityDetection();
        assertFalse(detector.isRunning());
        assertNull(detector.listener);
        // Stopping also removes the detector from NetworkCoreManager.
        assertNull(NetworkCoreManager.getInstance().getQualityDetector());
    }
}
