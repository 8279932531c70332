/* Stand-in for Google Mobile Ads' banner AdView (not served here): a plain grey view. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private String unitId;
    private c listener;
    private boolean loading;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdSize(f size) {
        setMinimumHeight((int) (size.height * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(c listener) {
        this.listener = listener;
    }

    public void c(e request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> loading = false);
        c.deliver(unitId, listener);
    }

    public boolean b() {
        return loading;
    }

    public void a() {
    }

    public void d() {
    }

    public void e() {
    }
}
