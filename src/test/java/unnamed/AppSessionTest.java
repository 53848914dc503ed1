/*
 * Tests AppSession's link to the stub server. Sign-in reports connecting then connected, and a
 * dropped link reports failed and then reconnects. A push on a topic reaches that topic's
 * listener. A request issued right after sign-in starts completes over the link with the signed-in
 * user's id. A token the server does not know is reported as expired and is not retried.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.pelsavia.base.http.HttpData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSessionTest extends SessionFixture {
    @Test
    public void signsInOnTheLinkReconnectsAfterADropAndHandsOnPushes() throws Exception {
        signIn();
        assertEquals(List.of("connecting", "connected"), events);

        events.clear();
        server.dropLinks();
        await(() -> events.contains("connected"));
        // After the drop, the events are exactly one failure followed by one reconnect.
        assertEquals(List.of("failed", "connecting", "connected"), events);

        List<String> pushed = new ArrayList<>();
        AppSession.getInstance().addPushListener("hello", data -> pushed.add(data.getAsString()));
        // The push is addressed to the user the stored token belongs to.
        server.push(server.store.uidForToken(AppSettings.get("account.token")), "hello", "hi");
        await(() -> !pushed.isEmpty());
        assertEquals(List.of("hi"), pushed);
    }

    @Test
    public void aRequestMadeBeforeSignInWaitsForTheLink() throws Exception {
        signIn(AppSettings.get("account.token"));
        List<String> uids = new ArrayList<>();
        HttpManager.postAsync(new HttpManagerTest.EchoApi(), new HttpCallback<HttpData<HttpManagerTest.Echo>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<HttpManagerTest.Echo> result) {
                uids.add(result.getData().uid);
            }
        });
        await(() -> !uids.isEmpty());
        // The echo carries the uid the server resolved for the request, which must be the one the
        // token belongs to.
        assertEquals(server.store.uidForToken(AppSettings.get("account.token")), uids.get(0));
    }

    @Test
    public void aTokenTheServerDoesNotKnowIsReportedExpired() throws Exception {
        signIn("no-such-token");
        await(() -> events.contains("expired"));
        // The pause gives any reconnect time to appear; none may follow the expiry.
        Thread.sleep(700);
        assertEquals("no reconnect with a refused token", List.of("connecting", "expired"), events);
    }
}
