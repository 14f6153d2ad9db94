/*
 * Robolectric tests for the startup screen, which shows a consent panel until the policies are
 * accepted and then chooses a splash by the stored run count. launch() marks the policies accepted
 * and presets that count through LocalStorageHelper. Up to the fourth run a countdown splash opens
 * the map. From the fifth run the Csj ad provider is tried first, then the Gdt one, and the
 * countdown splash is used when both fail. Links in the consent text open the in-app browser.
 */
package com.fenbenia.gps.splash;

import static com.fenbenia.gps.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenbenia.gps.R;
import com.fenbenia.gps.activity.MapActivity;
import com.fenbenia.gps.activity.test.WebBrowserActivity;
import com.fenbenia.gps.app.MyApplication;
import com.fenbenia.gps.util.LocalStorageHelper;
import com.fenbenia.gps.view.SuperLinkClickSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /**
     * Skips the consent panel and sets the run count the activity reads when it starts.
     */
    StartupActivity launch(int storedRuns) {
        app.setConfirmPolicies(app, true);
        LocalStorageHelper.setRunTimes(app, storedRuns);
        return Robolectric.buildActivity(StartupActivity.class).setup().get();
    }

    @Test
    public void consentOnFirstLaunchOpensMapOnce() {
        StartupActivity a = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.pnl_policies).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.pnl_default).getVisibility());
        Spanned tips = (Spanned) ((TextView) a.findViewById(R.id.tv_info)).getText();
        assertEquals(a.getString(R.string.tips), tips.toString());
        // 261 and 268 are the start offsets of the two four-character link words in the tips text,
        // checked below as the user-agreement and privacy-policy words.
        for (int start : new int[]{261, 268}) {
            assertEquals(1, tips.getSpans(start, start + 4, UnderlineSpan.class).length);
            assertEquals(0xFFFA5151, tips.getSpans(start, start + 4, ForegroundColorSpan.class)[0].getForegroundColor());
            assertEquals(1, tips.getSpans(start, start + 4, SuperLinkClickSpan.class).length);
            TextPaint drawn = new TextPaint();
            // Applying every style span to one paint checks the combined result: the link span
            // must not undo the underline or the colour set by the other spans.
            for (CharacterStyle span : tips.getSpans(start, start + 4, CharacterStyle.class)) span.updateDrawState(drawn);
            assertTrue(drawn.isUnderlineText() && drawn.getColor() == 0xFFFA5151);
        }
        assertEquals("用户协议", tips.subSequence(261, 265).toString());
        assertEquals("隐私政策", tips.subSequence(268, 272).toString());

        View agree = a.findViewById(R.id.btn_continue);
        agree.setVisibility(View.GONE);
        // Calling the handler directly on a hidden button must not record consent, so the handler
        // acts only on a visible button.
        a.onViewsClick(agree);
        assertFalse(app.hasConfirmPolicies(app));
        agree.setVisibility(View.VISIBLE);
        agree.performClick();
        // Two quick presses must start the map only once; the null check after the first started
        // activity proves it.
        agree.performClick();
        idle(100);
        assertTrue(app.hasConfirmPolicies(app));
        startNext(a, MapActivity.class);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());

        StartupActivity refused = Robolectric.buildActivity(StartupActivity.class).setup().get();
        refused.findViewById(R.id.btn_not_agree).performClick();
        // Refusing finishes the screen without starting anything.
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void policyLinkOpensBrowser() {
        StartupActivity a = Robolectric.buildActivity(StartupActivity.class).setup().get();
        TextView info = a.findViewById(R.id.tv_info);
        ((Spanned) info.getText()).getSpans(268, 272, SuperLinkClickSpan.class)[0].onClick(info);
        WebBrowserActivity browser = startNext(a, WebBrowserActivity.class);
        assertNotNull(findText(browser, "隐私政策"));
        assertEquals("http://policy.example/statics/privacy/index-cn.htm",
                shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void defaultSplashUpToTheFourthRun() throws Exception {
        StartupActivity a = launch(3);
        // A stored count of 3 becomes 4 on launch, and at that count the countdown splash is shown
        // instead of an ad.
        assertEquals(4, LocalStorageHelper.getRunTimes(app));
        assertEquals(View.GONE, a.findViewById(R.id.pnl_policies).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_timeticker).getVisibility());
        // The countdown finishes the activity on its own; waitFor polls until it does or the 9000
        // limit passes.
        assertTrue(waitFor(() -> a.isFinishing(), 9000));
        startNext(a, MapActivity.class);

        // A stored count of 100000 also reads back as 4 after the launch.
        launch(100000);
        assertEquals(4, LocalStorageHelper.getRunTimes(app));
    }

    @Test
    public void laterRunsShowTheSplashAdThenTheMap() {
        StartupActivity a = launch(4);
        idle(100);
        assertEquals(5, LocalStorageHelper.getRunTimes(app));
        // The ad goes into pnl_ad, which comes after pnl_default in their parent and so is drawn
        // over it.
        assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.pnl_ad)).getChildCount());
        android.view.ViewGroup root = (android.view.ViewGroup) a.findViewById(R.id.pnl_ad).getParent();
        assertTrue(root.indexOfChild(a.findViewById(R.id.pnl_ad)) > root.indexOfChild(a.findViewById(R.id.pnl_default)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pnl_bottom).getVisibility());
        assertEquals("穿山甲-开屏", ((TextView) a.findViewById(R.id.tv_debug_info)).getText().toString());
        // The map waits for the ad and opens only after a further 3.1 s of looper time.
        assertNull(shadowOf(a).getNextStartedActivity());
        idle(3100);
        startNext(a, MapActivity.class);
    }

    @Test
    public void failingAdProviderFallsBackToTheNext() {
        // An empty slot id makes the first provider fail, so the second provider's label appears
        // instead.
        app.getCsjAdUtils().getAdSettings().setSlotId("");
        StartupActivity a = launch(10);
        idle(100);
        assertEquals("广点通-开屏", ((TextView) a.findViewById(R.id.tv_debug_info)).getText().toString());
        idle(3100);
        startNext(a, MapActivity.class);

        // The first provider's empty slot id is still set on the shared app, so emptying the
        // second one too leaves no ad: the countdown shows and the bottom bar stays hidden.
        app.getGdtAdUtils().getAdSettings().setSlotId("");
        StartupActivity b = launch(10);
        idle(100);
        assertEquals(View.VISIBLE, b.findViewById(R.id.tv_timeticker).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.pnl_bottom).getVisibility());
    }
}
