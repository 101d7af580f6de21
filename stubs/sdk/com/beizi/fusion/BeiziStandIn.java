// Part of the Beizi / AdScope ad SDK stand-in (com.beizi.fusion), which no registry serves: the
// test switch (fillAds false = every load fails with NO_FILL) and the plain placeholder view.
package com.beizi.fusion;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class BeiziStandIn {

    public static volatile boolean fillAds = true;
    public static final int NO_FILL = 3001;

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private BeiziStandIn() {
    }

    static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }
}
