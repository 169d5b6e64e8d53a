package com.garribex.chat.ui.me.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garribex.chat.R;
import com.garribex.chat.bean.redpacket.ConsumeRecordItem;
import com.garribex.chat.util.TimeUtils;
import com.garribex.chat.view.HeadView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BillinfoActivityTest {
    private static Process server;
    private static String url;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/BillServer.java", "0",
                "src/test/resources/stub/data.txt").start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        url = line.substring(line.indexOf("http"));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void logIn() {
        logIn(url, "tok");
    }

    private void logIn(String apiUrl, String token) {
        app.getSharedPreferences("core", 0).edit().putString("apiUrl", apiUrl).putString("accessToken", token).commit();
    }

    /** Opens a bill through start() from another screen, as the app does, and waits for the server's answer if one is asked. */
    private BillinfoActivity open(int type, int payType, double money, String packetId) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        BillinfoActivity.start(caller, JSON.parseObject("{tradeNo:'T100',money:" + money + ",type:" + type + ",payType:" + payType
                + ",packetId:'" + packetId + "',desc:'账单',time:1765850000,userId:'1'}", ConsumeRecordItem.PageDataEntity.class));
        BillinfoActivity activity = Robolectric.buildActivity(BillinfoActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        if (type >= 4 && type <= 9) {
            waitFor(() -> !text(activity, R.id.bill_statue_tv).isEmpty() || ShadowToast.getLatestToast() != null);
        }
        return activity;
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String text(BillinfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(BillinfoActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensBillWithPayMethodAmountAndCreationTime() {
        BillinfoActivity a = open(1, 3, 10, "");
        assertEquals("T100", text(a, R.id.bill_id));
        assertEquals("+10.0", text(a, R.id.myblance));
        assertEquals("余额支付", text(a, R.id.bill_zhifu_tv));
        assertEquals("账单", text(a, R.id.name_text));
        assertEquals("创建时间", text(a, R.id.bill_zz_tv));
        assertEquals(TimeUtils.formatDateTime(1765850000000L), text(a, R.id.bill_zz_shijian_tv));
        assertFalse(shown(a, R.id.bill_statue_ll) || shown(a, R.id.bill_zhuang_shouming_ll) || shown(a, R.id.bill_shouqianshijian_ll));

        a = open(1, 99, -3, "");
        assertEquals("", text(a, R.id.bill_zhifu_tv));
        assertEquals("-3.0", text(a, R.id.myblance));
    }

    @Test
    public void qrCodeBillsShowWalletIconSignAndStatus() {
        BillinfoActivity a = open(12, 3, 5, "");
        assertFalse(shown(a, R.id.imageView));
        assertTrue(shown(a, R.id.imageView2) && shown(a, R.id.bill_zhifu_ll));
        assertEquals("-5.0", text(a, R.id.myblance));
        assertEquals("支付成功", text(a, R.id.bill_statue_tv));
        assertEquals("收款方备注", text(a, R.id.bill_zsaa_name));
        assertEquals("二维码收款", text(a, R.id.bill_zhuang_shouming_tv));

        a = open(13, 3, 5, "");
        assertEquals("+5.0", text(a, R.id.myblance));
        assertEquals("已收钱", text(a, R.id.bill_statue_tv));
        assertFalse(shown(a, R.id.bill_zhifu_ll));
    }

    @Test
    public void redPacketBillsShowEachType() {
        BillinfoActivity a = open(4, 3, 8.88, "rp");
        assertTrue(shown(a, R.id.bill_hongbao_ll) && shown(a, R.id.imageView2));
        assertEquals("-8.88", text(a, R.id.myblance));
        assertEquals("支付成功", text(a, R.id.bill_statue_tv));
        assertEquals("支付时间", text(a, R.id.bill_zz_tv));
        assertEquals("交易单号", text(a, R.id.bill_type_tv));

        a = open(5, 3, 8.88, "rp");
        assertEquals("+8.88", text(a, R.id.myblance));
        assertEquals("已存入零钱", text(a, R.id.bill_statue_tv));
        assertTrue(shown(a, R.id.bill_shouqianshijian_ll));
        assertFalse(shown(a, R.id.bill_zhifu_ll) || shown(a, R.id.bill_zz_shijian_ll));

        a = open(6, 3, 8.88, "rp");
        assertEquals("已退款", text(a, R.id.bill_statue_tv));
        assertEquals("退款时间", text(a, R.id.bill_zz_tv));
        assertEquals("退款单号", text(a, R.id.bill_type_tv));
        assertEquals("钱包余额", text(a, R.id.bill_zhifu_tv));
        assertFalse(shown(a, R.id.bill_hongbao_ll) || a.findViewById(R.id.bill_hongbao_tv).hasOnClickListeners());
    }

    @Test
    public void redPacketFailuresShowToasts() {
        open(4, 3, 1, "none");
        assertEquals("红包不存在", ShadowToast.getTextOfLatestToast());
        logIn("http://127.0.0.1:1/", "tok");
        open(4, 3, 1, "rp");
        assertEquals(app.getString(R.string.data_exception), ShadowToast.getTextOfLatestToast());
    }

    private Bundle openDetails(int type, String packetId) {
        BillinfoActivity a = open(type, 3, 1, packetId);
        a.findViewById(R.id.bill_hongbao_tv).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        RedDetailsActivity details = Robolectric.buildActivity(RedDetailsActivity.class, intent).setup().get();
        assertEquals(type == 5 ? "8.88" : "6.66", ((TextView) details.findViewById(R.id.red_money)).getText().toString());
        return intent.getExtras();
    }

    @Test
    public void redPacketDetailsOpenWithThePacket() {
        Bundle extras = openDetails(5, "rp");
        assertEquals(0, extras.getInt("redAction"));
        assertEquals(0, extras.getInt("timeOut"));
        assertFalse(extras.getBoolean("isGroup"));
        assertEquals("1", extras.getString("mToUserId"));

        assertEquals(1, openDetails(4, "old").getInt("timeOut"));
    }

    @Test
    public void transferBillsShowAvatarStatusAndRemark() {
        BillinfoActivity a = open(7, 3, 50, "t1");
        assertEquals("-50.0", text(a, R.id.myblance));
        assertEquals("等待对方确认收钱", text(a, R.id.bill_statue_tv));
        assertEquals("午饭钱", text(a, R.id.bill_zhuang_shouming_tv));
        assertFalse(shown(a, R.id.bill_shouqianshijian_ll));
        HeadView head = a.findViewById(R.id.imageView);
        waitFor(() -> head.getHeadImage().getDrawable() != null);

        a = open(8, 3, 20, "t2");
        assertEquals("+20.0", text(a, R.id.myblance));
        assertEquals("已存入零钱", text(a, R.id.bill_statue_tv));
        assertEquals("转账", text(a, R.id.bill_zhuang_shouming_tv));
        assertTrue(shown(a, R.id.bill_shouqianshijian_ll));
        assertEquals(TimeUtils.formatDateTime(1765853600000L), text(a, R.id.bill_shouqianshijian_tv));

        assertEquals("对方已收钱", text(open(7, 3, 20, "t2"), R.id.bill_statue_tv));
        assertEquals("过期已退还", text(open(7, 3, 30, "t3"), R.id.bill_statue_tv));

        a = open(9, 3, 30, "t3");
        assertEquals("已退款", text(a, R.id.bill_statue_tv));
        assertEquals("退款状态", text(a, R.id.bill_hongbao_lxxx));
        assertEquals("退款单号", text(a, R.id.bill_type_tv));
    }

    @Test
    public void transferFailuresShowToasts() {
        logIn(url, "wrong");
        open(7, 3, 1, "t1");
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        logIn("http://127.0.0.1:1/", "tok");
        open(7, 3, 1, "t1");
        assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleBarHidesActionBarAndGoesBack() {
        BillinfoActivity a = open(1, 1, 1, "");
        assertFalse(a.getSupportActionBar().isShowing());
        a.findViewById(R.id.iv_title_left).performClick();
        assertTrue(a.isFinishing());
    }
}
