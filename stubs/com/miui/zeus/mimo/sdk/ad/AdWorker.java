// Stand-in for the ad SDK, which no registry serves: an ad is a plain view, one colour a kind with
// its name on it, put into the worker's container; a tap closes it, a splash also closes by itself.
// A reward video has no container: it plays through its callbacks and is dismissed.
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

class AdWorker implements IAdWorker, IRewardVideoAdWorker {
    /** By AdType's order: splash, interstitial, banner. */
    private static final int[] COLORS = {0xFF1565C0, 0xFFC62828, 0xFF2E7D32};
    private static final long SPLASH_MS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ViewGroup container;
    private final AdType type;
    private final String positionId;
    private MimoAdListener listener;
    private boolean ready;
    private TextView view;

    AdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type, String positionId) {
        if (!MimoSdk.isInitialized(context)) {
            throw new IllegalStateException("MimoSdk.init has not succeeded");
        }
        this.context = context;
        this.container = container;
        this.listener = listener;
        this.type = type;
        this.positionId = positionId;
    }

    @Override
    public void setListener(MimoRewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        load(positionId);
    }

    @Override
    public void load(String positionId) {
        load(positionId, false);
    }

    @Override
    public void loadAndShow(String positionId) {
        load(positionId, true);
    }

    private void load(final String positionId, final boolean show) {
        MimoSdk.answer(handler, context, () -> {
            ready = true;
            listener.onAdLoaded(1);
            if (show) {
                show();
            }
        }, () -> listener.onAdFailed("no ad for " + positionId + ": timed out"));
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void show() {
        ready = false;
        handler.post(() -> {
            // In this stub, a reward video reports present, start, complete, reward and dismiss in
            // a single main-looper task, so no playing time passes. The real SDK plays an actual
            // video between these callbacks.
            if (type == AdType.AD_REWARDED_VIDEO) {
                MimoRewardVideoListener video = (MimoRewardVideoListener) listener;
                video.onAdPresent();
                video.onVideoStart();
                video.onVideoComplete();
                video.onStimulateSuccess();
                video.onAdDismissed();
                return;
            }
            view = new TextView(context);
            view.setText(type.name());
            view.setTextSize(24);
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 40, 0, 40);
            view.setBackgroundColor(COLORS[type.ordinal()]);
            view.setOnClickListener(v -> {
                listener.onAdClick();
                dismiss();
            });
            container.addView(view, new ViewGroup.LayoutParams(-1, -1));
            listener.onAdPresent();
            if (type == AdType.AD_SPLASH) {
                handler.postDelayed(this::dismiss, SPLASH_MS);
            }
        });
    }

    private void dismiss() {
        if (view != null) {
            recycle();
            listener.onAdDismissed();
        }
    }

    @Override
    public void recycle() {
        handler.removeCallbacksAndMessages(null);
        ready = false;
        if (view != null) {
            container.removeView(view);
            view = null;
        }
    }
}
