/*
 * Chooses between a banner and an interstitial ad for a host container and starts the request on
 * the chosen loader. Both loaders are built together on the same settings and attach callback.
 * showAd first strips ad views left by earlier calls, then tries the banner and falls back to the
 * interstitial only when the banner is disabled. Each path reports a start, checks the container
 * type and the resolved mode, and reports a load failure with its own code when a check fails.
 * getListener likewise prefers the banner loader.
 */
package com.lorradex.adview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lorradex.config.ConfigStore;
import com.lorradex.config.Settings;
import com.lorradex.content.ISubsContentView;
import com.lorradex.mode.ModeResolver;

public class AdManager
{
    public AdLoader bannerLoader;
    public InterstitialLoader interstitialLoader;
    public Settings settings;

    public AdManager(
        Settings settings, boolean flag, IAttachAdView attachAdView)
    {
        this.settings = settings;
        this.bannerLoader = new AdLoader(this.settings, flag, attachAdView);
        this.interstitialLoader = new InterstitialLoader(this.settings, flag, attachAdView);
    }

    /**
     * Modes 5, 7, 8 and 9 always pass, modes 3 and 4 pass only when allowLimited is true, and
     * every other mode fails. showAd passes true for banners and false for interstitials, so mode
     * 3, for example, allows a banner but not an interstitial.
     */
    private boolean isAdTypeAllowed(boolean allowLimited)
    {
        int mode = ModeResolver.resolve(this.settings);
        if ((mode == 5) || (mode == 9)) {
            return true;
        }
        if ((mode == 3) || (mode == 4)) {
            return allowLimited;
        }
        if ((mode == 7) || (mode == 8)) {
            return true;
        }
        return false;
    }

    /**
     * Only a non-null FrameLayout or RelativeLayout, including their subclasses, is accepted.
     */
    private boolean isValidContainer(ViewGroup container)
    {
        if (container == null) {
            return false;
        }
        if (((container instanceof FrameLayout)) || ((container instanceof RelativeLayout))) {
            return true;
        }
        return false;
    }

    private void removeAdViews(ViewGroup container, View view)
    {
        int i = 0;
        if (container != null)
        {
            int j = 0;
            while (j < container.getChildCount())
            {
                View child = container.getChildAt(j);
                // Removing a child shifts the next one into index j, so the index advances only
                // when nothing is removed. Each removal also clears both loaders.
                if ("easy_pfwv".equals(child.getTag()))
                {
                    container.removeView(child);
                    this.bannerLoader.clearAd();
                    this.interstitialLoader.clearAd();
                    continue;
                }
                j++;
            }
        }
        // The same sweep runs over the given view when it is a ViewGroup, so tagged ad views under
        // either target are removed.
        if ((view instanceof ViewGroup))
        {
            ViewGroup viewGroup = (ViewGroup)view;
            while (i < viewGroup.getChildCount())
            {
                View child = viewGroup.getChildAt(i);
                if ("easy_pfwv".equals(child.getTag()))
                {
                    viewGroup.removeView(child);
                    this.bannerLoader.clearAd();
                    this.interstitialLoader.clearAd();
                    continue;
                }
                i += 1;
            }
        }
    }

    public AdListener getListener()
    {
        if (this.bannerLoader.isEnabled()) {
            return this.bannerLoader.getAdListener();
        }
        if (this.interstitialLoader.isEnabled()) {
            return this.interstitialLoader.getAdListener();
        }
        // When neither loader is enabled, each call returns a fresh listener that ignores every
        // event.
        return new AdListener()
        {
            @Override
            public void onAdClicked() {}

            @Override
            public void onAdEvent(int event) {}

            @Override
            public void onStateChanged(boolean state) {}

            @Override
            public void onAdHidden() {}

            @Override
            public void onAdClosed() {}

            @Override
            public void onAdRefresh() {}

            @Override
            public void onAdShown() {}
        };
    }

    public void setListener(ISubsContentView contentView)
    {
        // Both loaders get the same content view, so either loader's delegate can reach it.
        InterstitialLoader interstitial = this.interstitialLoader;
        if (interstitial != null) {
            interstitial.setDelegateListener(contentView);
        }
        AdLoader banner = this.bannerLoader;
        if (banner != null) {
            banner.setDelegateListener(contentView);
        }
    }

    public void showAd(ViewGroup container, View view)
    {
        // Old ad views are removed before any check, so even a call that fails validation leaves
        // no earlier ad in place.
        removeAdViews(container, view);
        // The banner path always returns, whether it succeeds or not, so an interstitial is tried
        // only when banners are disabled.
        if (this.bannerLoader.isEnabled())
        {
            AdReporter.reportStart(this.settings, 1);
            if (!isValidContainer(container))
            {
                AdReporter.reportLoad(this.settings, false, 1, 1);
                return;
            }
            int attachMode = ConfigStore.getBannerConfig(this.settings).getAttachMode();
            // modes 0 and 2 attach the ad to the container, others to the given view
            boolean attachToContainer = attachMode == 0 || attachMode == 2;
            if (!isAdTypeAllowed(true))
            {
                AdReporter.reportLoad(this.settings, false, 1, 2);
                return;
            }
            // The banner always requests with autoAppend true. The target passed here becomes the
            // RenderTask's anchor view.
            this.bannerLoader.requestAd(container, attachToContainer ? container : view, true);
            return;
        }
        if (this.interstitialLoader.isEnabled())
        {
            AdReporter.reportStart(this.settings, 2);
            if (!isValidContainer(container))
            {
                AdReporter.reportLoad(this.settings, false, 2, 1);
                return;
            }
            int attachMode = ConfigStore.getInterstitialConfig(this.settings).getAttachMode();
            boolean attachToContainer = attachMode == 0 || attachMode == 2;
            if (!isAdTypeAllowed(false))
            {
                AdReporter.reportLoad(this.settings, false, 2, 2);
                return;
            }
            // Unlike the banner, autoAppend is false when the attach mode is 2, and modes 3 and 4
            // have already been refused above.
            this.interstitialLoader.requestAd(container, attachToContainer ? container : view, attachMode != 2);
        }
    }

    public void clear()
    {
        this.bannerLoader.clearAd();
        this.interstitialLoader.clearAd();
    }
}
