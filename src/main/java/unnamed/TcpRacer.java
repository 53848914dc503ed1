/*
 * Races TCP connections to the active endpoints of a server list and reports the first that
 * accepts. race turns each active endpoint into an "ip:port" text, starts one connect per address
 * on a pool of the same size, then takes results in the order they finish and returns on the first
 * success. Each failed attempt, and an empty list, adds a RaceFailure to the shared connectError;
 * null means no attempt succeeded.
 */
package unnamed;

import com.ioik.network.entity.ConnectErrorEntity;
import com.ioik.network.entity.IMServerListEntity;
import com.ioik.network.entity.RaceTcpResultEntity;
import com.ioik.network.race.base.RaceFailure;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Connects to every active IM server of a list at once: the first to accept wins ("ip:port"); null when none does. */
public class TcpRacer {
    public static final int CONNECT_TIMEOUT_MS = 3_000;

    public final String appId;
    public final IMServerListEntity imServerList;
    public final ConnectErrorEntity connectError;

    public TcpRacer(String appId, IMServerListEntity imServerList, ConnectErrorEntity connectError) {
        this.appId = appId;
        this.imServerList = imServerList;
        this.connectError = connectError;
    }

    public RaceTcpResultEntity race() throws InterruptedException {
        List<String> addresses = new ArrayList<>();
        for (IMServerListEntity.IMServerEndpoint endpoint : imServerList.getImServers()) {
            if (endpoint != null && endpoint.isActive()) {
                addresses.add(endpoint.getIp() + ":" + endpoint.getPort());
            }
        }
        // Checked before the pool is built, because a fixed pool of zero threads cannot be
        // created; the recorded failure carries the appId.
        if (addresses.isEmpty()) {
            connectError.getTcpFailure().add(new RaceFailure("TcpRacer", new IOException("no active IM server, appId=" + appId)));
            return null;
        }
        ExecutorService pool = Executors.newFixedThreadPool(addresses.size());
        CompletionService<String> race = new ExecutorCompletionService<>(pool);
        for (String address : addresses) {
            race.submit(() -> connect(address));
        }
        try {
            // take blocks for the next attempt to finish; one pass per address means every outcome
            // is seen before the method gives up.
            for (int i = 0; i < addresses.size(); i++) {
                try {
                    return new RaceTcpResultEntity(race.take().get());
                } catch (ExecutionException e) {
                    connectError.getTcpFailure().add(new RaceFailure("TcpRacer", e.getCause()));
                }
            }
            return null;
        } finally {
            // Runs on every exit, interrupting attempts still under way after a winner and letting
            // the pool's threads end.
            pool.shutdownNow();
        }
    }

    private static String connect(String address) throws IOException {
        int colon = address.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            // Prefixing the address makes each recorded failure name its endpoint.
            throw new IOException(address + ": " + e.getMessage(), e);
        }
        return address;
    }
}
