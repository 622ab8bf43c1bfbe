/*
 * Checks that RankingRuleFragment renders the server's rule entries and rank levels from inline
 * JSON, and that a failed rankruler request shows a retry state that reloads on tap and hides the
 * error again.
 */
package com.torbedor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.stub.ApiServer;
import com.torbedor.stub.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RankingRuleFragmentTest {
    /**
     * The ruler entry adds no text. A level renders as 第1名 when start equals end, 第2-5名 for a
     * range, and 第6+名 when end is -1.
     */
    private static final String DATA = "{\"rankRules\":[{\"type\":\"title\",\"value\":\"Rules\"},"
            + "{\"type\":\"redText\",\"value\":\"Daily update\"},{\"type\":\"ruler\"}],"
            + "\"rankLevels\":[{\"title\":\"Top\",\"start\":1,\"end\":1},{\"title\":\"Good\",\"start\":2,\"end\":5},"
            + "{\"title\":\"Rest\",\"start\":6,\"end\":-1}]}";

    @Test
    public void showsTheRulesAndLevelsFromTheServer() {
        Host.serve(DATA, "alice");
        ActivityBase activity = Host.open("RankingRuleFragment", null);
        List<String> texts = Host.texts(activity.findViewById(R.id.rule_info));
        assertEquals(Arrays.asList("Rules", "Daily update", "第1名", "第2-5名", "第6+名"), texts);
        assertFalse(activity.findViewById(R.id.error_root).isShown());
    }

    @Test
    public void aFailureShowsTheRetryStateAndATapLoadsAgain() {
        ApiServer server = Host.serve(DATA, "alice");
        // Failing before the page opens makes the first load fail, hiding rule_info behind the
        // retry.
        server.setFailing("/zyuc/api/homepage/rankruler", true);
        ActivityBase activity = Host.open("RankingRuleFragment", null);
        View root = activity.getWindow().getDecorView();
        View retry = Host.findText(root, "加载失败，点击重试");
        assertTrue(retry != null);
        assertFalse(activity.findViewById(R.id.rule_info).isShown());

        server.setFailing(null, false);
        Host.click(retry);
        assertTrue(Host.texts(activity.findViewById(R.id.rule_info)).contains("Rules"));
        assertFalse(activity.findViewById(R.id.error_root).isShown());
    }
}
