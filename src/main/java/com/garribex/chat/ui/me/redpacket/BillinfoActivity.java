/*
 * Shows the details of one wallet billing record. The caller passes the record as a JSON string in
 * an Intent extra keyed by TAG. onCreate parses it into pageData, sets up the title bar, and calls
 * fillViews. fillViews writes the common fields, then branches on the record type. Red packet
 * types 4–6 and transfer types 7–9 call the xuanhttp chain and update the views in its callback.
 * Types 12 and 13 are drawn locally, and every other type hides the status rows. Every method
 * reads the shared pageData field, so it must be parsed before any of them run.
 */
package com.garribex.chat.ui.me.redpacket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.garribex.chat.R;
import com.garribex.chat.bean.Transfer;
import com.garribex.chat.bean.redpacket.ConsumeRecordItem;
import com.garribex.chat.bean.redpacket.OpenRedpacket;
import com.garribex.chat.helper.AvatarHelper;
import com.garribex.chat.ui.base.BaseActivity;
import com.garribex.chat.ui.base.CoreManager;
import com.garribex.chat.util.TimeUtils;
import com.garribex.chat.util.ToastUtil;
import com.garribex.chat.view.HeadView;
import com.xuan.xuanhttplibrary.okhttp.b.a_2;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;

import okhttp3.Call;

public class BillinfoActivity extends BaseActivity {
    /**
     * Set only in onCreate. fillViews, the callbacks and the click listener all read it without a
     * null check.
     */
    private ConsumeRecordItem.PageDataEntity pageData;

    /**
     * Serializes the record with fastjson into a string extra under TAG, which onCreate parses
     * back into the same class. Callers should use this method rather than building the Intent
     * themselves.
     */
    public static void start(Context ctx, ConsumeRecordItem.PageDataEntity data) {
        Intent intent = new Intent(ctx, BillinfoActivity.class);
        intent.putExtra(TAG, JSON.toJSONString(data));
        ctx.startActivity(intent);
    }

    /**
     * Used as the extra key by both start and onCreate. It is a public static field that is not
     * final, so both sides read whatever value it holds when they run.
     */
    public static String TAG = "BillinfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_info);
        // The title bar and all views are set up only inside this check. If it fails, the activity
        // shows the raw layout.
        if (getIntent() != null) {
            pageData = JSON.parseObject(getIntent().getStringExtra(TAG), ConsumeRecordItem.PageDataEntity.class);
            initTitleBar();
            fillViews();
        }
    }

    /**
     * 填充界面
     */
    private void fillViews() {
        ((TextView) findViewById(R.id.bill_id)).setText(pageData.getTradeNo().toString());

        ((TextView) findViewById(R.id.myblance)).setText(pageData.getMoney().doubleValue() > 0 ? "+" + pageData.getMoney().toString() : pageData.getMoney().toString());
        // Starts with the second image, the red-packet row and the receipt-time row hidden; the
        // type branches re-show them as needed. The amount set just above gets a "+" only when it
        // is strictly positive: 5.00 shows "+5.00", while -5.00 and 0 are shown as they are.
        findViewById(R.id.imageView2).setVisibility(View.GONE);
        findViewById(R.id.bill_hongbao_ll).setVisibility(View.GONE);
        findViewById(R.id.bill_shouqianshijian_ll).setVisibility(View.GONE);


        // Maps payType to a label. Values not listed, such as 10, leave payName empty, so the
        // pay-method text is cleared.
        int typeId = pageData.getType();
        int paytypeId = pageData.getPayType();
        String payName = "";
        switch (paytypeId) {
            case 1:
                payName = "支付宝支付";
                break;
            case 2:
                payName = "微信支付";
                break;
            case 3:
                payName = "余额支付";
                break;
            case 4:
                payName = "系统支付";
                break;
            case 5:
                payName = "通联支付";
                break;
            case 6:
                payName = "通联代付";
                break;
            case 17:
                payName = "黑马充值";
                break;
            default:
                break;
        }
        ((TextView) findViewById(R.id.bill_zhifu_tv)).setText(payName);


        // After this branch, the description and the time row are written for every type; the time
        // is in seconds and is multiplied by 1000 for milliseconds. For status 2 the transfer
        // callback writes the same time row, so which value stays depends on when that callback
        // runs relative to that line.
        if (typeId == 4 || typeId == 5 || typeId == 6) {//红包
            loadRedPacketStatus(pageData.getPacketId());
        } else if (typeId == 7 || typeId == 8 || typeId == 9) {//转账
            loadTransferStatus(pageData.getPacketId());
        } else if (typeId == 12 || typeId == 13) {
            showPacketState(pageData.getPacketId());
        } else {
            ((TextView) findViewById(R.id.bill_zz_tv)).setText("创建时间");
            findViewById(R.id.bill_shouqianshijian_ll).setVisibility(View.GONE);
            findViewById(R.id.bill_statue_ll).setVisibility(View.GONE);
            findViewById(R.id.bill_zhuang_shouming_ll).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.name_text)).setText(pageData.getDesc());
        ((TextView) findViewById(R.id.bill_zz_shijian_tv)).setText(TimeUtils.formatDateTime(pageData.getTime() * 1000L));
    }

    /**
     * Handles types 12 and 13 from pageData alone, with no request. It replaces the avatar with a
     * fixed drawable and prefixes "-" for 12 and "+" for 13, replacing the sign set in fillViews.
     * Only type 13 hides the pay-method row.
     */
    private void showPacketState(String id) {
        int typeId = pageData.getType();
        findViewById(R.id.imageView).setVisibility(View.GONE);
        findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
        findViewById(R.id.imageView2).setBackground(context.getDrawable(R.drawable.weixinpayyue));
        ((TextView) findViewById(R.id.myblance)).setText((pageData.getType() == 12 ? "-" : "+") + pageData.getMoney().toString());
        if (typeId == 12) {
            ((TextView) findViewById(R.id.bill_statue_tv)).setText("支付成功");
            ((TextView) findViewById(R.id.bill_zsaa_name)).setText("收款方备注");

            ((TextView) findViewById(R.id.bill_zhuang_shouming_tv)).setText("二维码收款");
        } else if (typeId == 13) {
            ((TextView) findViewById(R.id.bill_statue_tv)).setText("已收钱");
            ((TextView) findViewById(R.id.bill_zsaa_name)).setText("收款方备注");
            ((TextView) findViewById(R.id.bill_zhuang_shouming_tv)).setText("二维码收款");

            findViewById(R.id.bill_zhifu_ll).setVisibility(View.GONE);
        }
    }

    /**
     * Sends the access token and packet id, with the configured redPacketGetUrl, through the
     * xuanhttp chain. requireSelfStatus and requireConfig are called first, so a logged-in status
     * and a config must exist. The views change only when the result carries data; otherwise the
     * server message is toasted. The returned packet itself is not read here; its presence only
     * unlocks the type-specific layout.
     */
    private void loadRedPacketStatus(String id) {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("access_token", CoreManager.requireSelfStatus(context).accessToken);
        mParams.put("id", id);
        com.xuan.xuanhttplibrary.okhttp.a_2.c().b(CoreManager.requireConfig(context).redPacketGetUrl).a(mParams).c().a(new a_2<OpenRedpacket>(OpenRedpacket.class) {
            @Override
            public void onResponse(ObjectResult<OpenRedpacket> result) {
                if (result.getData() != null) {
                    findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
                    findViewById(R.id.imageView).setVisibility(View.GONE);
                    findViewById(R.id.bill_hongbao_ll).setVisibility(View.VISIBLE);

                    ((TextView) findViewById(R.id.myblance)).setText((pageData.getType() == 4 ? "-" : "+") + pageData.getMoney().toString());
                    // Type 4 is a payment with a "-" amount, type 5 is money received, and type 6
                    // is a refund.
                    if (pageData.getType() == 4) {
                        ((TextView) findViewById(R.id.bill_statue_tv)).setText("支付成功");

                        ((TextView) findViewById(R.id.bill_zz_tv)).setText("支付时间");
                        findViewById(R.id.bill_zhuang_shouming_ll).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.bill_type_tv)).setText("交易单号");
                    } else if (pageData.getType() == 5) {//收红包
                        ((TextView) findViewById(R.id.bill_statue_tv)).setText("已存入零钱");
                        // For type 5 the record's own time is shown as the receipt time. The
                        // payment-time row and the pay-method row are then hidden.
                        findViewById(R.id.bill_shouqianshijian_ll).setVisibility(View.VISIBLE);

                        ((TextView) findViewById(R.id.bill_type_tv)).setText("交易单号");
                        ((TextView) findViewById(R.id.bill_shouqianshijian_tv)).setText(TimeUtils.formatDateTime(pageData.getTime() * 1000L));

                        findViewById(R.id.bill_zhuang_shouming_ll).setVisibility(View.GONE);
                        findViewById(R.id.bill_zz_shijian_ll).setVisibility(View.GONE);
                        findViewById(R.id.bill_zhifu_ll).setVisibility(View.GONE);
                    } else if (pageData.getType() == 6) {
                        ((TextView) findViewById(R.id.bill_statue_tv)).setText("已退款");
                        // Type 6 hides the red-packet row and returns early, so only types 4 and 5
                        // reach the click listener below.
                        findViewById(R.id.bill_hongbao_ll).setVisibility(View.GONE);

                        ((TextView) findViewById(R.id.bill_zz_tv)).setText("退款时间");
                        ((TextView) findViewById(R.id.bill_zhifangshi_text)).setText("退款方式");

                        findViewById(R.id.bill_shouqianshijian_ll).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.bill_type_tv)).setText("退款单号");
                        ((TextView) findViewById(R.id.bill_shouqianshijian_tv)).setText(TimeUtils.formatDateTime(pageData.getTime() * 1000L));

                        findViewById(R.id.bill_zhuang_shouming_ll).setVisibility(View.GONE);
                        findViewById(R.id.bill_zz_shijian_ll).setVisibility(View.VISIBLE);

                        ((TextView) findViewById(R.id.bill_zhifu_tv)).setText("钱包余额");
                        return;
                    }
                    // Tapping the red-packet row requests the same packet again through
                    // openRedDetails, which then opens the details screen.
                    findViewById(R.id.bill_hongbao_tv).setOnClickListener(view -> {
                        openRedDetails(pageData.getPacketId(), pageData.getUserId());
                    });
                } else {
                    ToastUtil.showToast(context, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Both red-packet requests show the same localized data error on failure.
                ToastUtil.showToast(context, getString(R.string.data_exception));
            }
        });
    }

    /**
     * Requests the packet again and, on success, passes it to RedDetailsActivity. The extras are a
     * Serializable under "openRedpacket", redAction 0, isGroup false, and the given userId as
     * mToUserId.
     */
    private void openRedDetails(String id, String userId) {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("access_token", CoreManager.requireSelfStatus(context).accessToken);
        mParams.put("id", id);
        com.xuan.xuanhttplibrary.okhttp.a_2.c().b(CoreManager.requireConfig(context).redPacketGetUrl)
                .a(mParams)
                .c()
                .a(new a_2<OpenRedpacket>(OpenRedpacket.class) {
                    @Override
                    public void onResponse(ObjectResult<OpenRedpacket> result) {
                        if (result.getData() != null) {
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent(context, RedDetailsActivity.class);
                            bundle.putSerializable("openRedpacket", result.getData());
                            bundle.putInt("redAction", 0);
                            // A non-empty message that comes with data sets timeOut to 1. A null
                            // or "" message sets it to 0.
                            if (!TextUtils.isEmpty(result.getResultMsg())) {//已过期
                                bundle.putInt("timeOut", 1);
                            } else {
                                bundle.putInt("timeOut", 0);
                            }
                            bundle.putBoolean("isGroup", false);
                            bundle.putString("mToUserId", userId);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        } else {
                            ToastUtil.showToast(context, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showToast(context, getString(R.string.data_exception));
                    }
                });
    }

    /**
     * Requests the transfer with the configured transferGetUrl. It continues only when resultCode
     * is 1 and data is present; any other result toasts the server message and leaves the layout
     * from fillViews unchanged.
     */
    private void loadTransferStatus(String id) {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("access_token", CoreManager.requireSelfStatus(context).accessToken);
        mParams.put("id", id);
        com.xuan.xuanhttplibrary.okhttp.a_2.c().b(CoreManager.requireConfig(context).transferGetUrl).a(mParams).c().a(new a_2<Transfer>(Transfer.class) {
            @Override
            public void onResponse(ObjectResult<Transfer> objectResult) {
                if (objectResult.getResultCode() != 1 || objectResult.getData() == null) {
                    ToastUtil.showToast(context, objectResult.getResultMsg());
                    return;
                }

                Transfer mTransfer = objectResult.getData();

                // Type 9 relabels the status, time, pay-method and order-number rows for a refund.
                // It loads the avatar of the transfer's toUserId into the HeadView's image with
                // Glide.
                if (pageData.getType() == 9) {
                    String url = AvatarHelper.getAvatarUrl(mTransfer.getToUserId().toString(), false);
                    HeadView view = findViewById(R.id.imageView);
                    Glide.with(context)
                            .load(url)
                            .into(view.getHeadImage());
                    ((TextView) findViewById(R.id.bill_statue_tv)).setText("已退款");
                    ((TextView) findViewById(R.id.bill_hongbao_lxxx)).setText("退款状态");

                    ((TextView) findViewById(R.id.bill_zz_tv)).setText("退款时间");
                    findViewById(R.id.bill_zz_shijian_ll).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.bill_zhifangshi_text)).setText("退款方式");

                    findViewById(R.id.bill_shouqianshijian_ll).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.bill_zhifu_tv)).setText("钱包余额");

                    ((TextView) findViewById(R.id.bill_type_tv)).setText("退款单号");
                } else {
                    // Type 8 shows the avatar of the transfer's userId; any other type that
                    // reaches here shows the avatar of toUserId.
                    if (pageData.getType() == 8) {
                        String url = AvatarHelper.getAvatarUrl(mTransfer.getUserId().toString(), false);
                        HeadView view = findViewById(R.id.imageView);
                        Glide.with(context)
                                .load(url)
                                .into(view.getHeadImage());
                    } else {
                        String url = AvatarHelper.getAvatarUrl(mTransfer.getToUserId().toString(), false);
                        HeadView view = findViewById(R.id.imageView);
                        Glide.with(context)
                                .load(url)
                                .into(view.getHeadImage());
                    }
                    ((TextView) findViewById(R.id.bill_zhuang_shouming_tv)).setText(mTransfer.getRemark().isEmpty() ? "转账" : mTransfer.getRemark());
                    ((TextView) findViewById(R.id.myblance)).setText((pageData.getType() == 7 ? "-" : "+") + pageData.getMoney().toString());
                    // Before this, an empty remark is shown as "转账", and the amount gets "-" for
                    // type 7 and "+" otherwise. Status 1 is waiting for the receiver, 2 is
                    // received, and -1 is expired and returned. Any other status leaves the status
                    // text from the layout.
                    if (mTransfer.getStatus() == 1) {
                        if (pageData.getType() == 8) {
                            ((TextView) findViewById(R.id.bill_statue_tv)).setText("等待对方确认收钱");
                        } else {
                            ((TextView) findViewById(R.id.bill_statue_tv)).setText("等待对方确认收钱");
                        }
                        findViewById(R.id.bill_shouqianshijian_ll).setVisibility(View.GONE);
                    } else if (mTransfer.getStatus() == 2) {
                        if (pageData.getType() == 8) {
                            ((TextView) findViewById(R.id.bill_statue_tv)).setText("已存入零钱");
                        } else {
                            ((TextView) findViewById(R.id.bill_statue_tv)).setText("对方已收钱");
                        }
                        // Only status 2 shows the receipt row. It also rewrites the time row from
                        // the transfer's createTime, while the receipt row uses receiptTime; both
                        // are in seconds multiplied by 1000.
                        findViewById(R.id.bill_shouqianshijian_ll).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.bill_zz_shijian_tv)).setText(TimeUtils.formatDateTime(mTransfer.getCreateTime() * 1000L));
                        ((TextView) findViewById(R.id.bill_shouqianshijian_tv)).setText(TimeUtils.formatDateTime(mTransfer.getReceiptTime() * 1000L));
                    } else if (mTransfer.getStatus() == -1) {//-1（超期退款）
                        ((TextView) findViewById(R.id.bill_statue_tv)).setText("过期已退还");
                        findViewById(R.id.bill_shouqianshijian_ll).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Transfer failures show a fixed network-error text instead of the localized
                // data-error string used by the red-packet requests.
                ToastUtil.showToast(context, "网络异常！");
            }
        });
    }

    /**
     * 初始化头部
     */
    private void initTitleBar() {
        // Hides the platform action bar. The layout's left icon finishes the activity, and its
        // center title is hidden.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(view -> finish());
        findViewById(R.id.tv_title_center).setVisibility(View.GONE);
    }
}
