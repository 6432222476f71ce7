/*
 * Covers the pay path after a login. A test logs a new account in, sets which pay ways
 * ElneraStubServer reports, and calls ElneraSDK.pay. It then checks the NewPaySelectActivity
 * picker, the URL the PayActivity WebView loads, the order the server received, and the payFinish
 * calls. callback is a field so the login and the pay report to one Recorder, and openPicker
 * stores account for the later URL and order checks. Two tests instead call HttpUtil's pay-way
 * parsing and the game's MainApplication.pay directly.
 */
package com.elnera.sdk;

import static com.elnera.sdk.ElneraTestSupport.idle;
import static com.elnera.sdk.ElneraTestSupport.registerAndLogin;
import static com.elnera.sdk.ElneraTestSupport.startGame;
import static com.elnera.sdk.ElneraTestSupport.view;
import static com.elnera.sdk.ElneraTestSupport.waitFor;
import static com.elnera.sdk.ElneraTestSupport.waitForNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.beldaza.MainApplication;
import com.beldaza.example.GameActivity;
import com.beldaza.models.PayData;
import com.elnera.sdk.ElneraTestSupport.Recorder;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.stub.ElneraStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Paying through ElneraSDK.pay after a login, against the stand-in Elnera server. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

    private static final String AREA = "7";
    /**
     * The pipes in the remark reach the pay page URL-encoded as %7C.
     */
    private static final String REMARK = "o1|gems|6|";

    private final Recorder callback = new Recorder();
    private String account;

    /** Logs a new account in on the game, sets the stand-in's pay ways (way, value, ...) and pays. */
    private NewPaySelectActivity openPicker(Object... ways) {
        GameActivity game = startGame();
        account = registerAndLogin(game, callback, "secret12");
        // ways alternates a way's name and its value, so it must have even length; for example,
        // ("wx", 1, "zfb", 0) sets two ways.
        for (int i = 0; i < ways.length; i += 2) {
            ElneraStubServer.setPayWay((String) ways[i], (Integer) ways[i + 1]);
        }
        ElneraSDK.pay(game, account, AREA, REMARK, callback);
        return waitForNext(game, NewPaySelectActivity.class);
    }

    private static String payPageUrl(NewPaySelectActivity picker, String button) {
        view(picker, button).performClick();
        PayActivity page = waitForNext(picker, PayActivity.class);
        return shadowOf((WebView) view(page, "payWV")).getLastLoadedUrl();
    }

    @Test
    public void payOpensThePickerWithTheWaysTheServerReported() {
        NewPaySelectActivity picker = openPicker("zfb", 0, "zfbmoilebank", 0, "wx", 1, "pompmobile", 1, "szx", 0);
        // btn1 is hidden because both of its Alipay entries, zfb and zfbmoilebank, are 0, while
        // btn2 shows for wx set to 1.
        assertEquals(View.GONE, view(picker, "btn1").getVisibility());
        assertEquals(View.VISIBLE, view(picker, "btn2").getVisibility());
        assertEquals(View.VISIBLE, view(picker, "btn3").getVisibility());
        assertEquals(View.GONE, view(picker, "btn4").getVisibility());
    }

    @Test
    public void choosingAWayOpensThePayPageWithTheGamesAccountAreaAndRemark() {
        String url = payPageUrl(openPicker("wx", 1), "btn2");
        // The pay page's base address comes from the elnera.pay.url system property.
        assertTrue(url, url.startsWith(System.getProperty("elnera.pay.url") + "/pay/toPayModel/"));
        assertTrue(url, url.contains("accounts=" + account + "&areaId=" + AREA + "&"));
        assertTrue(url, url.contains("&select=wx&remark=o1%7Cgems%7C6%7C"));
    }

    @Test
    public void leavingThePayPageAndClosingThePickerEndsInPayCancel() {
        NewPaySelectActivity picker = openPicker("wx", 1);
        view(picker, "btn2").performClick();
        PayActivity page = waitForNext(picker, PayActivity.class);
        // Leaving the pay page alone reports nothing; the cancel is reported only when the picker
        // is closed.
        view(page, "pay_back").performClick();
        assertTrue(page.isFinishing());
        assertFalse(callback.has("payFinish"));
        view(picker, "close1").performClick();
        assertTrue(picker.isFinishing());
        assertEquals("payFinish(" + ElneraSDK.PAY_CANCLE + ")", callback.last("payFinish"));
    }

    @Test
    public void weChatPayOnADeviceWithoutWeChatSaysSoAndStaysOnThePayPage() {
        NewPaySelectActivity picker = openPicker("wx", 1);
        view(picker, "btn2").performClick();
        PayActivity page = waitForNext(picker, PayActivity.class);
        shadowOf(page.getApplication()).checkActivities(true); // no app takes weixin:// here
        WebView web = view(page, "payWV");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1"));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void alipayGetsTheGamesOrderAndARefusalReturnsToThePicker() {
        NewPaySelectActivity picker = openPicker("zfb", 1);
        view(picker, "btn1").performClick();
        // Choosing Alipay finishes the picker at once, before any result comes back.
        assertTrue(picker.isFinishing());
        // PayTask answers without a payment (no Alipay here): the code reopens the picker.
        NewPaySelectActivity again = waitForNext(picker, NewPaySelectActivity.class);
        // lastOrder is the order the stub server received, so paid stays false after the refusal.
        Map<String, String> order = ElneraStubServer.lastOrder();
        assertEquals(account, order.get("account"));
        assertEquals(AREA, order.get("areaId"));
        assertEquals(REMARK, order.get("remark"));
        assertEquals("false", order.get("paid"));
        assertFalse(callback.has("payFinish"));
        assertEquals(View.VISIBLE, view(again, "btn1").getVisibility());
    }

    @Test
    public void payBeforeLoginIsRefused() {
        GameActivity game = startGame(); // a new game: it has not logged in yet
        Users.setLoginResult(false); // the session an earlier test left
        PayData order = new PayData();
        order.setMyOrderId("VD-PRE-1");
        order.setProductName("Gem Chest");
        order.setProductRealPrice(980);
        // Pays through the game's MainApplication, which must refuse with a toast and start no
        // activity, since no one is logged in.
        MainApplication.getInstance().pay(order);
        idle();
        assertEquals("还未登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void payWaysShowAlipayAndWechatWhenClientOrWebWayIsOn() {
        // A way counts as shown when its client or its web entry is 1, so zfb 0 with zfbmoilebank
        // 1 still shows Alipay; Users keeps the client flags zfb and wx at 0 on their own.
        int[] shown = HttpUtil.elneRa_AnalypaywayUrl(
                "{\"zfb\":0,\"zfbmoilebank\":1,\"wx\":0,\"wxh5\":1,\"pompmobile\":0,\"szx\":1,\"lt\":0,\"qq\":1}");
        assertArrayEquals(new int[] {1, 1, 0, 1, 0, 1}, shown);
        assertEquals(0, Users.getZfb());
        assertEquals(0, Users.getWx());
        // JSON carrying only zfb gives all six entries as 1, so ways left out of the answer are
        // not hidden.
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1}, HttpUtil.elneRa_AnalypaywayUrl("{\"zfb\":1}"));
    }

    @Test
    public void webWaysWithoutTheirClientsOpenThePayPageWithTheirWebSelect() {
        NewPaySelectActivity picker = openPicker("zfb", 0, "zfbmoilebank", 1, "wx", 0, "wxh5", 1);
        // With a client way off and its web way on, the URL carries the web way's select name.
        assertTrue(payPageUrl(picker, "btn1").contains("&select=zfbmoilebank&"));
        assertTrue(payPageUrl(picker, "btn2").contains("&select=wxh5&"));
    }
}
