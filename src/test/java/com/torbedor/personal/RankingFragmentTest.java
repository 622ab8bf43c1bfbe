/*
 * Tests the reading ranking page against ranking.json through the stub server: my rank with its
 * change text, the top list and its footer, cached data on failure, the retry, the rule link
 * clearing its new badge, and the JPEG share poster. Native graphics mode lets the poster really
 * render, so its decoded size can be compared. Each test opens RankingFragment through Host and
 * reads texts from the decor view or the tv_rank view.
 */
package com.torbedor.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Share.MessageReqImage;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.personal.ui.RankingRuleFragment;
import com.torbedor.personal.util.PersonalUtils;
import com.torbedor.stub.ApiServer;
import com.torbedor.stub.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The reading ranking (RankingFragment) against the server replacement on ranking.json. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingFragmentTest {
    private static final String RANK = "/zyuc/api/homepage/readrank";

    /**
     * Reads ranking.json as UTF-8. A non-null settings value replaces the first {"settings":{...}
     * match, whose pattern stops at the first closing brace, so the old settings object must hold
     * no nested object. The match includes the brace before "settings", which the replacement
     * writes back.
     */
    private static ApiServer serve(String user, String settings) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("src/test/resources/ranking.json")), "UTF-8");
        return Host.serve(settings == null ? data : data.replaceFirst("\\{\"settings\":\\{[^}]*}", "{\"settings\":" + settings), user);
    }

    private static String shown(ActivityBase a) {
        return String.join("|", Host.texts(a.getWindow().getDecorView()));
    }

    private static String rankText(ActivityBase a) {
        return ((TextView) a.findViewById(R.id.tv_rank)).getText().toString();
    }

    @Test
    public void showsMyRankAndTheTopListFromTheReadingTimes() throws Exception {
        serve("ann", null);
        ActivityBase a = Host.open("RankingFragment", null);
        // Rank 11, down 8 places from yesterday.
        assertEquals("当前排名11    较昨日下降8名", rankText(a));
        assertTrue(shown(a).contains("Ann|再读0小时11分钟可达学神|在书海陪伴的 150 天中，您一共阅读 100 小时"));
        RecyclerView list = a.findViewById(R.id.ranking_recycler_view);
        // The header info block must be exactly as wide as the list.
        assertEquals(list.getWidth(), a.findViewById(R.id.ranking_header_info).getWidth());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.await();
        // At the list's end the top readers show title, name and level, followed by the top-only
        // footer text.
        assertTrue(shown(a), shown(a).contains("学神|Ben|LV7|学神|u1|LV0|学神|u2|LV0|学神|u3|LV0|学神|u4|LV0|仅展示排名靠前的读者"));
    }

    @Test
    public void theCachedRankingShowsWhenTheNetworkFails() throws Exception {
        ApiServer server = serve("ann", null);
        Host.open("RankingFragment", null);
        server.setFailing(RANK, true);
        // After one good load, a failing reopen still shows the cached ranking, starting with the
        // rule link and then the rank text.
        assertTrue(shown(Host.open("RankingFragment", null)).startsWith("规则|当前排名11    较昨日下降8名"));
    }

    @Test
    public void aFailedLoadShowsRetryAndATapLoadsAgain() throws Exception {
        ApiServer server = serve("ann", null);
        server.setFailing(RANK, true);
        ActivityBase a = Host.open("RankingFragment", null);
        assertEquals("加载失败，点击重试|阅读排行", shown(a));
        server.setFailing(null, false);
        Host.click(Host.findText(a.getWindow().getDecorView(), "加载失败，点击重试"));
        assertEquals("当前排名11    较昨日下降8名", rankText(a));
        // Exactly two ranking requests: the failed one and the retry.
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith(RANK)).count());
    }

    @Test
    public void theRuleLinkOpensTheRulesAndClearsTheNewBadge() throws Exception {
        serve("ann", null);
        ActivityBase a = Host.open("RankingFragment", null);
        TextView rule = a.findViewById(R.id.ranking_rule);
        // The new badge is the rule link's left compound drawable; opening the rules removes it
        // and stores the flag as false.
        assertNotNull(rule.getCompoundDrawables()[0]);
        Host.click(rule);
        assertTrue(a.topPage() instanceof RankingRuleFragment);
        assertTrue(shown(a).contains("第1-10名|第11-12名|第13+名"));
        assertNull(rule.getCompoundDrawables()[0]);
        assertEquals(false, SPHelperTemp.getInstance().getBoolean("ranking_rule_tag_new", true));
    }

    @Test
    public void shareWritesTheJpegPosterAndHandsItToTheHost() throws Exception {
        serve("ann", null);
        Bitmap withQr = share(Host.open("RankingFragment", null), "本周阅读4小时00分钟\n分享我在");
        // Re-serving with shareIconStyle NO_ICON changes the share text and drops the QR strip
        // from the poster.
        serve("ann", "{\"shareIconStyle\":\"NO_ICON\"}");
        Bitmap plain = share(Host.open("RankingFragment", null), "本周阅读4小时00分钟\n分享我的读书");
        assertEquals(PersonalUtils.dipToPixel(PluginRely.getAppContext(), 130), withQr.getHeight() - plain.getHeight()); // the QR strip
    }

    /**
     * Taps the first title-bar menu item and checks the first recorded share for its text prefix
     * and share_rank.jpeg path. It then decodes the file, whose first two bytes must be FF D8, the
     * JPEG start-of-image marker, and whose width must equal the display width.
     */
    private static Bitmap share(ActivityBase a, String text) throws Exception {
        Host.click(((TitleBar) a.findViewById(R.id.title_bar)).getMenu().get(0));
        MessageReqImage msg = PluginRely.shares.get(0);
        assertTrue(msg.text.startsWith(text));
        assertTrue(msg.imagePath.endsWith("/share_rank.jpeg"));
        byte[] jpeg = Files.readAllBytes(Paths.get(msg.imagePath));
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        Bitmap poster = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(PluginRely.getDisplayWidth(), poster.getWidth());
        return poster;
    }

    @Test
    public void theRankChangeTextIsFirstTimeUpDownOrSame() throws Exception {
        // Pairs of user and expected text: first time on the list, up, down and unchanged.
        String[][] cases = {{"eve", "当前排名13    首次上榜"}, {"u1", "当前排名2    较昨日上升2名"},
                {"dan", "当前排名8    较昨日下降6名"}, {"ben", "当前排名1    与昨日持平"}};
        for (String[] c : cases) {
            serve(c[0], null);
            assertEquals(c[1], rankText(Host.open("RankingFragment", null)));
        }
    }
}
