/*
 * Runs the bill screen against the BillServer process over real HTTP and checks its texts, rows
 * and toasts for each bill type. Each test gets a fresh caller activity whose "core" preferences
 * hold the server address and a token; open() starts a bill from it, builds the started screen,
 * and for server-backed types waits for a status or a new toast. Failures come from an unknown
 * token or id, or from apiUrl pointing at loopback port 1, where the tests expect nothing to
 * listen.
 */
package com.garribex.chat.ui.me.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.garribex.chat.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BillinfoActivityTest {
    /**
     * One server for the whole class, started before the first test and destroyed after the last.
     */
    private static Process server;
    private static String url;
    private Activity caller;
    private BillinfoActivity bill;

    @BeforeClass
    public static void startServer() throws Exception {
        // Launches the single-file source with the running JDK; paths are relative to the working
        // directory and port 0 lets the system pick a free port.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/BillServer.java", "0",
                "src/test/resources/stub/data.txt").start();
        // Blocks until the server prints its address, which it does only after binding, so tests
        // begin with it listening.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        url = line.substring(line.indexOf("http"));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void logIn() {
        caller = Robolectric.setupActivity(Activity.class);
        logIn(url, "tok");
    }

    private void logIn(String apiUrl, String token) {
        caller.getSharedPreferences("core", Activity.MODE_PRIVATE).edit().putString("apiUrl", apiUrl).putString("accessToken", token).commit();
    }

    /** Opens a bill through start() from another screen, and waits for the server's answer if one is asked. */
    private void open(int type, int payType, double money, String packetId) {
        // Counted first, so the wait below only notices toasts raised by this bill.
        int toasts = ShadowToast.shownToastCount();
        // Every bill has tradeNo T1 and time 1765850000 s; fastjson's default leniency accepts the
        // unquoted keys and single quotes.
        BillinfoActivity.start(caller, JSON.parseObject("{tradeNo:'T1',money:" + money + ",type:" + type + ",payType:" + payType + ",packetId:'"
                + packetId + "',desc:'账单',time:1765850000,userId:'1'}", ConsumeRecordItem.PageDataEntity.class));
        bill = Robolectric.buildActivity(BillinfoActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // Types 4 to 9, red packets and transfers, are expected to query the server; other types
        // fill in at once.
        if (type >= 4 && type <= 9) {
            waitFor(() -> !text(bill_statue_tv).isEmpty() || ShadowToast.shownToastCount() > toasts);
        }
    }

    private static void waitFor(BooleanSupplier done) {
        // At most 250 rounds 20 ms apart, about 5 s; each idle runs what the HTTP callbacks posted
        // to the main looper.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(20_000_000);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) bill.findViewById(id)).getText().toString();
    }

    private void is(int id, String expected) {
        assertEquals(expected, text(id));
    }

    private boolean shown(int id) {
        return bill.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensBillWithPayMethodAmountAndCreationTime() {
        // The amount gets an explicit +, and the time is the bill's seconds × 1000, 1765850000000
        // ms.
        open(1, 3, 10, "");
        is(bill_id, "T1");
        is(myblance, "+10.0");
        is(bill_zhifu_tv, "余额支付");
        is(name_text, "账单");
        is(bill_zz_tv, "创建时间");
        is(bill_zz_shijian_tv, TimeUtils.formatDateTime(1765850000000L));
        assertFalse(shown(bill_statue_ll) || shown(bill_zhuang_shouming_ll) || shown(bill_shouqianshijian_ll));
    }

    @Test
    public void unknownPayCodeAndNegativeAmount() {
        open(1, 99, -3, "");
        is(bill_zhifu_tv, "");
        is(myblance, "-3.0");
    }

    @Test
    public void qrCodeBillsShowWalletIconSignAndStatus() {
        open(12, 3, 5, "");
        assertTrue(!shown(imageView) && shown(imageView2) && shown(bill_zhifu_ll));
        is(myblance, "-5.0");
        is(bill_statue_tv, "支付成功");
        is(bill_zsaa_name, "收款方备注");
        is(bill_zhuang_shouming_tv, "二维码收款");
        open(13, 3, 5, "");
        is(myblance, "+5.0");
        is(bill_statue_tv, "已收钱");
        assertFalse(shown(bill_zhifu_ll));
    }

    @Test
    public void redPacketBillsShowEachType() {
        open(4, 3, 8.88, "rp");
        assertTrue(shown(bill_hongbao_ll) && shown(imageView2));
        is(myblance, "-8.88");
        is(bill_statue_tv, "支付成功");
        is(bill_zz_tv, "支付时间");
        is(bill_type_tv, "交易单号");
        open(5, 3, 8.88, "rp");
        is(myblance, "+8.88");
        is(bill_statue_tv, "已存入零钱");
        assertTrue(shown(bill_shouqianshijian_ll) && !shown(bill_zhifu_ll) && !shown(bill_zz_shijian_ll));
        open(6, 3, 8.88, "rp");
        is(bill_statue_tv, "已退款");
        is(bill_zz_tv, "退款时间");
        is(bill_type_tv, "退款单号");
        is(bill_zhifu_tv, "钱包余额");
        assertFalse(shown(bill_hongbao_ll) || bill.findViewById(bill_hongbao_tv).hasOnClickListeners());
    }

    @Test
    public void redPacketFailuresShowToasts() {
        // Id none is expected to have no record, so the server replies resultCode 0 with its own
        // message, which the screen is expected to toast unchanged.
        open(4, 3, 1, "none");
        assertEquals("红包不存在", ShadowToast.getTextOfLatestToast());
        // The request to port 1 is expected to fail and reach onError; red packets then show the
        // data_exception string, whereas transfers show a fixed text.
        logIn("http://127.0.0.1:1/", "tok");
        open(4, 3, 1, "rp");
        assertEquals(caller.getString(R.string.data_exception), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The packet row triggers another server request before starting the details screen; peek
     * leaves that Intent for getNextStartedActivity to pop.
     */
    private Bundle openDetails(int type, String packetId, String money) {
        open(type, 3, 1, packetId);
        bill.findViewById(bill_hongbao_tv).performClick();
        waitFor(() -> shadowOf(bill).peekNextStartedActivity() != null);
        Intent intent = shadowOf(bill).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(RedDetailsActivity.class, intent).setup().get();
        assertEquals(money, ((TextView) details.findViewById(red_money)).getText().toString());
        return intent.getExtras();
    }

    @Test
    public void redPacketDetailsOpenWithThePacket() {
        Bundle extras = openDetails(5, "rp", "8.88");
        // An extra that was never put also reads 0 here.
        assertEquals(0, extras.getInt("redAction") + extras.getInt("timeOut"));
        assertFalse(extras.getBoolean("isGroup"));
        assertEquals("1", extras.getString("mToUserId"));
        // Packet old is expected to come back with timeOut 1, which RedDetailsActivity shows as
        // expired.
        assertEquals(1, openDetails(4, "old", "6.66").getInt("timeOut"));
    }

    @Test
    public void transferBillsShowAvatarStatusAndRemark() {
        open(7, 3, 50, "t1");
        is(myblance, "-50.0");
        is(bill_statue_tv, "等待对方确认收钱");
        is(bill_zhuang_shouming_tv, "午饭钱");
        assertFalse(shown(bill_shouqianshijian_ll));
        HeadView head = bill.findViewById(imageView);
        // The avatar loads asynchronously from the server's avatar/ path, so the check waits for a
        // drawable.
        waitFor(() -> head.getHeadImage().getDrawable() != null);
        open(8, 3, 20, "t2");
        is(myblance, "+20.0");
        is(bill_statue_tv, "已存入零钱");
        is(bill_zhuang_shouming_tv, "转账");
        // Receipt time comes from the transfer record, 1765853600 s, 3600 s after the bill's own
        // time.
        is(bill_shouqianshijian_tv, TimeUtils.formatDateTime(1765853600000L));
        assertTrue(shown(bill_shouqianshijian_ll));
        // t2 and t3 seen as sent transfers are expected to match Transfer statuses 2 and -1.
        open(7, 3, 20, "t2");
        is(bill_statue_tv, "对方已收钱");
        open(7, 3, 30, "t3");
        is(bill_statue_tv, "过期已退还");
        open(9, 3, 30, "t3");
        is(bill_statue_tv, "已退款");
        is(bill_hongbao_lxxx, "退款状态");
        is(bill_type_tv, "退款单号");
    }

    @Test
    public void transferFailuresShowToasts() {
        // An unknown token makes the server refuse every request with its login-expired message.
        logIn(url, "wrong");
        open(7, 3, 1, "t1");
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        logIn("http://127.0.0.1:1/", "tok");
        open(7, 3, 1, "t1");
        assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleBarHidesActionBarAndGoesBack() {
        open(1, 3, 1, "");
        assertFalse(bill.getSupportActionBar().isShowing());
        bill.findViewById(iv_title_left).performClick();
        assertTrue(bill.isFinishing());
    }
}
