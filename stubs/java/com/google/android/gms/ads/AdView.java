/* Stand-in for Google Mobile Ads' banner AdView (not served here): a plain grey view. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private String unitId;
    private AdListener listener;
    private boolean loading;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * Uses only the height, as a minimum, while the real view takes both width and height.
     */
    public void setAdSize(AdSize size) {
        setMinimumHeight((int) (size.height * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> loading = false);
        AdListener.deliver(unitId, listener);
    }

    public boolean isLoading() {
        return loading;
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
