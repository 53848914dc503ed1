// Stand-in for the com.ioik.network SDK's NetworkQualityDetectorImpl: times a TCP connect to each active IM server, again every period.
package com.ioik.network.quality;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ioik.network.entity.IMServerListEntity;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NetworkQualityDetectorImpl implements NetworkQualityDetector {
    public static final long PERIOD_MS = 10_000;
    public static final int CONNECT_TIMEOUT_MS = 3_000;

    public final Context context;
    /** The latest connect time per "ip:port", -1 when unreachable. */
    public final Map<String, Long> latencyMs = new ConcurrentHashMap<>();
    public volatile DetectionListener listener;
    private ScheduledExecutorService timer;

    public NetworkQualityDetectorImpl(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void startDetection(IMServerListEntity imServerList) {
        stopDetection();
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "network-quality");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleWithFixedDelay(() -> probe(imServerList), 0, PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void stopDetection() {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
    }

    public synchronized boolean isRunning() {
        return timer != null;
    }

    @Override
    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    private void probe(IMServerListEntity imServerList) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        for (IMServerListEntity.IMServerEndpoint endpoint : imServerList.getImServers()) {
            if (!endpoint.isActive()) {
                continue;
            }
            long latency = -1;
            if (network != null && network.isConnected()) {
                long start = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(endpoint.getIp(), endpoint.getPort()), CONNECT_TIMEOUT_MS);
                    latency = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
                } catch (Exception e) {
                    latency = -1;
                }
            }
            String key = endpoint.getIp() + ":" + endpoint.getPort();
            latencyMs.put(key, latency);
            DetectionListener l = listener;
            if (l != null) {
                l.onDetected(key, latency);
            }
        }
    }
}
