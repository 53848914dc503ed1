/*
 * Robolectric tests for the two chat link adapters, built on data from the fixture's server store.
 * itemsOfGroup seeds one link for group 20001, signs in, and builds the item list as two built-in
 * items followed by the links fetched through ChatLinkGetListApi. show hosts an adapter in a
 * RecyclerView on a started Activity and runs the main looper so rows exist before the assertions
 * read their views.
 */
package com.pelsavia.im.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.http.api.ChatLinkGetListApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.RequestHolder;
import unnamed.SessionFixture;

@RunWith(RobolectricTestRunner.class)
public class ChatLinkAdaptersTest extends SessionFixture {

    /**
     * The built-in items 1 and 2 are added before the request starts, so the fetched link always
     * ends up third.
     */
    private List<ChatLinkRvAdapter.ChatLinkItem> itemsOfGroup() throws Exception {
        JsonObject link = new JsonObject();
        link.addProperty("id", "l1");
        link.addProperty("tagName", "Rules");
        link.addProperty("tagIcon", "");
        JsonArray links = new JsonArray();
        links.add(link);
        server.store.table("chatLinks").add("20001", links);
        signIn();
        List<ChatLinkRvAdapter.ChatLinkItem> items = new ArrayList<>();
        items.add(new ChatLinkRvAdapter.ChatLinkItem(1));
        items.add(new ChatLinkRvAdapter.ChatLinkItem(2));
        HttpManager.postAsync(new ChatLinkGetListApi().setChatId("20001"),
                new HttpCallback<HttpData<List<ChatLinkGetListApi.ChatLinkDTO>>>(new RequestHolder<>()) {
                    @Override
                    public void onSucceed(HttpData<List<ChatLinkGetListApi.ChatLinkDTO>> result) {
                        // Each returned DTO becomes one item; with the single seeded link this
                        // adds exactly one.
                        result.getData().forEach(dto -> items.add(new ChatLinkRvAdapter.ChatLinkItem(dto)));
                    }
                });
        // Waits until the asynchronous callback has appended the fetched link; returning earlier
        // would give the adapter only the two built-in rows.
        await(() -> items.size() == 3);
        return items;
    }

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        // Idling the main looper runs the pending layout pass, so the RecyclerView has attached
        // its row views before getChildCount or getChildAt are used.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return rv;
    }

    private static String name(RecyclerView rv, int row) {
        // The row is a child index, which equals the adapter position here because nothing has
        // scrolled.
        return ((TextView) rv.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void theLinkBarShowsTheBuiltInRowsAndTheChatsLinks() throws Exception {
        RecyclerView rv = show(new ChatLinkRvAdapter(itemsOfGroup()));
        // Item kinds 1 and 2 render fixed labels, and the third row renders the link's tagName.
        assertEquals(3, rv.getChildCount());
        assertEquals("Chat history", name(rv, 0));
        assertEquals("Group notice", name(rv, 1));
        assertEquals("Rules", name(rv, 2));
    }

    @Test
    public void theManagerOffersEditOnlyForTheChatsOwnLinks() throws Exception {
        RecyclerView rv = show(new ChatLinksSettingPopRvAdapter(itemsOfGroup()));
        assertEquals("Rules", name(rv, 2));
        for (int row = 0; row < 3; row++) {
            // Only row 2, the fetched link, shows an edit button, and the sort button stays hidden
            // on every row in the adapter's initial state.
            assertEquals(row == 2 ? View.VISIBLE : View.GONE, rv.getChildAt(row).findViewById(R.id.bt_edit).getVisibility());
            assertEquals(View.GONE, rv.getChildAt(row).findViewById(R.id.bt_sort).getVisibility());
        }
        // ChatLinkItem compares by value: two separately built items of kind 2 are equal.
        assertEquals(new ChatLinkRvAdapter.ChatLinkItem(2), new ChatLinkRvAdapter.ChatLinkItem(2));
    }
}
