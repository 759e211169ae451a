/*
 * Pairs an internal plan name, which PurchaseConfig matches against item ids, with the Play base
 * plan id it maps to. Gson fills both fields from products.json after
 * SubscriptionPlanInfoInstanceCreator supplies an empty instance.
 */
package com.ralvalor;

import java.io.Serializable;

public class SubscriptionPlanInfo implements Serializable {
    private String googlePlaySubscriptionPlanName;

    private String internalSubscriptionName;

    public SubscriptionPlanInfo() {
    }

    public SubscriptionPlanInfo(String googlePlaySubscriptionPlanName, String internalSubscriptionName) {
        this.googlePlaySubscriptionPlanName = googlePlaySubscriptionPlanName;
        this.internalSubscriptionName = internalSubscriptionName;
    }

    public String getGooglePlaySubscriptionPlanName() {
        return googlePlaySubscriptionPlanName;
    }

    public void setGooglePlaySubscriptionPlanName(String googlePlaySubscriptionPlanName) {
        this.googlePlaySubscriptionPlanName = googlePlaySubscriptionPlanName;
    }

    public String getInternalSubscriptionName() {
        return internalSubscriptionName;
    }

    public void setInternalSubscriptionName(String internalSubscriptionName) {
        this.internalSubscriptionName = internalSubscriptionName;
    }

    @Override
    public String toString() {
        // Quotes each value as it stands, so a null field prints as the quoted word null, e.g. {
        // "googlePlaySubscriptionPlanName":"null", "internalSubscriptionName":"monthly"}.
        return "{ " +
                "\"googlePlaySubscriptionPlanName\":\"" + googlePlaySubscriptionPlanName + "\"" +
                ", \"internalSubscriptionName\":\"" + internalSubscriptionName + "\"" +
                "}";
    }
}
