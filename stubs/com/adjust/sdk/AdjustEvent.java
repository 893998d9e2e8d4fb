// Stand-in for an Adjust event: its token, optional revenue and order id.
package com.adjust.sdk;

public class AdjustEvent {
    public final String token;
    public Double revenue;
    public String currency;
    public String orderId;

    public AdjustEvent(String eventToken) {
        token = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
