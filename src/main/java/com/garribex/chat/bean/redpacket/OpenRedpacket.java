/*
 * Holds a red packet's amount and greeting; Serializable so it can travel as an Intent extra to
 * RedDetailsActivity.
 */
package com.garribex.chat.bean.redpacket;

import java.io.Serializable;

/** A red packet as the server returns it. */
public class OpenRedpacket implements Serializable {
    public Double money;
    public String greetings;

    public Double getMoney() {
        return money;
    }

    public String getGreetings() {
        return greetings;
    }
}
