/*
 * Builds and binds a news banner row inside a recycler list, turning each banner item into a page
 * with a cover image, a title and a click action. bindHolder installs an item factory that
 * inflates one page per item, then a page listener that records the selected page on the shared
 * model and reports a page's show once. It then hands model.items to the banner and restores the
 * remembered page. Because the model keeps currentIndex and the reported map, a rebind keeps the
 * same page and never reports a page twice.
 */
package com.bytedance.sdk.dp.proguard.newstab;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.dp.core.business.view.DPBanner;
import com.bytedance.sdk.dp.dpsdk_lite.R;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.listener.SafeClickListener;
import com.bytedance.sdk.dp.proguard.model.NewsImage;
import com.bytedance.sdk.dp.proguard.model.NewsItem;
import com.bytedance.sdk.dp.proguard.recycler.RecyclerHolder;
import com.bytedance.sdk.dp.proguard.report.BannerReporter;
import com.bytedance.sdk.dp.utils.DimensionUtils;
import com.bytedance.sdk.dp.utils.InnerManager;

class BannerViewHolder extends BaseViewHolder<BannerModel> {

    public BannerViewHolder(final BannerModel model) {
        super(model);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ttdp_news_item_banner;
    }

    @Override
    public void bindHolder(final RecyclerHolder holder) {
        final DPBanner banner = (DPBanner) holder.getView(R.id.ttdp_banner);

        // The factory runs once per page, and each page is freshly inflated. Pages whose item is
        // not a BannerItem, or whose news is null, come back as the bare layout with no image,
        // title or click handler.
        banner.setItemFactory(new DPBanner.ItemFactory() {
            @Override
            public View createView(final ViewGroup parent, final int index, final DPBanner.Item item) {
                final View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ttdp_news_banner_item, parent, false);
                if (item instanceof BannerItem) {
                    final NewsItem news = ((BannerItem) item).getNews();
                    if (news != null) {
                        String imgUrl = null;
                        // Only the first cover image is used; with no covers imgUrl stays null and
                        // is still passed to the loader.
                        if (news.getCoverImages() != null && !news.getCoverImages().isEmpty()) {
                            imgUrl = ((NewsImage) news.getCoverImages().get(0)).getUrl();
                        }
                        ImageView ivCover = (ImageView) itemView.findViewById(R.id.ttdp_banner_cover);
                        ImageLoader.with(InnerManager.getContext()).load(imgUrl).tag("draw_video")
                                .config(Bitmap.Config.RGB_565).fit().centerCrop().into(ivCover);

                        TextView title = (TextView) itemView.findViewById(R.id.ttdp_banner_title);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
                        // The right margin grows by 8dp per banner page plus 40dp, on top of the
                        // layout's own margin. For example, 3 pages add dp2px(3 * 8 + 40) =
                        // dp2px(64). The margin does not pile up across calls because every call
                        // starts from a fresh view.
                        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                                layoutParams.rightMargin + DimensionUtils.dp2px(banner.getRealCount() * 8 + 40),
                                layoutParams.bottomMargin);
                        title.setText(news.getTitle());

                        itemView.setOnClickListener(new SafeClickListener() {
                            @Override
                            public void onSafeClick(final View v) {
                                // Ad items and plain news go to different openers; both use the
                                // holder's params, and only news also needs the context.
                                boolean isAd = news.isAd();
                                if (isAd) {
                                    BaseViewHolder.openAd(params, news);
                                } else {
                                    BaseViewHolder.openNews(context, params, news);
                                }
                            }
                        });
                    }
                }
                return itemView;
            }
        });

        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int index) {
                // The index is saved before any visibility check, so a hidden banner still
                // remembers its page for the restore at the end of bindHolder.
                model.currentIndex = index;
                if (visibilityChecker != null && visibilityChecker.isParentVisible()) {
                    // Guards against indexes outside model.items, which would throw in get().
                    if (index >= model.items.size() || index < 0) {
                        return;
                    }
                    final DPBanner.Item item = model.items.get(index);
                    if (item instanceof BannerItem) {
                        final NewsItem news = ((BannerItem) item).getNews();
                        if (news != null) {
                            // The map can hold null for pages never shown; checking for null first
                            // avoids unboxing a missing Boolean. After this report the page is
                            // marked, so later swipes back to it stay silent.
                            if (model.reported.get(index) != null && model.reported.get(index)) {
                                return;
                            }
                            BannerReporter.reportShow(context, params.mScene,
                                    pageInfo.getCategory(),
                                    params.mBannerFromGroupId, news.getGroupId());
                            model.reported.put(index, true);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        banner.setDataList(model.items);
        // Restores the saved page only when it is within the banner's real page count. An index
        // left over from a longer list is ignored, and the banner stays on its default page.
        if (model.currentIndex >= 0 && model.currentIndex < banner.getRealCount()) {
            banner.setCurrentItem(model.currentIndex);
        }
    }
}
