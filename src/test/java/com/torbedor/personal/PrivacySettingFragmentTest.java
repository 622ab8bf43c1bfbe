/*
 * Exercises PrivacySettingFragment for user ann against privacy.json: the stored switch states on
 * open, flipping each setting by tapping its row, the map the stub server stores, and a failing
 * setprivacy call. The shown helper encodes the three switches as x for checked and - otherwise,
 * in ROWS order, so "x--" means only the first is checked.
 */
package com.torbedor.personal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Checkable;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.stub.ApiServer;
import com.torbedor.stub.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingFragmentTest {
    /**
     * ROWS and SWITCHES pair by index: read-book, dynamic and profile.
     */
    private static final int[] ROWS = {R.id.privacy_setting_read_book_layout, R.id.privacy_setting_dynamic_layout, R.id.privacy_setting_profile_layout};
    private static final int[] SWITCHES = {R.id.switch_button_privacy_setting_read_book, R.id.switch_button_privacy_setting_dynamic, R.id.switch_button_privacy_setting_profile};

    private static String shown(Activity activity) {
        StringBuilder s = new StringBuilder();
        for (int id : SWITCHES) {
            s.append(((Checkable) activity.findViewById(id)).isChecked() ? 'x' : '-');
        }
        return s.toString();
    }

    @Test
    public void showsTheStoredSettingsCheckedMeaningPrivate() throws Exception {
        Host.serveFile("src/test/resources/privacy.json", "ann");
        assertEquals("x--", shown(Host.open("PrivacySettingFragment", null)));
    }

    @Test
    public void eachRowStoresItsOwnSettingAndThePageShowsItWhenOpenedAgain() throws Exception {
        ApiServer server = Host.serveFile("src/test/resources/privacy.json", "ann");
        Activity activity = Host.open("PrivacySettingFragment", null);
        for (int row : ROWS) {
            Thread.sleep(600);
            Host.click(activity.findViewById(row));
        }
        // One tap per row flips x-- to -xx, and the server then holds read_book open with feed and
        // profile closed, so a checked switch stores closed.
        assertEquals("-xx", shown(activity));
        assertEquals("{\"read_book\":\"open\",\"feed\":\"closed\",\"profile\":\"closed\"}",
                server.data().getJSONObject("privacy").getJSONObject("ann").toJSONString());
        assertEquals("-xx", shown(Host.open("PrivacySettingFragment", null)));
    }

    @Test
    public void aFailedChangeShowsNetErrorAndKeepsTheSwitch() throws Exception {
        ApiServer server = Host.serveFile("src/test/resources/privacy.json", "ann");
        Activity activity = Host.open("PrivacySettingFragment", null);
        // Only setprivacy fails: the tap must toast net_error, leave the switches at x--, and
        // store no profile key.
        server.setFailing("/zyuc/api/homepage/home/setprivacy", true);
        Thread.sleep(600);
        Host.click(activity.findViewById(R.id.privacy_setting_profile_layout));
        assertEquals(activity.getString(R.string.net_error), PluginRely.lastToast);
        assertEquals("x--", shown(activity));
        assertEquals(null, server.data().getJSONObject("privacy").getJSONObject("ann").get("profile"));
    }
}
