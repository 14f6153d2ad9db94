/*
 * Robolectric tests for the settings flow. The map's settings button opens the settings screen,
 * whose panels open a contact dialog that copies an ID to the clipboard, open the agreement page
 * in the in-app browser, and lead to the display-style screen. Display choices pass through the
 * shared MyApplication and its preferences, so a second DisplayActivity, and a map returning from
 * settings, read what the first one stored. Each test builds the next activity from the intent the
 * previous screen started, following the path a user would take.
 */
package com.fenbenia.gps.activity;

import static com.fenbenia.gps.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenia.gps.R;
import com.fenbenia.gps.activity.test.WebBrowserActivity;
import com.fenbenia.gps.app.MyApplication;
import com.fenbenia.gps.bean.LocalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Shared application object; whatever one activity saves through it is what the next activity
     * built in the same test reads.
     */
    MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /**
     * Returns the resource id the ImageView's current drawable was made from, so tests can tell a
     * checked box from an unchecked one by resource rather than by pixels.
     */
    static int image(DisplayActivity d, int id) {
        return shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsScreenFromTheMap() {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.findViewById(R.id.btn_settings).performClick();
        // The settings screen is started for a result so the map can react when it comes back;
        // that recorded intent is reused to build the real SettingsActivity.
        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals("版本号 1.0.0", ((TextView) s.findViewById(R.id.tv_verinfo)).getText().toString());

        s.findViewById(R.id.pnl_contact_us).performClick();
        // The contact panel opens a dialog; the short idle lets it attach before its text is
        // searched.
        idle(10);
        assertNotNull(findText(s, s.getString(R.string.contact_us)));
        findText(s, "关闭").performClick();
        // The longer idle lets the dialog finish closing before its close text is expected to be
        // gone.
        idle(1000);
        assertNull(findText(s, "关闭"));
        ClipboardManager cm = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard starts empty, so the clip checked below can only come from the copy
        // button.
        assertFalse(cm.hasPrimaryClip());
        s.findViewById(R.id.pnl_contact_us).performClick();
        idle(10);
        findText(s, "复制微信号").performClick();
        assertEquals("wx_example_id", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("微信号复制成功", ShadowToast.getTextOfLatestToast());

        s.findViewById(R.id.pnl_yhxy).performClick();
        // Started without a result: the agreement panel hands the browser its address and title as
        // the url and title extras.
        Intent web = shadowOf(s).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://gps.example/statics/service/service.htm", web.getStringExtra("url"));
        assertEquals("用户协议", web.getStringExtra("title"));
        s.findViewById(R.id.pnl_settings).performClick();
        startNext(s, DisplayActivity.class);
    }

    @Test
    public void displayChoicesAreSavedAndShownAgain() {
        DisplayActivity d = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        assertNotNull(findText(d, "显示样式设置"));
        assertEquals(R.mipmap.ic_checkbox_selected, image(d, R.id.iv_1));
        assertEquals(R.mipmap.ic_checkbox_selected, image(d, R.id.iv_click_query_alt));
        d.findViewById(R.id.pnl_3).performClick();
        d.findViewById(R.id.pnl_display_mode_2).performClick();
        d.findViewById(R.id.pnl_click_query_alt).performClick();
        // Worked mapping: tapping pnl_3 stores style type 2 and pnl_display_mode_2 stores display
        // mode 1, so the panels count from one and the stored values from zero; the altitude
        // toggle flips its default true to false.
        assertEquals(2, app.getStyleType());
        assertEquals(1, app.getLocalSettings().getDisplayMode());
        assertFalse(app.getLocalSettings().isClickQueryAltitude());

        // A fresh activity has none of the first one's view state, so its checkmarks and pnl_3's
        // background can only come from the stored settings.
        DisplayActivity again = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        assertEquals(R.mipmap.ic_checkbox, image(again, R.id.iv_1));
        assertEquals(R.mipmap.ic_checkbox_selected, image(again, R.id.iv_3));
        assertEquals(R.drawable.shape_border_all_round_normal_default,
                shadowOf(again.findViewById(R.id.pnl_3).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_checkbox_selected, image(again, R.id.iv_display_mode_2));
        assertEquals(R.mipmap.ic_checkbox, image(again, R.id.iv_display_mode_1));
        assertEquals(R.mipmap.ic_checkbox, image(again, R.id.iv_click_query_alt));
        // The lookup's default of 1 means a missing key would fail; reading 0 proves the toggle
        // reached the gps_settings preferences.
        assertEquals(0, app.getSharedPreferences("gps_settings", 0).getInt("click_query_altitude", 1));
    }

    @Test
    public void mapReadsTheSettingsAgainOnReturn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.findViewById(R.id.btn_settings).performClick();
        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        // The settings are changed while the settings screen is notionally open, then a cancelled
        // result (code 0) with no data is delivered back to the map.
        LocalSettings changed = new LocalSettings();
        changed.setDisplayMode(1);
        app.saveLocalSettings(app, changed);
        shadowOf(map).receiveResult(intent, 0, null);

        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.9);
        l.setLongitude(116.4);
        l.setAltitude(321);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle(10);
        // 321.0 is the text expected under display mode 1, which can reach the map only through
        // the stored settings, since the result carried no data.
        assertEquals("321.0", ((TextView) map.findViewById(R.id.tv_altitude)).getText().toString());
    }
}
