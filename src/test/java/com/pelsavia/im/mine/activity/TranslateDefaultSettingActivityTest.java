/*
 * Tests the translation default settings screen. It loads the receive defaults seeded on the stub
 * server and lets the user pick a send channel and language from a list dialog. Each pick is saved
 * to the server and to local preferences and shows again on a reopened screen. Picking a language
 * before a channel is redirected to the channel picker, and the screen closes on a
 * translate_switch event once AppConfig.translateSwitch is false. That flag is set true before
 * each test.
 */
package com.pelsavia.im.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavia.im.mine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.EventBus;
import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class TranslateDefaultSettingActivityTest extends MineFixture {
    @Before
    public void setUp() throws Exception {
        signInFully();
        AppConfig.translateSwitch = true;
        synchronized (server.store) {
            // Only receive fields are seeded, so held() returns null for every send field until
            // one is picked.
            server.store.table("translateDefaults").add(uid, JsonParser.parseString("{receiveChannel:google,"
                    + "receiveChannelName:Google,receiveTargetLang:en,receiveTargetLangName:English}"));
        }
    }

    private TranslateDefaultSettingActivity open() {
        return Robolectric.buildActivity(TranslateDefaultSettingActivity.class).setup().get();
    }

    /**
     * Options load asynchronously, so this polls until the latest dialog is showing and its list
     * has rows. The one-element array lets the lambda hand the list back.
     */
    private static RecyclerView picker() throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A dismissed dialog still counts as the latest one, so it is skipped until a new one
            // shows.
            list[0] = d != null && d.isShowing() ? d.findViewById(R.id.rv) : null;
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    /**
     * Opens the picker from the row and clicks the option whose text equals name; the test fails
     * if no row matches.
     */
    private static void pick(View row, String name) throws InterruptedException {
        row.performClick();
        RecyclerView list = picker();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i)).getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        fail("no option " + name);
    }

    /**
     * Returns a field of the server's stored config for uid as a string, or null when absent, read
     * under the store lock.
     */
    private static String held(String field) {
        synchronized (server.store) {
            JsonObject config = server.store.table("translateDefaults").getAsJsonObject(uid);
            return config.has(field) ? config.get(field).getAsString() : null;
        }
    }

    @Test
    public void defaultsLoadedChangedAndKept() throws Exception {
        TranslateDefaultSettingActivity screen = open();
        await(() -> "English".contentEquals(screen.mBinding.tvTranslateSettingLanguage.getText()));
        assertEquals("Google", screen.mBinding.tvTranslateSettingChannel.getText().toString());

        pick(screen.mBinding.llTranslateSettingChannelSend, "DeepL");
        // The server keeps the channel's code ("deepl"), while the list shows its name ("DeepL").
        await(() -> "deepl".equals(held("sendChannel")));
        pick(screen.mBinding.llTranslateSettingLanguageSend, "French");
        await(() -> "fr".equals(held("sendTargetLang")));
        // Picking send values leaves the receive language as it was.
        assertEquals("en", held("receiveTargetLang"));
        // The config is also cached as JSON in preferences, under a key that includes the user id.
        await(() -> PreferenceStore.getPreferences().getString("TranslateDefaultConfig_" + uid, "").contains("\"sendTargetLang\":\"fr\""));

        TranslateDefaultSettingActivity again = open();
        await(() -> "French".contentEquals(again.mBinding.tvTranslateSettingLanguageSend.getText()));
        assertEquals("DeepL", again.mBinding.tvTranslateSettingChannelSend.getText().toString());
    }

    @Test
    public void aLanguageBeforeAChannelAsksForTheChannel() throws Exception {
        TranslateDefaultSettingActivity screen = open();
        screen.mBinding.llTranslateSettingLanguageSend.performClick();
        // Tapping the language first shows this toast and then opens the channel picker, as the
        // dialog title shows.
        assertEquals(screen.getString(R.string.chat_translate_setting_tips1_2), ShadowToast.getTextOfLatestToast());
        picker();
        assertEquals(screen.getString(R.string.chat_translate_select_channel),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void closesWhenTranslationIsSwitchedOff() {
        TranslateDefaultSettingActivity screen = open();
        AppConfig.translateSwitch = false;
        // Finishing is asserted without waiting, so the event reaches the screen before setValue
        // returns.
        EventBus.getInstance().with("translate_switch").setValue("");
        assertTrue(screen.isFinishing());
    }
}
