/*
 * Tests the per-chat translation settings screen. It covers filling unset fields from a saved
 * default config, picking channels and languages from a dialog list, turning on the receive (auto)
 * and send (realtime) switches, refusing actions until a channel and language are set, and closing
 * when the app-wide translate switch goes off. @Before signs in as UID and turns on
 * AppConfig.translateSwitch. Each test opens the screen with its own chat id, so the server rows
 * read by uploaded, keyed by user, 1 and chat, stay apart between tests. pick and uploaded both
 * poll with await, so a picker that never opens or a value that never reaches the server fails by
 * timeout.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pelsavia.base.translate.TranslateManager;
import com.pelsavia.im.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.EventBus;
import unnamed.PreferenceStore;
import unnamed.SessionFixture;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class TranslateSettingActivityTest extends SessionFixture {
    static final String UID = "10001";

    @Before
    public void signedIn() throws Exception {
        signIn();
        UserManager.getInstance().getLoginModel().userUID = UID;
        AppConfig.translateSwitch = true;
    }

    static TranslateSettingActivity open(String chatId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslateSettingActivity.class).putExtra("mChatId", chatId);
        return Robolectric.buildActivity(TranslateSettingActivity.class, intent).setup().get();
    }

    /** Taps row, waits for the picker's list and taps the option named name. */
    static void pick(View row, String name) throws InterruptedException {
        row.performClick();
        // A one-element array lets the lambda pass the found list out, since a lambda can only
        // capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing dialog counts, and the wait goes on until its list has at least one
            // row.
            list[0] = d != null && d.isShowing() ? d.findViewById(R.id.rv) : null;
            return list[0] != null && list[0].getChildCount() > 0;
        });
        for (int i = 0; i < list[0].getChildCount(); i++) {
            // contentEquals compares the option's CharSequence text directly, with no toString
            // needed.
            if (name.contentEquals(((TextView) list[0].getChildAt(i)).getText())) {
                list[0].getChildAt(i).performClick();
                return;
            }
        }
        // Only laid-out rows are searched, so an option outside the visible rows also ends here.
        fail("no option " + name);
    }

    static JsonObject uploaded(String chatId, String field, String value) throws InterruptedException {
        JsonObject[] config = new JsonObject[1];
        await(() -> {
            // The key for chat "chat-pick" is "10001:1:chat-pick"; the row is fetched again on
            // each poll.
            config[0] = server.store.table("translateConfigs").getAsJsonObject(UID + ":1:" + chatId);
            // The wait goes on until field holds exactly value, so an earlier upload with another
            // value does not end it; the row seen at that moment is returned.
            return config[0] != null && value.equals(config[0].get(field).getAsString());
        });
        return config[0];
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsTheStoredSettingsFillingGapsFromTheDefaultConfig() throws Exception {
        // The default config puts DeepL and German on the send side and Google and Japanese on the
        // receive side.
        PreferenceStore.getInstance().putString("TranslateDefaultConfig_" + UID, "{\"sendChannel\":\"deepl\",\"sendChannelName\":\"DeepL\","
                + "\"sendTargetLang\":\"de\",\"sendTargetLangName\":\"German\",\"receiveChannel\":\"google\","
                + "\"receiveChannelName\":\"Google\",\"receiveTargetLang\":\"ja\",\"receiveTargetLangName\":\"Japanese\"}");
        TranslateSettingActivity a = open("chat-default");
        // None of these fields are set for this chat, so every label comes from the default
        // config.
        assertEquals("Google", a.mBinding.tvTranslateSettingChannel.getText().toString());
        assertEquals("Japanese", a.mBinding.tvTranslateSettingLanguage.getText().toString());
        assertEquals("German", a.mBinding.tvTranslateSettingLanguageSend.getText().toString());
        // TranslateManager keeps the receive language code, "ja", for this chat.
        assertEquals("ja", TranslateManager.getInstance().getAutoTranslateSetting(UID, "chat-default").getTranslateLanguageCode());
        // Opening the screen alone sends the filled send side to the server: targetLang "de" with
        // channel "deepl".
        assertEquals("deepl", uploaded("chat-default", "targetLang", "de").get("channel").getAsString());
    }

    @Test
    public void picksChannelsAndLanguagesKeptOnReopening() throws Exception {
        TranslateSettingActivity a = open("chat-pick");
        pick(a.mBinding.llTranslateSettingChannel, "Google");
        pick(a.mBinding.llTranslateSettingLanguage, "Japanese");
        // Picking the receive language shows a success toast.
        assertEquals(a.getString(R.string.set_success), toast());
        pick(a.mBinding.llTranslateSettingChannelSend, "DeepL");
        pick(a.mBinding.llTranslateSettingLanguageSend, "French");
        assertEquals("deepl", uploaded("chat-pick", "targetLang", "fr").get("channel").getAsString());

        // A new screen for the same chat must show all three picks.
        TranslateSettingActivity again = open("chat-pick");
        assertEquals("Japanese", again.mBinding.tvTranslateSettingLanguage.getText().toString());
        assertEquals("DeepL", again.mBinding.tvTranslateSettingChannelSend.getText().toString());
        assertEquals("French", again.mBinding.tvTranslateSettingLanguageSend.getText().toString());
    }

    @Test
    public void automaticTranslationSwitchesOnAndOffAndIsKept() throws Exception {
        TranslateSettingActivity a = open("chat-auto");
        pick(a.mBinding.llTranslateSettingChannel, "Google");
        pick(a.mBinding.llTranslateSettingLanguage, "English");
        // The llSwitch row toggles the receive-side switch, whose upload carries
        // receiveTranslateSwitch "1" and the chosen receiveTargetLang "en".
        a.mBinding.llSwitch.performClick();
        assertTrue(a.mBinding.sbAutoTranslate.isChecked());
        assertEquals("en", uploaded("chat-auto", "receiveTranslateSwitch", "1").get("receiveTargetLang").getAsString());
        assertTrue(open("chat-auto").mBinding.sbAutoTranslate.isChecked());
        // Changing the language while the switch is on uploads the new receiveTargetLang.
        pick(a.mBinding.llTranslateSettingLanguage, "Japanese");
        uploaded("chat-auto", "receiveTargetLang", "ja");

        a.mBinding.llSwitch.performClick();
        assertFalse(a.mBinding.sbAutoTranslate.isChecked());
        uploaded("chat-auto", "receiveTranslateSwitch", "0");
        assertFalse(open("chat-auto").mBinding.sbAutoTranslate.isChecked());
    }

    @Test
    public void realtimeTranslationSwitchesOnAndOffAndIsKept() throws Exception {
        TranslateSettingActivity a = open("chat-realtime");
        pick(a.mBinding.llTranslateSettingChannelSend, "DeepL");
        pick(a.mBinding.llTranslateSettingLanguageSend, "German");
        // The realtime switch is tied to the send side and uploads translateSwitch "1" with the
        // send targetLang.
        a.mBinding.llSwitchRealtime.performClick();
        assertTrue(a.mBinding.sbAutoTranslateRealtime.isChecked());
        assertEquals("de", uploaded("chat-realtime", "translateSwitch", "1").get("targetLang").getAsString());
        assertTrue(open("chat-realtime").mBinding.sbAutoTranslateRealtime.isChecked());

        a.mBinding.llSwitchRealtime.performClick();
        assertFalse(a.mBinding.sbAutoTranslateRealtime.isChecked());
        uploaded("chat-realtime", "translateSwitch", "0");
    }

    @Test
    public void refusesLanguagesAndSwitchesWithoutAChannelAndALanguage() throws Exception {
        TranslateSettingActivity a = open("chat-refused");
        // With no channel chosen, the language row shows tips1 and opens no picker.
        a.mBinding.llTranslateSettingLanguage.performClick();
        assertEquals(a.getString(R.string.chat_translate_setting_tips1), toast());
        // The auto switch shows tips2 and the realtime switch shows tips3, and neither turns on.
        a.mBinding.llSwitch.performClick();
        assertEquals(a.getString(R.string.chat_translate_setting_tips2), toast());
        assertFalse(a.mBinding.sbAutoTranslate.isChecked());
        a.mBinding.llSwitchRealtime.performClick();
        assertEquals(a.getString(R.string.chat_translate_setting_tips3), toast());
        assertFalse(a.mBinding.sbAutoTranslateRealtime.isChecked());

        pick(a.mBinding.llTranslateSettingChannel, "Google");
        // A channel without a language still gets tips2 for the auto switch.
        a.mBinding.llSwitch.performClick();
        assertEquals(a.getString(R.string.chat_translate_setting_tips2), toast());
        assertFalse(a.mBinding.sbAutoTranslate.isChecked());
        // Nothing is stored for the chat in TranslateManager after these refused actions.
        assertEquals(null, TranslateManager.getInstance().getAutoTranslateSetting(UID, "chat-refused"));
    }

    @Test
    public void closesWhenTranslationIsSwitchedOffForTheUser() {
        TranslateSettingActivity a = open("chat-off");
        assertFalse(a.isFinishing());
        // The global flag is turned off first, then an empty value is posted on the
        // "translate_switch" channel; after that the screen must be finishing.
        AppConfig.translateSwitch = false;
        EventBus.getInstance().with("translate_switch").setValue("");
        assertTrue(a.isFinishing());
    }
}
