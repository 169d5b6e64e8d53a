/*
 * Only the nested PageDataEntity holds data: one bill row, filled by fastjson from JSON and handed
 * to BillinfoActivity.start in the tests.
 */
package com.garribex.chat.bean.redpacket;

/** A page of the wallet's bills; each bill is a PageDataEntity. */
public class ConsumeRecordItem {

    public static class PageDataEntity {
        public String tradeNo;
        /**
         * Boxed, so a bill without money parses to null rather than 0.
         */
        public Double money;
        // 4-6 red packets, 7-9 transfers, 12 and 13 QR code payments
        public int type;
        /**
         * The tests expect 3 to show as balance payment and an unknown code such as 99 to leave
         * the pay text empty.
         */
        public int payType;
        public String packetId;
        public String desc;
        // seconds
        public long time;
        public String userId;

        public String getTradeNo() {
            return tradeNo;
        }

        public Double getMoney() {
            return money;
        }

        public int getType() {
            return type;
        }

        public int getPayType() {
            return payType;
        }

        public String getPacketId() {
            return packetId;
        }

        public String getDesc() {
            return desc;
        }

        public long getTime() {
            return time;
        }

        public String getUserId() {
            return userId;
        }
    }
}
