package com.ralvalor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SkypeHandler {

    // Opens a skype: link in the app that handles it, or the Skype app's store page where none does.
    public static void callSkype(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skype.raider"));
            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(market);
        }
    }
}
