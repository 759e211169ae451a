/*
 * Gives Gson a fresh empty SubscriptionPlanInfo for each plan object, and Gson then sets its
 * fields from the JSON.
 */
package com.ralvalor;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class SubscriptionPlanInfoInstanceCreator implements InstanceCreator<SubscriptionPlanInfo> {
    @Override
    public SubscriptionPlanInfo createInstance(Type type) {
        return new SubscriptionPlanInfo();
    }
}
