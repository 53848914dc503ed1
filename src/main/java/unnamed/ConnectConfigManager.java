/*
 * Works out which IM servers an app ID should connect to, picks an HTTP endpoint and a TCP
 * endpoint from them, and stores the result in MMKV as JSON. fetchConnectConfig drives the flow.
 * Step 0 runs five DNS-based resolvers at once and takes the first valid server list; Steps 1–2
 * are a serial fallback using the 'default' dnsType. Step 3 hands the list to
 * executeRacingAndBuildResultWithRetry, which calls raceIMServersWithRetry and, after one failed
 * round, fetches fresh navigation nodes and a forced-fresh list for a second round. Each fetch
 * creates one ConnectErrorEntity that is shared by every step and worker thread; steps append
 * failures to it and set its error type or sub-module code, and ConnectException carries it to the
 * caller. The manager is a lazily created singleton, so its KV store and request gate are shared
 * by all callers.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Pair;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.ioik.network.entity.ConnectConfigEntity;
import com.ioik.network.entity.ConnectErrorEntity;
import com.ioik.network.entity.IMServerListEntity;
import com.ioik.network.entity.NavigationNodeEntity;
import com.ioik.network.entity.RaceHttpResultEntity;
import com.ioik.network.entity.RaceTcpResultEntity;
import com.ioik.network.exception.ConnectException;
import com.ioik.network.https.HttpsManager;
import com.ioik.network.quality.NetworkQualityDetectorImpl;
import com.ioik.network.race.base.RaceFailure;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ConnectConfigManager {
    /**
     * Created on the first getInstance call and reused after that, so kvStore and requestGate act
     * as process-wide shared state for every caller.
     */
    public static ConnectConfigManager instance;
    /**
     * Stays null until the first getKvStore call opens it under that method's lock; read it
     * through getKvStore rather than directly.
     */
    public MMKV kvStore;
    /**
     * A single gate for the singleton, so every fetchConnectConfig call, from any thread, passes
     * the same acquire before it creates its error entity.
     */
    public final RequestGate requestGate = new RequestGate();

    /**
     * Holds the result of raceIMServersWithRetry. A successful outcome holds both winners. A
     * failed one holds only what the failing step had: after an HTTP failure, the HTTP result
     * (often null) and no TCP result; after a TCP failure, the TCP result and no HTTP result.
     */
    public static class RaceOutcome {
        public final RaceTcpResultEntity tcpResult;
        public final RaceHttpResultEntity httpResult;
        public final boolean success;

        public RaceOutcome(RaceTcpResultEntity tcpResult, RaceHttpResultEntity httpResult, boolean success) {
            this.tcpResult = tcpResult;
            this.httpResult = httpResult;
            this.success = success;
        }

        public RaceHttpResultEntity getHttpResult() {
            return httpResult;
        }

        public RaceTcpResultEntity getTcpResult() {
            return tcpResult;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Double-checked creation. The outer check skips the lock once the instance exists; the inner
     * check stops two threads that both passed the outer check from building two managers.
     */
    public static ConnectConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConnectConfigManager.class) {
                if (instance == null) {
                    instance = new ConnectConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取加速节点和对应的IM服务器列表 (包含TCP/HTTP竞速)
     */
    public ConnectConfigEntity getConnectConfig(String appId, boolean forceFresh) {
        // Passing null as the server list makes fetchConnectConfig run the DNS resolution steps
        // before racing; forceFresh is passed through to
        // NetworkCoreManager.getOrFreshIMServerList.
        String region = detectRegion();
        return fetchConnectConfig(appId, region, null, forceFresh);
    }

    /**
     * IM服务器竞速 (TCP/HTTP竞速)
     */
    public final RaceOutcome raceIMServers(String appId, IMServerListEntity imServerList, String region, ConnectErrorEntity connectError) {
        Logger.debug("NetWork->ConnectConfigManager", "raceIMServers start, appId=" + appId + ", region=" + region);
        // Always starts at retryCount 0, so the caller gets up to two full HTTP+TCP attempts; a
        // null return means the sleep before the second attempt was interrupted.
        return raceIMServersWithRetry(appId, imServerList, region, connectError, 0);
    }

    /**
     * IM服务器竞速 - 带重试机制 (TCP/HTTP竞速)
     *
     * @param appId 企业号
     * @param imServerList IM服务器列表
     * @param region 区域信息
     * @param connectError 连接错误实体
     * @param retryCount 当前重试次数 (0=首次尝试, 1=重试)
     */
    public final RaceOutcome raceIMServersWithRetry(
            String appId, IMServerListEntity imServerList, String region, ConnectErrorEntity connectError, int retryCount) {

        // retryCount is 0-based; the log shows it as attempt 1 or 2 of the two attempts allowed by
        // the maxRetryAttempts of 2 passed to retryOrFailRace.
        Logger.debug("NetWork->ConnectConfigManager",
                "raceIMServersWithRetry start, attempt=" + (retryCount + 1) + "/2, appId=" + appId + ", region=" + region);

        // Step 1: HTTP racing
        Logger.debug("NetWork->ConnectConfigManager", "raceIMServersWithRetry step1: HTTP racing, attempt=" + (retryCount + 1));
        // Stays null if anything in the HTTP block throws, and the check after the block treats
        // that the same as an empty URL.
        RaceHttpResultEntity httpResult = null;
        try {
            try {
                // A failed certificate setup is only logged; the endpoint list is still built, so
                // HTTP selection goes ahead whether or not this call succeeds.
                HttpsManager.getInstance().initRemoteCertificate();//初始化远端服务器证书校验
                Logger.debug("NetWork->ConnectConfigManager", "HTTP racing, initRemoteCertificate success");
            } catch (Exception e) {
                Logger.error("NetWork->ConnectConfigManager", "HTTP racing exception, initRemoteCertificate failed, e=" + e);
            }

            // No connection is attempted here: each non-null active HTTP endpoint is turned into
            // an ip:port domain, normalised, and kept in the server list's order.
            httpResult = new RaceHttpResultEntity();
            List<String> urlList = new ArrayList<>();
            for (IMServerListEntity.IMServerEndpoint endpoint : imServerList.getHttpEndpoints()) {
                if (endpoint != null && endpoint.isActive()) {
                    String finalDomain = MetricsFormatter.buildDomain(endpoint.getIp() + ":" + endpoint.getPort(), false);
                    finalDomain = MetricsFormatter.normalizeDomain(finalDomain);
                    urlList.add(finalDomain);
                }
            }
            // The first active endpoint becomes the HTTP winner. With no active endpoint, get(0)
            // throws IndexOutOfBoundsException, and a null endpoint list throws
            // NullPointerException; the catch records either as an HTTP failure for this attempt.
            httpResult.setUrl(urlList.get(0));
            httpResult.setUrlList(urlList);

        } catch (Exception e) {
            Logger.error("NetWork->ConnectConfigManager", "HTTP racing exception, e=" + e);
            // Failures are appended, not replaced, so after two failed attempts the entity holds
            // one entry per attempt, each tagged with its attempt number.
            connectError.getHttpFailure().add(new RaceFailure("NetWork->ConnectConfigManager", new RuntimeException("HTTP racing exception, attempt=" + (retryCount + 1) + ", e=" + e)));
            httpResult = null;
        }

        // An HTTP result whose chosen URL is empty also counts as a failure.
        boolean httpSuccess = (httpResult != null && !TextUtils.isEmpty(httpResult.getUrl()));
        if (!httpSuccess) {
            Logger.warn("NetWork->ConnectConfigManager", "raceIMServersWithRetry failed, HTTP racing failed, attempt=" + (retryCount + 1) +
                    ", httpResult=" + (httpResult != null ? httpResult.getUrl() : "null"));
            // Backoff policy: 2 attempts, 50 ms base delay, 1000 ms cap, x1.5 per retry, up to 20%
            // jitter. TCP is skipped after an HTTP failure, and the retry repeats the HTTP step
            // before TCP.
            return retryOrFailRace("HTTP", httpResult, null, retryCount, 2, 50L, 1000L, 1.5, 0.2, appId, imServerList, region, connectError);
        }

        // Step 2: TCP racing
        Logger.debug("NetWork->ConnectConfigManager", "raceIMServersWithRetry step2: TCP racing, attempt=" + (retryCount + 1));
        RaceTcpResultEntity tcpResult = null;
        try {
            // A new TcpRacer is built for each attempt and receives the shared connectError.
            TcpRacer tcpRacer = new TcpRacer(appId, imServerList, connectError);
            tcpResult = tcpRacer.race();
        } catch (Exception e) {
            Logger.error("NetWork->ConnectConfigManager", "TCP racing exception, e=" + e);
            connectError.getTcpFailure().add(new RaceFailure("NetWork->ConnectConfigManager", new RuntimeException("TCP racing exception, attempt=" + (retryCount + 1) + ", e=" + e)));
            tcpResult = null;
        }

        // Same rule as for HTTP: a null result or an empty URL is a failure.
        boolean tcpSuccess = (tcpResult != null && !TextUtils.isEmpty(tcpResult.getUrl()));
        if (tcpSuccess) {
            // 竞速成功，返回结果
            Logger.debug("NetWork->ConnectConfigManager", "raceIMServersWithRetry success, attempt=" + (retryCount + 1) +
                    ", httpWinner=" + httpResult.getUrl() +
                    ", tcpWinner=" + tcpResult.getUrl());

            // 设置InitializationSubModule错误码
            String subModulePrefix = getSubModuleCodePrefix(connectError);
            // The sub-module code becomes prefix plus sub code. For example, an existing code '61'
            // with a non-fallback winner gives '6' + '3' = '63', and a winner matching a CN
            // fallback node gives '6' + '8' = '68'. Clearing the type drops any error type that
            // earlier failed resolvers or attempts set on this entity.
            String errorSubCode = resolveErrorSubCode(tcpResult, imServerList, region, connectError);
            connectError.getErrorCodeBuilder()
                    .withInitializationSubModule(subModulePrefix + errorSubCode)
                    .clearInitializationErrorType();

            // The only successful return; here both results are non-null and have non-empty URLs.
            return new RaceOutcome(tcpResult, httpResult, true);
        } else {
            Logger.warn("NetWork->ConnectConfigManager", "raceIMServersWithRetry failed, TCP racing failed, attempt=" + (retryCount + 1) +
                    ", tcpResult=" + (tcpResult != null ? tcpResult.getUrl() : "null"));
            // Only the TCP result is passed, so a failed outcome from this step carries no HTTP
            // winner even though the HTTP step succeeded.
            return retryOrFailRace("TCP", null, tcpResult, retryCount, 2, 50L, 1000L, 1.5, 0.2, appId, imServerList, region, connectError);
        }
    }

    /**
     * 启动网络质量探测
     */
    public void startNetworkQualityDetection(IMServerListEntity imServerList) {
        try {
            Logger.debug("NetWork->ConnectConfigManager", ">>> Start NetworkQualityDetector");
            // Each call builds a new detector bound to the application context and puts it in
            // place of the one NetworkCoreManager held, then starts it on the given list;
            // exceptions from creating or starting it are logged and swallowed.
            NetworkCoreManager.getInstance().setQualityDetector(new NetworkQualityDetectorImpl(Utils.getApp().getApplicationContext()));

            if (NetworkCoreManager.getInstance().getQualityDetector() != null) {
                NetworkCoreManager.getInstance().getQualityDetector().startDetection(imServerList);
            }
        } catch (Exception e) {
            Logger.error("NetWork->ConnectConfigManager", "startNetworkQualityDetection exception, e=" + e);
        }
    }

    /**
     * 停止网络质量探测
     */
    public void stopNetworkQualityDetection() {
        // Stops the detector, then drops its listener, then clears the reference. With no
        // detector, only the reference is set to null, so a second call just sets null again.
        if (NetworkCoreManager.getInstance().getQualityDetector() != null) {
            NetworkCoreManager.getInstance().getQualityDetector().stopDetection();
            NetworkCoreManager.getInstance().getQualityDetector().setDetectionListener(null);
        }
        NetworkCoreManager.getInstance().setQualityDetector(null);
    }

    /**
     * 获取加速节点和对应的IM服务器列表 (包含TCP/HTTP竞速)
     * 可传入已有的IM服务器列表
     */
    public ConnectConfigEntity getConnectConfigWithServers(String appId, IMServerListEntity imServerList, boolean forceFresh) {
        // A non-null imServerList skips the parallel DNS step and the serial fallback. The region
        // is still detected because racing and fallback-node matching use it.
        String region = detectRegion();
        return fetchConnectConfig(appId, region, imServerList, forceFresh);
    }

    /**
     * Throws ConnectException on any failure, carrying this call's connectError; other exceptions
     * are wrapped with error type '00'. A supplied imServerList is raced as is. With null, the
     * list comes from the first of five concurrent resolvers to succeed, or else from the serial
     * 'default' path.
     */
    public ConnectConfigEntity fetchConnectConfig(String appId, String region, IMServerListEntity imServerList, boolean forceFresh) {
        Logger.debug("NetWork->ConnectConfigManager", "=== V3 ConnectConfig Start ===");
        Logger.info("NetWork->ConnectConfigManager", "AppId: " + appId +
                ", Region: " + region +
                ", ImServerList: " + imServerList +
                ", ForceFresh: " + forceFresh);

        // 请求限制降频
        requestGate.acquire();
        // Created after the gate, one per call. It is passed to every resolver thread and every
        // racing step, so it collects the whole history of this fetch.
        ConnectErrorEntity connectError = new ConnectErrorEntity();
        // Wrapped as a synchronized list because all five resolver threads receive it at the same
        // time.
        List<String> dnsErrorList = Collections.synchronizedList(new ArrayList<>());
        try {
            if (imServerList == null) {
                Logger.debug("NetWork->ConnectConfigManager", ">>> Step 0: 5种并发DNS解析及对应的导航节点获取和获取IM服务器列表");
                try {
                    //并发执行,从5种dnsType去解析加速节点和IM服务器列表，优先采用最快获取到的有效结果
                    ExecutorService executor = Executors.newFixedThreadPool(5);
                    List<String> dnsTypes = new ArrayList<>();
                    dnsTypes.add("dns_ali_4a");
                    dnsTypes.add("dns_ali_txt");
                    dnsTypes.add("dns_tenc_4a");
                    dnsTypes.add("dns_cf_txt");
                    dnsTypes.add("dns_cf_4a");
                    List<Future<Pair<String, IMServerListEntity>>> futures = new ArrayList<>();
                    // All five tasks share connectError and dnsErrorList, so failures from every
                    // resolver end up in the same entity and list (see setResolveErrorType).
                    dnsTypes.forEach(dnsType -> submitResolveTask(futures, executor, region, connectError, dnsErrorList, appId, forceFresh, dnsType));
                    boolean searching = true;
                    // Polls instead of blocking on one future: each pass checks every future and
                    // then sleeps 50 ms. The winner is the first valid result seen in a pass, not
                    // strictly the first task to finish, and ties within a pass go to list order.
                    while (searching) {
                        Iterator<Future<Pair<String, IMServerListEntity>>> iterator = futures.iterator();
                        while (iterator.hasNext()) {
                            Future<Pair<String, IMServerListEntity>> future = iterator.next();
                            // isDone is also true for failed futures. For a task that threw, such
                            // as resolveImServers' ConnectException for empty nodes, get() raises
                            // ExecutionException, the catch below logs it, and the loop moves on.
                            if (future.isDone()) {
                                try {
                                    Pair<String, IMServerListEntity> result = future.get();
                                    if (result != null && result.second != null) {
                                        imServerList = result.second;
                                        String winnerDnsType = result.first;
                                        SentryReporter.getInstance().captureMessage("dnsType=" + winnerDnsType, "已获取到最快的有效结果, 企业号=" + appId + ", imServerList=" + imServerList);
                                        // This success note also goes into firstDnsFailure, so
                                        // that list holds both failure messages and outcome
                                        // messages.
                                        connectError.getFirstDnsFailure().add(new RaceFailure("NetWork->ConnectConfigManager", new RuntimeException("已获取到最快的有效结果, 企业号=" + appId + ", dnsType=" + winnerDnsType)));
                                        Logger.debug("NetWork->ConnectConfigManager", "已获取到最快的有效结果 dnsType=" + winnerDnsType + "，imServerList=" + imServerList);
                                        //取消其他任务
                                        futures.forEach(f -> cancelFuture(f));
                                        executor.shutdown();
                                        searching = false;
                                        // break only leaves the iteration over futures. Setting searching
                                        // to false is what stops the outer loop.
                                        break;
                                    }
                                } catch (Exception e) {
                                    Logger.error("NetWork->ConnectConfigManager", "并发解析DNS或后续执行发生异常 e=" + e);
                                }
                            }
                        }
                        // With no winner and every task finished, no result can still arrive, so
                        // the outer loop ends with searching still true.
                        boolean allDone = true;
                        for (Future<Pair<String, IMServerListEntity>> f : futures) {
                            if (!f.isDone()) {
                                allDone = false;
                                break;
                            }
                        }
                        if (allDone) {
                            break;
                        }
                        // Reached only while searching is true, which keeps the sleep off the path
                        // after a win.
                        if (searching) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag and stops waiting. searching stays
                                // true, so the no-result branch below runs and shuts the pool down
                                // without cancelling the tasks.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                    // Reached when every task ended without a list or when the wait was
                    // interrupted; imServerList is still null then, and the serial path below
                    // takes over.
                    if (searching) {
                        Logger.debug("NetWork->ConnectConfigManager", "所有DNS解析任务都已完成，但未找到有效结果");
                        executor.shutdown();
                    }
                } catch (Exception e) {
                    Logger.error("NetWork->ConnectConfigManager", "V3 ConnectConfig SDK DNS FAILED，ErrorCode: " + connectError.getErrorCodeBuilder().build() + ", Message: " + e);
                }
            }
            // Also true when the caller passed null and Step 0 threw before any winner was found.
            if (imServerList == null) {
                //都未成功获取到IM服务器列表, 执行旧逻辑兜底
                LogUtils.eTag("NetWork->ConnectConfigManager", "都未成功获取到IM服务器列表, 执行旧逻辑兜底, dnsErrorList=" + dnsErrorList);
                connectError.getFirstDnsFailure().add(new RaceFailure("NetWork->ConnectConfigManager", new RuntimeException("使用阿里腾讯CloudFlare解析的DNS都未成功,执行旧逻辑兜底, 企业号=" + appId + ", dnsErrorList=" + dnsErrorList)));
                SentryReporter.getInstance().captureMessage("014099", "使用阿里腾讯CloudFlare解析的DNS都未成功,执行旧逻辑兜底, 企业号=" + appId + ", dnsErrorList=" + dnsErrorList);
                Logger.debug("NetWork->ConnectConfigManager", ">>> Step 1: DNS Resolution & Navigation Nodes");
                // Serial fallback with dnsType 'default' and a new empty error list, so the
                // entries the five resolvers collected in dnsErrorList are only logged and
                // reported, not passed on.
                List<NavigationNodeEntity> nodes = getNavigationNodes("default", region, connectError, new ArrayList<>());
                if (nodes == null || nodes.isEmpty()) {
                    Logger.error("NetWork->ConnectConfigManager", "Step 1 FAILED: No navigation nodes available, errorCode=" + connectError.getErrorCodeBuilder().build());
                    throw new ConnectException("Failed to get navigation nodes", connectError);
                } else {
                    Logger.debug("NetWork->ConnectConfigManager", "Step 1 SUCCESS: Got " + nodes.size() + " navigation nodes");
                }
                // Step 2: 获取IM服务器列表 (带缓存优化)
                Logger.debug("NetWork->ConnectConfigManager", ">>> Step 2: IM Server List Fetching");
                // forceFresh is passed through unchanged here; only the retry inside
                // executeRacingAndBuildResultWithRetry forces a fresh list.
                imServerList = getOrFreshIMServerList(appId, nodes, region, forceFresh, connectError);
                if (imServerList != null) {
                    Logger.debug("NetWork->ConnectConfigManager", "Step 2 SUCCESS: Got " + imServerList.getImServers().size() + " IM servers");
                } else {
                    Logger.error("NetWork->ConnectConfigManager", "Step 2 FAILED: No IM server list available, errorCode=" + connectError.getErrorCodeBuilder().build());
                    // Set unconditionally, unlike setResolveErrorType, so '00' is recorded even if
                    // this thread's interrupt flag is set.
                    connectError.getErrorCodeBuilder().withInitializationErrorType("00");
                    throw new ConnectException("Failed to get IM server list", connectError);
                }
            } else {
                // Runs whenever imServerList is non-null at this point: after a Step 0 win, or
                // when the caller supplied the list.
                connectError.getFirstDnsFailure().add(new RaceFailure("NetWork->ConnectConfigManager", new RuntimeException("使用阿里腾讯CloudFlare解析的DNS成功获取到加速节点列表, 企业号=" + appId + ", dnsErrorList=" + dnsErrorList)));
            }
            // Step 3: 竞速和结果构建 (带重试机制)
            Logger.debug("NetWork->ConnectConfigManager", ">>> Step 3: Server Racing & Result Building");
            // The dnsType 'default' is what a failed first racing round uses to fetch navigation
            // nodes again, whichever resolver produced the list.
            ConnectConfigEntity result = executeRacingAndBuildResult("default", appId, imServerList, connectError, region, new ArrayList<>());

            Logger.info("NetWork->ConnectConfigManager", "=== V3 ConnectConfig SUCCESS ===");
            Logger.info("NetWork->ConnectConfigManager", "TCP: " + (result.getRacTcpResult() != null ? result.getRacTcpResult().getUrl() : "null"));
            Logger.info("NetWork->ConnectConfigManager", "HTTP: " + (result.getRacHttpResult() != null ? result.getRacHttpResult().getUrl() : "null"));
            return result;

        } catch (ConnectException e) {
            Logger.error("NetWork->ConnectConfigManager", "V3 ConnectConfig FAILED，ErrorCode: " + connectError.getErrorCodeBuilder().build() + ", Message: " + e);
            // Rethrown unchanged so the error codes set by the failing step are kept; only
            // unexpected exceptions are relabelled '00'.
            throw e;
        } catch (Exception e) {
            Logger.error("NetWork->ConnectConfigManager", "V3 ConnectConfig FAILED，EXCEPTION: " + e);
            connectError.getErrorCodeBuilder().withInitializationErrorType("00");
            throw new ConnectException("Unexpected error: " + e, connectError);
        }
    }

    private void submitResolveTask(List<Future<Pair<String, IMServerListEntity>>> futures,
                                   ExecutorService executor,
                                   String region,
                                   ConnectErrorEntity connectError,
                                   List<String> dnsErrorList,
                                   String appId,
                                   boolean forceFresh,
                                   String dnsType) {
        // The lambda captures the shared connectError and dnsErrorList. Each task returns the pair
        // (dnsType, list) so the poll loop can report which resolver won.
        futures.add(executor.submit(() ->
                resolveImServers(dnsType, region, connectError, dnsErrorList, appId, forceFresh)
        ));
    }

    /**
     * 解析导航节点&IM服务器列表，并组装结果 供不同 dnsType 并发调用
     */
    private Pair<String, IMServerListEntity> resolveImServers(String dnsType, String region, ConnectErrorEntity connectError, List<String> dnsErrorList, String appId, boolean forceFresh) {
        // DNS + 导航
        List<NavigationNodeEntity> nodes = getNavigationNodes(dnsType, region, connectError, dnsErrorList);
        // Both failure paths in this method throw, so a finished future either holds a usable list
        // or ends in ExecutionException in the poll loop.
        if (nodes == null || nodes.isEmpty()) {
            Logger.error("NetWork->ConnectConfigManager", dnsType + "的导航节点为空, errorCode=" + connectError.getErrorCodeBuilder().build());
            throw new ConnectException("Failed to get navigation nodes dnsType=" + dnsType, connectError);
        } else {
            Logger.debug("NetWork->ConnectConfigManager", dnsType + "获取到 " + nodes.size() + " 个导航节点");
        }
        // 获取IM列表
        IMServerListEntity serverList = getOrFreshIMServerList(appId, nodes, region, forceFresh, connectError);
        if (serverList == null) {
            // getOrFreshIMServerList has already applied setResolveErrorType on its own failure;
            // calling it again sets the same value under the same interrupt check.
            setResolveErrorType(connectError);
            throw new ConnectException("Failed to get IM server list dnsType=" + dnsType, connectError);
        }
        return new Pair<>(dnsType, serverList);
    }

    /**
     * Sets error type "00" on a failed resolution, unless the task running it was cancelled
     * (interrupted) after another resolver won: the winner's racing owns the shared entity then.
     */
    private static void setResolveErrorType(ConnectErrorEntity connectError) {
        // isInterrupted reads the flag without clearing it, so later blocking calls in the same
        // task still see the interrupt.
        if (!Thread.currentThread().isInterrupted()) {
            connectError.getErrorCodeBuilder().withInitializationErrorType("00");
        }
    }

    public static void cancelFuture(Future<?> future) {
        // Does nothing for finished futures, so calling it on every future, the winner included,
        // leaves completed results intact.
        if (!future.isDone()) {
            future.cancel(true);
        }
    }

    /**
     * The method lock makes the null check and the assignment atomic for this manager; the inner
     * lock on MMKV.class also serialises the open with any other code that locks that class.
     */
    public final synchronized MMKV getKvStore() {
        if (kvStore == null) {
            synchronized (MMKV.class) {
                kvStore = MMKV.mmkvWithID("KV_Network_V3");
            }
        }
        return kvStore;
    }

    public void clearAllConnectCache() {
        Logger.info("NetWork->ConnectConfigManager", "clearConnectCache");
        // Wipes the entries of every app by clearing the whole store, unlike clearConnectCache,
        // which removes one key.
        clearConnectConfigKv();
        NetworkCoreManager.getInstance().clearAllCache();
    }

    public void clearConnectCache(String appId) {
        Logger.info("NetWork->ConnectConfigManager", "clearConnectCache, appId=" + appId);
        // Passing null removes the key 'connect_config_v3' + appId. An empty appId skips this KV
        // step, but NetworkCoreManager.clearCache still runs.
        updateConnectConfigCache(appId, null);
        NetworkCoreManager.getInstance().clearCache(appId);
    }

    /**
     * 清除存储加速节点和对应的IM服务器列表的整个KV缓存
     */
    public final synchronized void clearConnectConfigKv() {
        try {
            // clearAll removes the stored entries, then clearMemoryCache drops MMKV's in-memory
            // copy; a failure in either is only logged.
            getKvStore().clearAll();
            getKvStore().clearMemoryCache();
            Logger.debug("NetWork->ConnectConfigManager", "clearConnectConfigCache success");
        } catch (Exception e) {
            Logger.error("NetWork->ConnectConfigManager", "clearConnectConfigCache failed, e=" + e);
        }
    }

    /**
     * 更新加速节点和对应的IM服务器列表的缓存, entity为null时删除
     */
    public final synchronized void updateConnectConfigCache(String appId, ConnectConfigEntity entity) {
        // With a null or empty appId, nothing is stored or removed.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        try {
            // Key example: appId '1001' gives 'connect_config_v31001', with no separator.
            String kvCacheKey = "connect_config_v3" + appId;
            if (entity == null) {
                getKvStore().remove(kvCacheKey);
                Logger.debug("NetWork->ConnectConfigManager", "updateConnectConfigCache, remove cache, appId=" + appId);
            } else {
                // Stores the whole entity as JSON, including the connectError attached to it;
                // serialisation or write errors are logged and dropped.
                getKvStore().putString(kvCacheKey, GsonUtils.toJson(entity));
                Logger.debug("NetWork->ConnectConfigManager", "updateConnectConfigCache, save cache, appId=" + appId);
            }
        } catch (Exception e) {
            Logger.error("NetWork->ConnectConfigManager", "updateConnectConfigCache failed, appId=" + appId + ", e=" + e);
        }
    }

    /**
     * Get navigation nodes using DNS resolution
     */
    public final List<NavigationNodeEntity> getNavigationNodes(String dnsType, String region, ConnectErrorEntity connectError, List<String> dnsErrorList) {
        Logger.debug("NetWork->ConnectConfigManager", "getNavigationNodes, dnsType=" + dnsType + ", region=" + region);

        try {
            // Passes the caller's dnsErrorList on, so the concurrent resolvers all receive the
            // list created in fetchConnectConfig.
            List<NavigationNodeEntity> nodes = NavigationManager.getInstance()
                    .getNavigationNodes(dnsType, region, connectError, dnsErrorList);

            if (nodes != null && !nodes.isEmpty()) {
                Logger.debug("NetWork->ConnectConfigManager", "getNavigationNodes success, nodes count=" + nodes.size());
                return nodes;
            } else {
                Logger.error("NetWork->ConnectConfigManager", "getNavigationNodes failed, no nodes returned, dnsType=" + dnsType);
                // An empty list is reported as null, so callers have one case to check. Both
                // failure paths set error type "00" (setResolveErrorType).
                setResolveErrorType(connectError);
                return null;
            }
        } catch (Exception e) {
            Logger.error("NetWork->ConnectConfigManager", "getNavigationNodes exception, dnsType=" + dnsType + ", e=" + e);
            // The exception is recorded in ossFailure before the method returns null, so the
            // caller gets null either way but the entity keeps the cause.
            connectError.getOssFailure().add(new RaceFailure("NetWork->ConnectConfigManager", new RuntimeException("getNavigationNodes exception, dnsType=" + dnsType + ", e=" + e)));
            setResolveErrorType(connectError);
            return null;
        }
    }

    /**
     * Get or fresh IM server list
     */
    public final IMServerListEntity getOrFreshIMServerList(String appId, List<NavigationNodeEntity> nodes,
                                                           String region, boolean forceFresh, ConnectErrorEntity connectError) {
        Logger.debug("NetWork->ConnectConfigManager", "getOrFreshIMServerList, appId=" + appId + ", forceFresh=" + forceFresh);

        try {
            IMServerListEntity serverList = NetworkCoreManager.getInstance()
                    .getOrFreshIMServerList(appId, nodes, region, forceFresh, connectError);

            // A list counts as found only if getImServers() is non-null and non-empty. HTTP
            // endpoints are not checked here, so racing can still fail on them later.
            if (serverList != null && serverList.getImServers() != null && !serverList.getImServers().isEmpty()) {
                Logger.debug("NetWork->ConnectConfigManager", "getOrFreshIMServerList success, servers count=" + serverList.getImServers().size());
                return serverList;
            } else {
                Logger.error("NetWork->ConnectConfigManager", "getOrFreshIMServerList failed, empty server list");
                setResolveErrorType(connectError);
                return null;
            }
        } catch (Exception e) {
            Logger.error("NetWork->ConnectConfigManager", "getOrFreshIMServerList exception, e=" + e);
            connectError.getOssFailure().add(new RaceFailure("NetWork->ConnectConfigManager", new RuntimeException("getOrFreshIMServerList exception, e=" + e)));
            setResolveErrorType(connectError);
            return null;
        }
    }

    /**
     * Detect region
     */
    public final String detectRegion() {
        // Tries the IP check, then the locale, then the default. Each step's exception is logged
        // and the next step is tried; the result is one of 'CN', 'US', 'EU' or 'AP'.
        try {
            // 1. 通过IP判断是否在中国内地
            String regionByIp = detectRegionByIp();
            if (regionByIp != null) {
                Logger.debug("NetWork->ConnectConfigManager", "detectRegion by IP: " + regionByIp);
                return regionByIp;
            }
        } catch (Exception e) {
            Logger.error("NetWork->ConnectConfigManager", "detectRegion by IP failed, e=" + e);
        }

        try {
            // 2. 通过语言判断
            String regionByLanguage = detectRegionByLanguage();
            if (regionByLanguage != null) {
                Logger.debug("NetWork->ConnectConfigManager", "detectRegion by language: " + regionByLanguage);
                return regionByLanguage;
            }
        } catch (Exception e) {
            Logger.error("NetWork->ConnectConfigManager", "detectRegion by language failed, e=" + e);
        }

        // 3. 默认外网
        Logger.debug("NetWork->ConnectConfigManager", "detectRegion default: US");
        return "US";
    }

    /**
     * 通过IP判断地区
     */
    public final String detectRegionByIp() {
        try {
            // MetricsFormatter.isChinaMainland decides the answer. Any exception from it is caught
            // here and gives 'US', so this method returns only 'CN' or 'US', never null.
            if (MetricsFormatter.isChinaMainland()) {
                return "CN";
            } else {
                return "US";
            }
        } catch (Exception e) {
            Logger.error("NetWork->ConnectConfigManager", "detectRegion by ip failed, e=" + e);
        }
        return "US";
    }

    /**
     * 通过语言判断地区
     */
    public final String detectRegionByLanguage() {
        try {
            // Reads the JVM default locale at call time. Examples: zh_TW gives 'CN', en_GB gives
            // 'EU', en_IN matches no branch and gives null, and pt_BR gives null.
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();

            // 简单的语言到地区映射
            if ("zh".equals(language)) {
                return "CN"; // 中文默认CN
            } else if ("en".equals(language)) {
                // 英文根据国家判断
                if ("US".equals(country)) {
                    return "US";
                } else if ("GB".equals(country) || "AU".equals(country) || "CA".equals(country)) {
                    return "EU"; // 英语国家归为EU
                }
            } else if ("de".equals(language) || "fr".equals(language) || "es".equals(language) ||
                    "it".equals(language) || "ru".equals(language)) {
                return "EU"; // 欧洲语言
            } else if ("ja".equals(language) || "ko".equals(language) || "th".equals(language) ||
                    "vi".equals(language) || "id".equals(language)) {
                return "AP"; // 亚太语言
            }
        } catch (Exception e) {
            Logger.error("NetWork->ConnectConfigManager", "detectRegionByLanguage failed, e=" + e);
        }
        return null; // 无法判断时返回null，让调用者使用默认值
    }

    /**
     * 统一的重试或失败处理
     */
    public final RaceOutcome retryOrFailRace(
            String failureType,
            RaceHttpResultEntity httpResult,
            RaceTcpResultEntity tcpResult,
            int retryCount,
            int maxRetryAttempts,
            long baseRetryDelayMs,
            long maxRetryDelayMs,
            double backoffMultiplier,
            double jitterFactor,
            String appId,
            IMServerListEntity imServerList,
            String region,
            ConnectErrorEntity connectError) {
        // With maxRetryAttempts 2, retryCount 0 retries once and retryCount 1 fails. Worked delay:
        // nextRetryCount 1 gives 50 × 1.5^0 = 50 ms, under the 1000 cap, times a jitter in [1.0,
        // 1.2), so the sleep lasts 50 to 59 ms.
        if (retryCount < maxRetryAttempts - 1) {
            // 还有重试机会，使用指数退避 + 抖动进行重试
            int nextRetryCount = retryCount + 1;
            long delay = calculateBackoffDelay(nextRetryCount, baseRetryDelayMs, maxRetryDelayMs, backoffMultiplier, jitterFactor);

            Logger.debug("NetWork->ConnectConfigManager", "raceIMServersWithRetry retry after " + failureType + " failure, delay=" + delay + "ms, attempt=" + nextRetryCount);

            try {
                // Sleeps on the calling thread, so the whole fetch blocks for the backoff; the
                // retry is a recursive call, so the stack grows by one level per attempt.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Logger.warn("NetWork->ConnectConfigManager", "raceIMServersWithRetry interrupted, attempt=" + nextRetryCount);
                // Returns null rather than an outcome; executeRacingAndBuildResultWithRetry
                // handles null the same way as a failed outcome.
                return null;
            }

            return raceIMServersWithRetry(appId, imServerList, region, connectError, nextRetryCount);
        } else {
            // 所有重试都失败
            Logger.error("NetWork->ConnectConfigManager", "raceIMServersWithRetry failed, all attempts exhausted after " + failureType + " failure, need to refresh navigation config, errorCode=" + connectError.getErrorCodeBuilder().build());

            // 设置InitializationErrorType，让调用者重新获取导航节点配置
            if ("".equals(connectError.getErrorCodeBuilder().getErrorTypeCode())) {
                // A type is set only when getErrorTypeCode() is empty, so an earlier one such as
                // '00' is kept. For example, a second racing round that fails on TCP after the
                // first round failed on HTTP keeps '10'. 'HTTP' maps to '10' and any other
                // failureType to '20'.
                if ("HTTP".equals(failureType)) {
                    connectError.getErrorCodeBuilder().withInitializationErrorType("10");
                } else {
                    connectError.getErrorCodeBuilder().withInitializationErrorType("20");
                }
            }

            // The failed outcome carries whichever single result the caller passed in.
            return new RaceOutcome(tcpResult, httpResult, false);
        }
    }

    /**
     * Calculate exponential backoff delay with jitter
     */
    public final long calculateBackoffDelay(int retryCount, long baseDelay, long maxDelay, double multiplier, double jitterFactor) {
        // 计算基础延迟: baseDelay * (multiplier^(retryCount-1))
        double exponentialDelay = baseDelay * Math.pow(multiplier, retryCount - 1);

        // 限制最大延迟
        long cappedDelay = Math.min((long) exponentialDelay, maxDelay);

        // 添加抖动
        double jitter = 1.0 + (Math.random() * jitterFactor);
        // The cap applies before the jitter, so the result can exceed maxDelay by up to
        // jitterFactor. For example, retryCount 10 gives 50 × 1.5^9 ≈ 1922, capped to 1000, times
        // up to 1.2, so at most 1199 ms. retryCount 0 would give 50 / 1.5 ≈ 33 before jitter.
        long finalDelay = (long) (cappedDelay * jitter);

        // The value logged as baseDelay is the uncapped exponential delay, not the baseDelay
        // parameter.
        Logger.debug("NetWork->ConnectConfigManager", "calculateBackoffDelay, attempt=" + retryCount + ", baseDelay=" + exponentialDelay + ", maxDelay=" + maxDelay + ", finalDelay=" + finalDelay);
        return finalDelay;
    }

    /**
     * 执行竞速并构建结果 - 带重试机制
     */
    public final ConnectConfigEntity executeRacingAndBuildResult(String dnsType, String appId, IMServerListEntity imServerList, ConnectErrorEntity connectError, String region, List<String> dnsErrorList) {
        // Starts the outer round counter at 0. With two attempts per round inside
        // raceIMServersWithRetry, up to four HTTP+TCP attempts run before the fetch fails.
        return executeRacingAndBuildResultWithRetry(dnsType, appId, imServerList, connectError, region, 0, dnsErrorList);
    }

    /**
     * 执行竞速并构建结果 - 带重试机制的内部实现
     *
     * @param dnsType 导航节点的dnsType
     * @param appId 企业号
     * @param imServerList IM服务器列表
     * @param connectError 连接错误实体
     * @param retryCount 当前重试次数 (0=首次尝试, 1=重试)
     */
    public final ConnectConfigEntity executeRacingAndBuildResultWithRetry(String dnsType, String appId, IMServerListEntity imServerList, ConnectErrorEntity connectError, String region, int retryCount, List<String> dnsErrorList) {

        try {
            Logger.debug("NetWork->ConnectConfigManager", "executeRacingAndBuildResultWithRetry, step1: IM server racing, attempt=" + (retryCount + 1));
            // raceIMServers starts its own attempt count at 0, so each round gets both inner
            // attempts, while connectError keeps collecting entries across rounds.
            RaceOutcome raceOutcome = raceIMServers(appId, imServerList, region, connectError);

            // A null outcome (interrupted backoff) and a failed outcome both take the retry
            // branch.
            if (raceOutcome != null && raceOutcome.isSuccess()) {
                RaceTcpResultEntity tcpResult = raceOutcome.getTcpResult();
                RaceHttpResultEntity httpResult = raceOutcome.getHttpResult();

                // Step2: Build unified result with winners
                ConnectConfigEntity result = new ConnectConfigEntity();
                result.setRacTcpResult(tcpResult);
                result.setRacHttpResult(httpResult);
                result.setImServerList(imServerList);
                // The result holds this fetch's connectError, including the sub-module code set by
                // the winning race.
                result.setConnectError(connectError);

                // 更新Logan和Sentry地址
                applyNavigationUrls(imServerList);

                // Cached only on success. A failed first round has already deleted the entry
                // through clearConnectCache, and any other failure leaves the stored entry as it
                // was.
                updateConnectConfigCache(appId, result);
                Logger.debug("NetWork->ConnectConfigManager", "Racing SUCCESS: TCP=" + tcpResult.getUrl() + ", HTTP=" + (httpResult != null ? httpResult.getUrl() : "null"));
                return result;
            } else {
                Logger.error("NetWork->ConnectConfigManager", "executeRacingAndBuildResultWithRetry, IM server racing failed, attempt=" + (retryCount + 1));

                // The second round does not fetch again; its failure ends the fetch with the error
                // type that retryOrFailRace set.
                if (retryCount >= 1) {
                    // 所有重试都失败
                    Logger.error("NetWork->ConnectConfigManager", "executeRacingAndBuildResultWithRetry, all retries exhausted, IM server racing failed");
                    throw new ConnectException("IM server racing failed after all retries", connectError);
                }

                // 重新获取导航配置
                Logger.debug("NetWork->ConnectConfigManager", "executeRacingAndBuildResultWithRetry, retry with fresh navigation config, attempt=" + (retryCount + 1));

                // 清除缓存以确保获取最新数据
                clearConnectCache(appId);
                // The caches were cleared just before this, so the KV entry and
                // NetworkCoreManager's cache for this appId are gone even if this refetch fails.
                // dnsType comes from the caller, which is 'default' when called from
                // fetchConnectConfig.
                List<NavigationNodeEntity> freshNavigationNodes = getNavigationNodes(dnsType, region, connectError, dnsErrorList);
                if (freshNavigationNodes == null || freshNavigationNodes.isEmpty()) {
                    LogUtils.eTag("NetWork->ConnectConfigManager", "IM服务器竞速时重新获取导航节点和IM服务器列表为空, dnsType=" + dnsType + ", dnsErrorList=" + dnsErrorList);
                    SentryReporter.getInstance().captureMessage("重试014099", "IM服务器竞速时重新获取导航节点和IM服务器列表为空,企业号=" + appId + ", dnsType=" + dnsType + ",dnsErrorList=" + dnsErrorList);
                    Logger.error("NetWork->ConnectConfigManager", "executeRacingAndBuildResultWithRetry, failed to get fresh navigation nodes");
                    throw new ConnectException("Failed to get fresh navigation nodes", connectError);
                }

                // 重新获取IM服务器列表 (强制刷新)
                IMServerListEntity freshImServerList = getOrFreshIMServerList(appId, freshNavigationNodes, region, true, connectError);
                // forceFresh is true here whatever the caller asked for, and a null list ends the
                // fetch instead of retrying.
                if (freshImServerList == null) {
                    Logger.error("NetWork->ConnectConfigManager", "executeRacingAndBuildResultWithRetry, failed to get fresh IM server list");
                    throw new ConnectException("Failed to get fresh IM server list", connectError);
                }

                // 递归重试
                return executeRacingAndBuildResultWithRetry(dnsType, appId, freshImServerList, connectError, region, retryCount + 1, dnsErrorList);
            }
        } catch (ConnectException e) {
            Logger.error("NetWork->ConnectConfigManager", "executeRacingAndBuildResultWithRetry failed, appId=" + appId + ", attempt=" + (retryCount + 1) + ", e=" + e);
            // ConnectExceptions, including those thrown above, pass through with their error
            // codes; any other exception becomes error type '20'.
            throw e;
        } catch (Exception e) {
            Logger.error("NetWork->ConnectConfigManager", "executeRacingAndBuildResultWithRetry unexpected error, appId=" + appId + ", attempt=" + (retryCount + 1) + ", e=" + e);
            connectError.getErrorCodeBuilder().withInitializationErrorType("20");
            throw new ConnectException("Unexpected error: " + e, connectError);
        }
    }

    /**
     * 获取子模块返回错误码前缀
     */
    public final String getSubModuleCodePrefix(ConnectErrorEntity connectError) {
        // Only codes of two or more characters give a prefix: '52' gives '5', while '5', an empty
        // code and null all give '0'.
        String initializationSubModule = connectError.getErrorCodeBuilder().getSubModuleCode();
        if (initializationSubModule != null && initializationSubModule.length() > 1) {
            initializationSubModule = initializationSubModule.substring(0, 1);
        } else {
            initializationSubModule = "0";
        }
        return initializationSubModule;
    }

    /**
     * 解析错误子模块代码的细化方法
     * 根据赢家URL来源和子模块前缀确定具体的错误子模块代码
     *
     * @param winner         竞速获胜者
     * @param imServerList   IM服务器列表
     * @param region         区域信息
     * @param connectError   连接错误实体
     * @return 错误子模块代码
     */
    public final String resolveErrorSubCode(RaceTcpResultEntity winner, IMServerListEntity imServerList,
                                            String region, ConnectErrorEntity connectError) {
        // A null winner, a null list or an empty winner URL all give '0'.
        if (winner == null || imServerList == null) {
            return "0";
        }

        String winnerUrl = winner.getUrl();
        if (TextUtils.isEmpty(winnerUrl)) {
            return "0";
        }

        // 检查是否来自fallback端点
        if (isFromFallbackEndpoints(winnerUrl, region)) {
            // A fallback match takes priority over the prefix: 'CN' in any case gives '8', and
            // every other region, null included, gives '9'.
            if ("CN".equalsIgnoreCase(region)) {
                return "8"; // 兜底中国区
            } else {
                return "9"; // 兜底其他区域
            }
        }

        String prefix = getSubModuleCodePrefix(connectError);
        // Outside the fallback case, only prefix '6' gives '3'; '5', '4' and everything else give
        // '1'.
        if ("5".equals(prefix)) {
            return "1";
        } else if ("6".equals(prefix)) {
            return "3";
        } else if ("4".equals(prefix)) {
            return "1";
        } else {
            return "1";
        }
    }


    /**
     * 检查URL是否来自fallback端点
     *
     * @param winnerUrl 赢家URL
     * @param region    区域信息
     * @return 是否来自fallback端点
     */
    public final boolean isFromFallbackEndpoints(String winnerUrl, String region) {
        // Matching uses substring containment, so a fallback entry that appears anywhere in
        // winnerUrl counts. Empty entries are skipped because an empty string is contained in
        // every string.
        if (TextUtils.isEmpty(winnerUrl)) {
            return false;
        }

        try {
            // 获取fallback端点列表
            List<String> fallbackNodes = NavigationManager.getInstance().getFallbackEndpointsByRegion(region);
            if (fallbackNodes == null || fallbackNodes.isEmpty()) {
                return false;
            }

            // 检查winnerUrl是否匹配任何fallback节点
            for (String fallbackNode : fallbackNodes) {
                if (!TextUtils.isEmpty(fallbackNode) && winnerUrl.contains(fallbackNode)) {
                    Logger.debug("NetWork->ConnectConfigManager",
                            "isFromFallbackEndpoints, url=" + winnerUrl + " matches fallback=" + fallbackNode);
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            Logger.error("NetWork->ConnectConfigManager",
                    "isFromFallbackEndpoints failed, url=" + winnerUrl + ", region=" + region + ", e=" + e);
            // Lookup errors count as not fallback, which sends resolveErrorSubCode on to the
            // prefix rule.
            return false;
        }
    }

    /**
     * 从IMServerListEntity的NavigationMeta中更新Logan和Sentry的地址
     */
    public final void applyNavigationUrls(IMServerListEntity imServerEntity) {
        // Both the navigation meta and its config are required; if either is missing, neither URL
        // is changed.
        if (imServerEntity == null || imServerEntity.getNavigationMeta() == null ||
                imServerEntity.getNavigationMeta().getConfig() == null) {
            return;
        }

        IMServerListEntity.NavigationConfig navConfig = imServerEntity.getNavigationMeta().getConfig();

        // 获取第一个Logan URL
        String bestLoganUrl = null;
        // Only the first entry of each list is used; the remaining URLs are ignored.
        if (navConfig.getLoganUrls() != null && !navConfig.getLoganUrls().isEmpty()) {
            bestLoganUrl = navConfig.getLoganUrls().get(0);
        }

        // 获取第一个Sentry DSN
        String bestSentryDsn = null;
        if (navConfig.getSentryUrls() != null && !navConfig.getSentryUrls().isEmpty()) {
            bestSentryDsn = navConfig.getSentryUrls().get(0);
        }

        // 更新Logan配置
        if (!TextUtils.isEmpty(bestLoganUrl)) {
            // Each update has its own try, so a failed LoganLogger update does not stop the
            // SentryReporter update that follows.
            try {
                LoganLogger.updateUrl(bestLoganUrl);
                Logger.debug("NetWork->ConnectConfigManager", "Logan URL updated: " + bestLoganUrl);
            } catch (Exception e) {
                Logger.warn("NetWork->ConnectConfigManager", "Failed to update Logan config: " + e);
            }
        }

        // 更新Sentry配置
        if (!TextUtils.isEmpty(bestSentryDsn)) {
            try {
                SentryReporter.updateDsn(bestSentryDsn);
                Logger.debug("NetWork->ConnectConfigManager", "Sentry DSN updated: " + bestSentryDsn);
            } catch (Exception e) {
                Logger.warn("NetWork->ConnectConfigManager", "Failed to update Record config: " + e);
            }
        }
    }

}
