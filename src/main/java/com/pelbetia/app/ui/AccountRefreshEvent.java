package com.pelbetia.app.ui;

import org.json.JSONObject;

/**
 * Posted when the account changed: data is the VIP API's answer (user, last_transaction), or
 * null after a logout; redirectToBuy asks for the prices screen when there is no subscription.
 */
public class AccountRefreshEvent {
    private JSONObject data;
    private boolean redirectToBuy;

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }

    public void setRedirectToBuy(boolean redirectToBuy) {
        this.redirectToBuy = redirectToBuy;
    }

    public boolean willRedirectBuy() {
        return redirectToBuy;
    }
}
