/*
 * Fetches a banner ad description over the network, turns the JSON response into a rendered widget
 * view and attaches that view to a host container. requestAd reads the banner config and starts
 * the fetch. On success it posts the parsed JSON to the container as a RenderTask, which builds
 * the widget config, creates a plain or template widget depending on adType, and renders it.
 * RenderResultHandler stores the rendered view in adView and attaches it through the inherited
 * attachAd. The shared listener then drives visibility through the visible flag and handles
 * hiding, closing and refreshing. clearAd drops adView and destroys the widget, which also cancels
 * any removal still pending from hideAndRemove.
 */
package com.lorradex.adview;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.lorradex.config.ConfigStore;
import com.lorradex.config.Settings;
import com.lorradex.content.ISubsContentView;
import com.lorradex.core.Sdk;
import com.lorradex.core.SdkConfig;
import com.lorradex.defaults.DefaultAdConfig;
import com.lorradex.delegate.ContentDelegate;
import com.lorradex.render.RenderCallback;
import com.lorradex.render.RenderInfo;
import com.lorradex.request.AdRequester;
import com.lorradex.request.FetchCallback;
import com.lorradex.template.TemplateHelper;
import com.lorradex.widget.AdWidget;
import com.lorradex.widget.AdWidgetConfig;
import com.lorradex.widget.TemplateAdWidget;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class AdLoader
    extends BaseAdLoader
{
    public View adView;
    public AdWidget adWidget;
    /**
     * Set from the banner config on each requestAd and read later by RenderTask. The value 3
     * selects template merging and a TemplateAdWidget; any other value selects a plain AdWidget.
     */
    public int adType = 2;
    public final ContentDelegate delegate;
    /**
     * True only between onAdShown and onAdHidden. showView makes the view visible only while this
     * is set, so a view rendered before the widget reports it shown stays GONE.
     */
    public boolean visible = false;
    /**
     * One listener instance is handed to every widget this loader creates and is also what
     * getAdListener returns, so all of them update the same adView and visible state.
     */
    public final AdListener listener = new AdListener()
    {
        @Override
        public void onAdClicked() {}

        @Override
        public void onAdEvent(int event) {}

        @Override
        public void onStateChanged(boolean state) {}

        @Override
        public void onAdHidden()
        {
            AdLoader.this.visible = false;
            if (AdLoader.this.adView != null) {
                AdLoader.this.adView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAdClosed()
        {
            hideAndRemove();
            if (AdLoader.this.delegate != null) {
                AdLoader.this.delegate.close();
            }
        }

        @Override
        public void onAdRefresh()
        {
            // Refreshes reach the delegate only while ConfigStore reports active; otherwise the
            // event is dropped.
            if (ConfigStore.isActive() && AdLoader.this.delegate != null) {
                AdLoader.this.delegate.update(AdLoader.this.settings);
            }
        }

        @Override
        public void onAdShown()
        {
            AdLoader.this.visible = true;
            showView();
        }
    };

    public AdLoader(Settings settings, boolean flag, IAttachAdView attachAdView)
    {
        super(settings, attachAdView);
        this.delegate = new ContentDelegate(settings);
        // RenderTask passes configFlag on to both TemplateHelper.merge and
        // AdRequester.buildAdSlot.
        this.configFlag = flag;
    }

    /**
     * Hides the view at once with View.INVISIBLE, then posts the removal so the view leaves
     * its parent on a later pass of the message loop. The posted task rereads adView, so if
     * clearAd runs in between, nothing is removed.
     */
    private void hideAndRemove()
    {
        View view = this.adView;
        if (view != null)
        {
            view.setVisibility(View.INVISIBLE);
            this.adView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (AdLoader.this.adView != null)
                    {
                        if ((AdLoader.this.adView instanceof ViewGroup)) {
                            ((ViewGroup)AdLoader.this.adView).removeAllViews();
                        }
                        ViewParent parent = AdLoader.this.adView.getParent();
                        if ((parent instanceof ViewGroup)) {
                            ((ViewGroup)parent).removeView(AdLoader.this.adView);
                        }
                    }
                }
            });
        }
    }

    /**
     * Posting on the container queues rendering on the container's UI thread message queue, so
     * widget and view creation happen there rather than inside the fetch callback.
     */
    private void postAdLoad(JSONObject data, ViewGroup container, View view, boolean autoAppend)
    {
        container.post(new RenderTask(this, view, data, container, autoAppend));
    }

    private void showView()
    {
        if ((this.adView != null) && (this.visible)) {
            this.adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLoaderType()
    {
        // This is the same type value AdManager passes when it reports a banner start, and it is
        // the value carried by every report this loader sends.
        return 1;
    }

    @Override
    public boolean matches(int first, int second)
    {
        return ConfigStore.getBannerConfig(this.settings).matches(first, second);
    }

    public void clearAd()
    {
        // adView is cleared first, so a removal still pending from hideAndRemove finds null and
        // does nothing. adWidget itself stays set after destroy.
        this.adView = null;
        AdWidget widget = this.adWidget;
        if (widget != null)
        {
            // The listener is unset before destroy, so the destroyed widget no longer holds this
            // loader's listener.
            widget.setAdListener(null);
            this.adWidget.destroy();
        }
    }

    public boolean isEnabled()
    {
        return ConfigStore.isBannerEnabled(this.settings);
    }

    public void requestAd(final ViewGroup container, final View view, final boolean autoAppend)
    {
        String payload = ConfigStore.getBannerConfig(this.settings).getPayload();
        String url = ConfigStore.getBannerConfig(this.settings).getUrl();
        // adType is stored before the fetch starts, and RenderTask reads the field when it runs. A
        // second requestAd issued before the first render therefore decides the widget type for
        // both.
        this.adType = ConfigStore.getBannerConfig(this.settings).getAdType();
        AdRequester.fetch(url, payload, new FetchCallback()
        {
            @Override
            public void onSuccess(String response)
            {
                try {
                    // Success is reported as soon as the fetch answers, before the body is parsed.
                    // A malformed body therefore yields this report followed by a failure report
                    // with code 3.
                    AdReporter.reportLoad(AdLoader.this.settings, true, AdLoader.this.getLoaderType(), 0);
                    JSONObject json = new JSONObject(response);
                    postAdLoad(json, container, view, autoAppend);
                } catch (JSONException e) {
                    AdReporter.reportLoad(AdLoader.this.settings, false, AdLoader.this.getLoaderType(), 3);
                }
            }

            @Override
            public void onFailure()
            {
                // Fetch failures report code 4 and post nothing, so no widget or view is created.
                AdReporter.reportLoad(AdLoader.this.settings, false, AdLoader.this.getLoaderType(), 4);
            }
        });
    }

    @Override
    public AdListener getAdListener()
    {
        return this.listener;
    }

    public void setDelegateListener(ISubsContentView contentView)
    {
        this.delegate.setContentView(contentView);
    }

    public static class RenderTask implements Runnable
    {
        public final AdLoader loader;
        public final View anchorView;
        public final JSONObject data;
        public final ViewGroup container;
        public final boolean autoAppend;

        public RenderTask(AdLoader loader, View anchorView, JSONObject data, ViewGroup container, boolean autoAppend)
        {
            this.loader = loader;
            this.anchorView = anchorView;
            this.data = data;
            this.container = container;
            this.autoAppend = autoAppend;
        }

        @Override
        public void run()
        {
            // Without settings, nothing is built, reported or rendered.
            if (loader.settings == null) {
                return;
            }
            JSONObject json;
            if (loader.adType == 3)
            {
                // template ads merge the anchor view's layout into the response
                JSONObject viewJson = TemplateHelper.viewToJson(anchorView);
                json = TemplateHelper.merge(loader.settings, viewJson, data, loader.configFlag, null, false);
            }
            else
            {
                json = data;
            }
            AdWidgetConfig.Builder builder = new AdWidgetConfig.Builder();
            builder.setAdSlot(AdRequester.buildAdSlot(loader.settings, container, loader.configFlag));
            builder.setData(json);
            builder.setConfigProvider(new DefaultAdConfig());
            // Size is read when the task runs, not when it was posted. A container that has not
            // yet been laid out gives 0 for both.
            int height = container.getHeight();
            int width = container.getWidth();
            builder.setHeight((float) height);
            builder.setWidth((float) width);
            builder.setAppInfo(SdkConfig.getInstance().getAppInfo());
            builder.setExtras(loader.settings.getExtras());
            builder.setSessionId(Sdk.getInstance().getSessionId());
            builder.setRenderMode(2);
            AdWidgetConfig config = builder.build();
            if (loader.adType == 3) {
                loader.adWidget = new TemplateAdWidget(Sdk.getContext(), loader.settings, config, container);
            } else {
                loader.adWidget = new AdWidget(Sdk.getContext(), loader.settings, config, container);
            }
            loader.adWidget.setAdListener(loader.listener);
            loader.adWidget.setEventListener(new RenderTaskEventListener(this));
            loader.adWidget.setStatusListener(new RenderTaskStatusListener(this));
            // The show report goes out before rendering starts, so it is sent even when
            // onRenderFail follows.
            AdReporter.reportShow(loader.settings, loader.getLoaderType());
            // The render result arrives in RenderResultHandler, which holds this task to reach the
            // loader, container, anchor view and autoAppend flag.
            loader.adWidget.render(new RenderResultHandler(this));
        }
    }

    public static class RenderResultHandler implements RenderCallback
    {
        public final RenderTask task;

        public RenderResultHandler(RenderTask task)
        {
            this.task = task;
        }

        @Override
        public void onRenderSuccess(View view, RenderInfo info)
        {
            AdLoader loader = task.loader;
            // Render success is reported before the view is checked. A null view then adds a
            // render-code report with 200, and nothing is attached.
            AdReporter.reportRender(loader.settings, true, loader.getLoaderType(), null);
            boolean hidden = false;
            if (view == null)
            {
                AdReporter.reportRenderCode(loader.settings, false, loader.getLoaderType(), 200, null);
                return;
            }
            loader.adView = view;
            // The view starts GONE. showView at the end turns it VISIBLE only if onAdShown has
            // already set visible; otherwise the listener shows it later.
            loader.adView.setVisibility(View.GONE);
            // hidden is derived from the first child. For a TemplateAdWidget the test looks at
            // that child's own first child; for other widgets it looks at the child itself. For
            // example, a plain widget whose first child is GONE passes false as the visible
            // argument to attachAd.
            if ((loader.adView instanceof ViewGroup) && (((ViewGroup)loader.adView).getChildCount() > 0))
            {
                View child = ((ViewGroup)loader.adView).getChildAt(0);
                if ((loader.adWidget instanceof TemplateAdWidget) && (child != null))
                {
                    ViewGroup group = (ViewGroup)child;
                    if (group.getChildCount() > 0)
                    {
                        View innerChild = group.getChildAt(0);
                        if ((innerChild != null) && (innerChild.getVisibility() == View.GONE)) {
                            hidden = true;
                        }
                    }
                }
                else if ((child != null) && (child.getVisibility() == View.GONE))
                {
                    hidden = true;
                }
            }
            // attachAd receives the anchor target chosen by AdManager, the autoAppend flag,
            // whether the content is visible, the widget's extra info and the delegate.
            loader.attachAd(task.container, task.anchorView, loader.adView, task.autoAppend, !hidden,
                    loader.adWidget.getExtraInfo(), loader.delegate);
            loader.showView();
        }

        @Override
        public void onRenderFail(int code, String message)
        {
            AdLoader loader = task.loader;
            // The attacher is told about the failure for this container before the widget's error
            // code is reported under the ugen_error_code key.
            loader.adViewAttacher.onAttachFailed(task.container);
            HashMap<String, Object> map = new HashMap<>();
            map.put("ugen_error_code", code);
            AdReporter.reportRender(loader.settings, false, loader.getLoaderType(), map);
        }
    }
}
