/*
 * Tests the translation path of notice publishing, with AppConfig.translateSwitch on during each
 * test and off afterwards. The editor picks a channel and languages from dialog rows, then starts
 * the translate screen with them. That screen translates the original into each language, lets a
 * failed row be retried and a row be edited, and publishes the content with the translations as a
 * JSON string. One test changes the server's channel data and restores it in a finally block.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavia.im.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class GroupNoticeTranslateTest extends NoticeSendFixture {
    @Before
    public void setUp() throws Exception {
        signInFully();
        // The switch is static and shared, so tearDown resets it for the tests that run later.
        AppConfig.translateSwitch = true;
    }

    @After
    public void tearDown() {
        AppConfig.translateSwitch = false;
    }

    /**
     * Waits for the choice dialog's list to fill, clicks the first row whose label equals name,
     * and fails naming the row if none matches.
     */
    private static void tapRow(String name) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && rows() != null && rows().getChildCount() > 0);
        for (int i = 0; i < rows().getChildCount(); i++) {
            android.widget.TextView label = rows().getChildAt(i).findViewById(R.id.tv_name);
            if (name.equals(label.getText().toString())) {
                rows().getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Looked up again on each call, so it always reads the latest dialog.
     */
    private static ViewGroup rows() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.rv_choices);
    }

    @Test
    public void theEditorChoosesAChannelAndLanguagesAndOpensTheTranslations() throws Exception {
        GroupNoticeActivity editor = Robolectric.buildActivity(GroupNoticeActivity.class, new Intent().putExtra("chatId", ownGroup())
                .putExtra("groupRole", 1).putExtra("groupNotice", "").putExtra("noticeId", "")).setup().get();
        editor.mBinding.llTranslateLanguage.performClick();
        // Languages cannot be chosen before a channel.
        awaitToast("Choose a translation channel first");
        editor.mBinding.llTranslateChannel.performClick();
        tapRow("DeepL");
        assertEquals("DeepL", editor.mBinding.tvChannel.getText().toString());
        // Picking a channel fills in English asynchronously, so the test polls for it.
        await(() -> "English".equals(editor.mBinding.tvLanguage.getText().toString()));
        editor.mBinding.llTranslateLanguage.performClick();
        tapRow("French");
        // Chosen languages are joined with "、" in the order they were picked.
        assertEquals("English、French", editor.mBinding.tvLanguage.getText().toString());

        editor.mBinding.noticeInput.setText("Hello team");
        editor.mBinding.tvSubmitTranslate.performClick();
        Intent review = shadowOf(editor).getNextStartedActivity();
        // The screen is handed the channel's id rather than its shown label, plus the languages as
        // a JSON array of slug and name.
        assertEquals("deepl", review.getStringExtra("mChannelId"));
        JsonArray languages = JsonParser.parseString(review.getStringExtra("languages")).getAsJsonArray();
        // English came first, so French is at index 1.
        assertEquals("fr", languages.get(1).getAsJsonObject().get("slug").getAsString());
    }

    @Test
    public void everyLanguageIsTranslatedAFailedOneRetriedOneEditedThenPublished() throws Exception {
        String group = ownGroup();
        Intent intent = new Intent().putExtra("chatId", group).putExtra("groupNotice", "").putExtra("noticeId", "")
                .putExtra("mChannelId", "deepl").putExtra("originalText", "Hello team").putExtra("languages",
                        "[{\"slug\":\"en\",\"name\":\"English\"},{\"slug\":\"fr\",\"name\":\"French\"},{\"slug\":\"ja\",\"name\":\"Japanese\"}]");
        GroupNoticeTranslateActivity screen = Robolectric.buildActivity(GroupNoticeTranslateActivity.class, intent).setup().get();
        // Publish being enabled is taken as the sign that the translation results are in.
        await(screen.mBinding.noticePublish::isEnabled);
        // The server's translation prefixes the slug, as in "[en] Hello team".
        assertEquals("[en] Hello team", screen.languages.get(0).getContent());
        assertEquals("Translation failed, tap to try again", screen.languages.get(2).getContent());

        JsonObject deepl;
        synchronized (server.store) {
            // Index 1 of translateChannels is the channel under test; adding ja to its lang_table
            // lets the retry succeed.
            deepl = server.store.data.getAsJsonArray("translateChannels").get(1).getAsJsonObject();
            deepl.getAsJsonArray("lang_table").add(JsonParser.parseString("{\"slug\":\"ja\",\"name\":\"Japanese\"}"));
        }
        try {
            // Tapping a failed row retries only that language.
            screen.mBinding.recList.getChildAt(2).findViewById(R.id.ll_content).performClick();
            await(() -> "[ja] Hello team".equals(screen.languages.get(2).getContent()));
        } finally {
            synchronized (server.store) {
                // Removes the entry added above at index 3, which assumes the table held three
                // entries before; the finally block restores it even when the wait fails.
                deepl.getAsJsonArray("lang_table").remove(3);
            }
        }

        screen.mBinding.recList.getChildAt(1).findViewById(R.id.ll_edit).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_content) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("Bonjour l'équipe");
        // Confirming the edit dialog replaces the row's text at once, without translating again.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("Bonjour l'équipe", screen.languages.get(1).getContent());

        screen.mBinding.noticePublish.performClick();
        GroupNoticeScreensTest.clickInDialog(R.id.tv_notify_only);
        await(screen::isFinishing);
        JsonObject row = as("token-alice", "/group/notice/list", "groupId", group).getAsJsonObject().getAsJsonArray("rows").get(0).getAsJsonObject();
        // translateContent is a JSON string holding channelId plus one entry per slug, while
        // content keeps the original text.
        JsonObject translations = JsonParser.parseString(row.get("translateContent").getAsString()).getAsJsonObject();
        assertEquals("deepl", translations.get("channelId").getAsString());
        assertEquals("Bonjour l'équipe", translations.get("fr").getAsString());
        assertEquals("[ja] Hello team", translations.get("ja").getAsString());
        assertEquals("Hello team", row.get("content").getAsString());
    }

    @Test
    public void aMissingEnglishTranslationStopsThePublish() throws Exception {
        // A channel id the server has no entry for, so the English translation cannot be made.
        Intent intent = new Intent().putExtra("chatId", ownGroup()).putExtra("mChannelId", "nowhere")
                .putExtra("originalText", "Hi").putExtra("languages", "[{\"slug\":\"en\",\"name\":\"English\"}]");
        GroupNoticeTranslateActivity screen = Robolectric.buildActivity(GroupNoticeTranslateActivity.class, intent).setup().get();
        await(screen.mBinding.noticePublish::isEnabled);
        screen.mBinding.noticePublish.performClick();
        // Even after a choice is made in the publish dialog, the screen refuses to publish without
        // English and stays open.
        GroupNoticeScreensTest.clickInDialog(R.id.tv_pin_only);
        awaitToast("The English translation is missing");
        assertTrue(!screen.isFinishing());
    }
}
