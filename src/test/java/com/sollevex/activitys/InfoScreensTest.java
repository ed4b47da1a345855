/*
 * Robolectric tests that build several informational screens through their lifecycle, act on them
 * through clicks or intent extras, and read the outcome from Robolectric shadows or from stored
 * preferences. The shadows used are the clipboard, the latest toast, the next started activity and
 * the last address given to a WebView. Screens that load a page need the main looper idled before
 * their title is read. Keypad entry reuses the helpers of the app-lock tests, so those helpers
 * must keep building and typing into a KeyActivity.
 */
package com.sollevex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.common.util.SystemUtil;
import com.sollevex.main.R;
import com.sollevex.main.Voice360;
import com.sollevex.will.activitys.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    /**
     * Robolectric's application for this test, used to build intents and to reach system services
     * and resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aboutShowsTheVersionAndCopiesTheWeChatId() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The label is compared with SystemUtil's version name read from the same activity, so no
        // version is hard-coded in the test.
        assertEquals(SystemUtil.getAppVersionName(about),
                ((TextView) about.findViewById(R.id.tvVersionCode)).getText().toString());
        // Clicking this button must put the expected id as the first item of the clipboard's
        // primary clip.
        about.findViewById(R.id.btnCallPhone).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example_wx", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void helpAndWebPagesLoadTheirAddress() {
        // HelpActivity takes its page address from the voiceurl extra and its title from the
        // voicetitle extra.
        Intent help = new Intent(app, HelpActivity.class).putExtra("voiceurl", "http://127.0.0.1:9/help.html")
                .putExtra("voicetitle", "Help");
        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // Runs the work the screen posted during setup, so the title and the address are set
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Help", ((TextView) helpScreen.findViewById(R.id.webtitle)).getText().toString());
        // getLastLoadedUrl reports the last address passed to loadUrl on the shadowed WebView.
        assertEquals("http://127.0.0.1:9/help.html",
                shadowOf((WebView) helpScreen.findViewById(R.id.webkitWebView1)).getLastLoadedUrl());

        // WebActivity reads its address from the url extra instead.
        Intent web = new Intent(app, WebActivity.class).putExtra("url", "http://127.0.0.1:9/page.html");
        WebActivity webScreen = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("http://127.0.0.1:9/page.html",
                shadowOf((WebView) webScreen.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void helpWithoutNetworkSaysSo() {
        // With no active network the help screen loads nothing: it toasts, opens the wireless
        // settings and finishes itself.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent help = new Intent(app, HelpActivity.class).putExtra("voiceurl", "http://127.0.0.1:9/help.html");
        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals(app.getString(R.string.please_connect_network), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns the first intent the activity started; its action must be
        // the wireless settings one.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(helpScreen).getNextStartedActivity().getAction());
        assertTrue(helpScreen.isFinishing());
    }

    @Test
    public void questionsOpenTheirAnswers() {
        QuestionActivity questions = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) questions.findViewById(R.id.elvQuestion);
        // Questions and answers are parallel string arrays; the list's group count must equal the
        // number of questions.
        String[] question = app.getResources().getStringArray(R.array.question);
        String[] answer = app.getResources().getStringArray(R.array.answer);
        // At least 12 answers are needed, because groups 2, 10 and 11 are read below.
        assertTrue(answer.length >= 12);
        assertEquals(question.length, list.getExpandableListAdapter().getGroupCount());
        // Groups 2 and 10 show their answer as HTML-rendered text; both sides are trimmed so
        // whitespace left by the HTML conversion does not matter.
        for (int group : new int[] {2, 10}) {
            View child = list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
            assertEquals(android.text.Html.fromHtml(answer[group]).toString().trim(),
                    ((TextView) child.findViewById(R.id.tvQuestionGroub)).getText().toString().trim());
        }
        // Group 1 uses a different child layout: the LlText block is visible and the plain answer
        // view is hidden. Group 11 shows the LlContent block.
        View text = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        assertEquals(View.VISIBLE, text.findViewById(R.id.LlText).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.tvQuestionGroub).getVisibility());
        View content = list.getExpandableListAdapter().getChildView(11, 0, true, null, list);
        assertEquals(View.VISIBLE, content.findViewById(R.id.LlContent).getVisibility());
        // Opening one question closes the one open before.
        list.expandGroup(3);
        list.expandGroup(4);
        assertFalse(list.isGroupExpanded(3));
        assertTrue(list.isGroupExpanded(4));
    }

    @Test
    public void confirmingTheDisclaimerOpensTheMainScreen() {
        // Marks a first install, so confirming has a flag to clear; the read below defaults to
        // true, so only an explicitly stored false passes.
        new PreferenceUtil(app).setPrefrence("PKEY_BOOL_VOICE_FIRST_INSTALL", true);
        DisclaimersActivity disclaimers = Robolectric.buildActivity(DisclaimersActivity.class).setup().get();
        disclaimers.findViewById(R.id.btn_disclaimers_confirm).performClick();
        assertFalse(new PreferenceUtil(app).getBoolean("PKEY_BOOL_VOICE_FIRST_INSTALL", true));
        // Confirming starts the Voice360 main screen and finishes the disclaimer.
        assertEquals(Voice360.class.getName(), shadowOf(disclaimers).getNextStartedActivity().getComponent().getClassName());
        assertTrue(disclaimers.isFinishing());
    }

    @Test
    public void keypadRefusesAConfirmationThatDiffers() throws Exception {
        // The setKey operation makes KeyActivity ask for a new code twice.
        Intent intent = new Intent(app, KeyActivity.class).putExtra("operation", "setKey");
        // The AppLockTest helpers are used to build the keypad activity and to enter each code.
        KeyActivity key = com.sollevex.set.AppLockTest.keypad(intent);
        com.sollevex.set.AppLockTest.type(key, "1234");
        com.sollevex.set.AppLockTest.type(key, "4321");
        // After two differing codes the prompt asks to enter again, no key is stored and the
        // screen stays open.
        assertEquals(key.getString(R.string.key_passwords_different_enter_again),
                ((TextView) key.findViewById(R.id.keyText)).getText().toString());
        assertEquals("", new PreferenceUtil(app).getString("PKEY_VOICE_KEY_SET", ""));
        assertFalse(key.isFinishing());
    }
}
