/*
 * Drives a vertically paged feed of short-drama episodes in a RecyclerView. Each bound item with a
 * video URL gets its own ExoPlayer, plus its cover, description, ranking, like and collect views
 * and click handlers. The adapter keeps two maps keyed by position, one of players and one of
 * bound holders, so the host can start, pause or refresh an item by index through playVideo,
 * stopCurrentVideo and refreshCurrentViewHolderUI. Progressive URLs are streamed through a lazily
 * built HttpProxyCacheServer, while URLs containing "m3u8" go straight to an HLS source. Like,
 * collect, play-all, end-of-playback and ranking actions are reported as events to a web layer
 * through DramaRecommendFragment, and releaseAllPlayers tears down the players, the proxy and all
 * pending main-thread work.
 */
package com.mitario.duanjumodule.recommend;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.duanjup.cmwhtaqi.R;
import com.duanjup.cmwhtaqi.SJActivity;
import com.mitario.duanjumodule.user.UserManager;
import com.mitario.duanjumodule.utils.UIUtils;
import com.mitario.duanjumodule.video.NewVideoInfo;
import com.mitario.duanjumodule.video.VideoFileNameGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoRecommendPagerAdapter extends RecyclerView.Adapter<VideoRecommendPagerAdapter.VideoViewHolder> {
    
    /**
     * Built on first use by getProxy and shut down by releaseAllPlayers. It is shared by every
     * holder, so each progressive video in the feed goes through this one local caching proxy.
     */
    private HttpProxyCacheServer mHttpProxyCacheServer;
    /**
     * Players are keyed by adapter position, not by holder. initializePlayer reuses an entry
     * already stored for the same position instead of building a new player. releasePlayer removes
     * the entry stored under the holder's last bound position.
     */
    private final Map<Integer, ExoPlayer> playerMap = new HashMap<>();
    /**
     * Holders are keyed by the position they were last bound to: written in onBindViewHolder and
     * removed in onViewRecycled. playVideo, stopCurrentVideo, refreshCurrentViewHolderUI and
     * releaseAllPlayers use it to reach the on-screen item for an index; when no holder is
     * registered, those methods only log.
     */
    private final Map<Integer, VideoViewHolder> viewHolderMap = new HashMap<>();

    /**
     * Host callbacks for the comment, collect and share taps, each passed the holder's current
     * NewVideoInfo. onCollectClick receives the state after the toggle, not before.
     */
    public interface OnVideoActionListener {
        void onCommentClick(NewVideoInfo videoInfo);
        void onCollectClick(NewVideoInfo videoInfo, boolean isCollected);
        void onShareClick(NewVideoInfo videoInfo);
    }
    
    /**
     * Owned by the adapter: setVideoList replaces its contents and addVideoList appends to it, so
     * the caller's list objects are never kept, only their elements.
     */
    private final List<NewVideoInfo> videoList;
    private final Context mContext;
    private OnVideoActionListener mActionListener;

    /**
     * Index last passed to playVideo, or -1 before any call and after releaseAllPlayers.
     * stopCurrentVideo pauses the holder registered at this index.
     */
    private int currentPlayingPosition = -1;
    /**
     * Main-thread handler shared by all holders for progress ticks, like-state updates, dialog
     * actions and deferred navigation. releaseAllPlayers wipes everything queued on it at once.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * The list starts empty, so getItemCount is 0 and nothing is shown until setVideoList or
     * addVideoList fills it.
     */
    public VideoRecommendPagerAdapter(Context context) {
        mContext = context;
        videoList = new ArrayList<>();
    }

    public void setOnVideoActionListener(OnVideoActionListener listener) {
        this.mActionListener = listener;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder inflates a full item layout. Its constructor wires the click listeners once,
        // and they read the holder's fields at click time, so a reused holder acts on whatever
        // episode it was last bound to.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_recommend_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        Log.d("VideoRecommendAdapter", "onBindViewHolder 绑定数据，位置: " + position + ", 总数: " + videoList.size());
        // A position beyond the list leaves the holder unbound and unregistered, so playVideo
        // cannot find it.
        if (position < videoList.size()) {
            NewVideoInfo videoInfo = videoList.get(position);
            // 保存ViewHolder引用
            viewHolderMap.put(position, holder);
            // The holder is registered first so that playVideo can look it up by index. bind then
            // builds or reuses the player stored for the same position.
            holder.bind(videoInfo, position);
        }
    }

    @Override
    public void onViewRecycled(@NonNull VideoViewHolder holder) {
        // Runs when RecyclerView recycles a holder. The holder's last bound index is taken out of
        // viewHolderMap, and releasePlayer also drops that index from playerMap, so binding the
        // same index later builds a fresh player.
        super.onViewRecycled(holder);
        Log.d("VideoRecommendAdapter", "onViewRecycled 回收ViewHolder");
        // 移除ViewHolder引用
        int position = holder.mPosition;
        viewHolderMap.remove(position);
        
        // 释放播放器资源
        holder.releasePlayer();
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    // 设置视频列表
    public void setVideoList(List<NewVideoInfo> newList) {
        Log.d("VideoRecommendAdapter", "setVideoList 设置视频列表，数量: " + (newList != null ? newList.size() : 0));
        videoList.clear();
        if (newList != null) {
            videoList.addAll(newList);
        }
        // A full refresh is used because every item may have changed. Each visible holder is
        // rebound and re-registered in viewHolderMap under its index.
        notifyDataSetChanged();
    }

    /**
     * Host fragment whose flags decide which buttons, badges and ranking rows appear. Holders read
     * it in their constructor and in bind, so it has to be set before the first holder is created
     * for share and comment to be wired.
     */
    private VideoRecommendFragment fragment;
    public void setFragment(VideoRecommendFragment fragment){
        this.fragment = fragment;
    }

    // 添加更多视频（用于分页加载）
    public void addVideoList(List<NewVideoInfo> additionalList) {
        // Null or empty input is ignored, so no insert notification is sent.
        if (additionalList != null && !additionalList.isEmpty()) {
            // Example: with 10 items and 5 added, startPosition is 10 and positions 10 to 14 are
            // announced. Existing holders and their players are left untouched.
            int startPosition = videoList.size();
            videoList.addAll(additionalList);
            notifyItemRangeInserted(startPosition, additionalList.size());
            Log.d("VideoRecommendAdapter", "addVideoList 添加视频列表，新增: " + additionalList.size() + ", 总数: " + videoList.size());
        }
    }

    /**
     * Non-static inner class, so it uses the adapter's maps, context, listener, fragment, handler
     * and proxy directly. One instance renders one episode and holds the ExoPlayer it took from,
     * or put into, playerMap.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        PlayerView playerView;
        ImageView ivCover;
        ImageView btnPlay;
        TextView tvTitle;
        TextView badgeView;
        TextView tvCollectText;
        TextView tvDesc;
        TextView tvExpand;//展开短剧简介
        LinearLayout playAllBtn;
        TextView filiNumText;
        SeekBar playSeekBar;
        ImageView ivLike, ivCollect;
        RelativeLayout descContainer;

        /**
         * Player attached to this holder. It is null until initializePlayer succeeds and again
         * after releasePlayer, and every play, pause and progress path checks for that.
         */
        private ExoPlayer exoPlayer;
        private NewVideoInfo mVideoInfo;
        /**
         * Set in bind and used as the key when releasePlayer cleans up playerMap and
         * onViewRecycled cleans up viewHolderMap. It is 0 before the first bind.
         */
        private int mPosition;
        /**
         * Set on the first STATE_READY and cleared only by releasePlayer. It gates progress
         * polling, reading the play time, and whether playVideo starts polling at once.
         */
        private boolean isPlayerReady = false;
        VideoRecommendVideoInfoDialog mVideoRecommendVideoInfoDialog;
        // 展开状态标记
        boolean isDescExpanded = false;
        /**
         * Both strings are rebuilt by setupDescription on each bind. firstPartText is the episode
         * count that is always shown; fullDescription appends " | " and the trimmed description
         * when there is one.
         */
        String fullDescription = "";
        String firstPartText = "";

        // 播放屏适配相关
        FrameLayout playerContainer;
        FrameLayout recommendVideoContainer; // 视频容器
        RelativeLayout bottomInfo; // 底部信息容器
        LinearLayout rightActions; // 右侧操作栏
        LinearLayout topBar; // 顶部区域
        LinearLayout playbackControls; // 播放控制区域

        // 按钮区域
        LinearLayout likeButton,collectButton,shareButton,commentButton;

        // 排行榜相关视图
        LinearLayout rankingInfo;
        ImageView ivRankIcon;
        TextView tvRankText;
        ImageView ivRankArrow;

        // 防止重复点击的变量
        private long lastClickTime = 0;
        /**
         * One lastClickTime is shared by the comment, play-all and title taps, so a tap on any of
         * them blocks all three for one second.
         */
        private static final long COMMENT_CLICK_INTERVAL = 1000; // 1秒防重复点击

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            playerView = itemView.findViewById(R.id.recommend_video_view);
            ivCover = itemView.findViewById(R.id.recommend_iv_cover);
            btnPlay = itemView.findViewById(R.id.recommend_btn_play);
            tvTitle = itemView.findViewById(R.id.recommend_tv_title);
            badgeView = itemView.findViewById(R.id.recommend_tv_badge);
            tvCollectText = itemView.findViewById(R.id.recommend_iv_collect_text);
            tvDesc = itemView.findViewById(R.id.recommend_tv_desc);
            tvExpand = itemView.findViewById(R.id.recommend_tv_expand);
            playAllBtn = itemView.findViewById(R.id.recommend_btn_go_play_all);
            filiNumText = itemView.findViewById(R.id.recommend_tv_fili_num);
            playSeekBar = itemView.findViewById(R.id.recommend_play_seek_bar);
            ivLike = itemView.findViewById(R.id.recommend_iv_like);
            ivCollect = itemView.findViewById(R.id.recommend_iv_collect);
            descContainer = itemView.findViewById(R.id.recommend_tv_desc_container);
            playerContainer = itemView.findViewById(R.id.recommend_player_container);

            // 播放屏适配相关
            recommendVideoContainer = itemView.findViewById(R.id.recommend_video_container);
            bottomInfo = itemView.findViewById(R.id.recommend_bottom_info);
            rightActions = itemView.findViewById(R.id.recommend_right_actions);
            topBar = itemView.findViewById(R.id.recommend_top_bar);
            playbackControls = itemView.findViewById(R.id.recommend_playback_controls);

            likeButton = itemView.findViewById(R.id.recommend_btn_like);
            collectButton = itemView.findViewById(R.id.recommend_btn_collect);
            shareButton = itemView.findViewById(R.id.recommend_btn_share);
            commentButton = itemView.findViewById(R.id.recommend_btn_comment);

            // 初始化排行榜相关视图
            rankingInfo = itemView.findViewById(R.id.recommend_ranking_info);
            ivRankIcon = itemView.findViewById(R.id.recommend_iv_rank_icon);
            tvRankText = itemView.findViewById(R.id.recommend_tv_rank_text);
            ivRankArrow = itemView.findViewById(R.id.recommend_iv_rank_arrow);

            playerContainer.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                // The title is read from mVideoInfo at click time, which bind sets; the tap
                // toggles playback of whatever player this holder currently holds.
                Log.i("VideoRecommendAdapter", "播放器容器被点击，位置: " + position + ", 视频标题: " + mVideoInfo.getTitle());
                togglePlayPause();
            });

            btnPlay.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                Log.i("VideoRecommendAdapter", "播放按钮被点击，位置: " + position + ", 视频标题: " + mVideoInfo.getTitle());
                togglePlayPause();
            });

            likeButton.setOnClickListener(v -> {
                clickLikeVideo();
            });

            collectButton.setOnClickListener(v -> {
                collectVideo();
            });

            // Share and comment wiring is decided once, here, from the fragment set at
            // construction time. With no fragment, both buttons are hidden, and later binds do not
            // change that.
            if(fragment != null && fragment.IsOpenWxShare()){
                shareButton.setOnClickListener(v -> {
                    int position = getBindingAdapterPosition();
                    Log.i("VideoRecommendAdapter", "分享按钮被点击" + position + ", 视频标题: " + mVideoInfo.getTitle());
                    // 调用分享回调
                    if (mActionListener != null && mVideoInfo != null) {
                        mActionListener.onShareClick(mVideoInfo);
                    } else {
                        Log.w("VideoRecommendAdapter", "ActionListener为空或视频信息为空");
                    }
                });
            }else {
                shareButton.setVisibility(View.GONE);
            }

            // Comment is offered only when a fragment exists, getShenHeMode is false and
            // IsOpenComment is true.
            if(fragment != null && !fragment.getShenHeMode() && fragment.IsOpenComment()){
                commentButton.setOnClickListener(v -> {
                    int position = getBindingAdapterPosition();
                    Log.i("VideoRecommendAdapter", "评论按钮被点击" + position + ", 视频标题: " + mVideoInfo.getTitle());

                    // 防止重复点击
                    long currentTime = System.currentTimeMillis();
                    // Example: taps at 5000 ms and 5600 ms are 600 ms apart, below 1000, so the
                    // second tap returns early and does not move lastClickTime forward.
                    if (currentTime - lastClickTime < COMMENT_CLICK_INTERVAL) {
                        Log.d("VideoRecommendAdapter", "评论按钮点击过于频繁，忽略本次点击");
                        return;
                    }
                    lastClickTime = currentTime;

                    // 调用评论回调
                    if (mActionListener != null && mVideoInfo != null) {
                        mActionListener.onCommentClick(mVideoInfo);
                        // The clip is paused only after the listener has been called, so playback
                        // stops while the host handles the comment.
                        pauseVideo();
                    } else {
                        Log.w("VideoRecommendAdapter", "ActionListener为空或视频信息为空");
                    }
                });
            }else {
                commentButton.setVisibility(View.GONE);
            }

            playAllBtn.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                Log.i("VideoRecommendAdapter", "看全集按钮被点击，位置: " + position + ", 视频标题: " + mVideoInfo.getTitle());

                // 防止重复点击
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime < COMMENT_CLICK_INTERVAL) {
                    Log.d("VideoRecommendAdapter", "评论按钮点击过于频繁，忽略本次点击");
                    return;
                }
                lastClickTime = currentTime;

                // Progress ticks stop before navigation. goToPlayAllEpisodes later pauses the clip
                // on the main thread and sends the seconds reached so far.
                stopProgressUpdate();
                goToPlayAllEpisodes(mVideoInfo,false);
            });

            tvTitle.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                // shenHeMode 下禁用点击
                if (fragment != null && !fragment.getShenHeMode()) {
                    Log.i("VideoRecommendAdapter", "短剧标题被点击，位置: " + position + ", 视频标题: " + mVideoInfo.getTitle());

                    // 防止重复点击
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime < COMMENT_CLICK_INTERVAL) {
                        Log.d("VideoRecommendAdapter", "评论按钮点击过于频繁，忽略本次点击");
                        return;
                    }
                    lastClickTime = currentTime;

                    pauseVideo();
                    showVideoInfoDialog();
                }
            });
            
            descContainer.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                Log.i("VideoRecommendAdapter", "短剧介绍被点击，位置: " + position + ", 视频标题: " + mVideoInfo.getTitle());
                // A tap anywhere in the description container switches between the two-line view
                // and the expanded view.
                toggleDescriptionExpansion();
            });

            // 排行榜信息区域点击事件
            rankingInfo.setOnClickListener(v -> {
                // This default listener only logs. setupRankingInfo replaces it with a reporting
                // listener whenever the bound episode has ranking data.
                int position = getBindingAdapterPosition();
                Log.i("VideoRecommendAdapter", "榜单区域被点击，位置: " + position + ", 视频标题: " + mVideoInfo.getTitle());
            });
            
            // One Runnable per holder, created once, so stopProgressUpdate can cancel exactly this
            // holder's pending tick by identity through removeCallbacks.
            updateProgressAction = new Runnable() {
                @Override
                public void run() {
                    updateSeekBar();
                }
            };
        }
        
        /**
         * Fills every view for a new episode, starts the asynchronous like and collect lookups,
         * shows or hides the badge and ranking row, and finally attaches a player. Because holders
         * are reused, each step overwrites what the previous episode left behind.
         */
        public void bind(NewVideoInfo videoInfo, int position) {
            mVideoInfo = videoInfo;
            mPosition = position;
            String fullTitle = videoInfo.getTitle();
            // The title is passed to UIUtils.truncateTitle with a limit of 12 before display; logs
            // and the info dialog still use the full title.
            String truncatedTitle = UIUtils.truncateTitle(fullTitle, 12);
            tvTitle.setText(truncatedTitle);
            filiNumText.setText(mVideoInfo.getFiliNum());
            setupDescription();//设置描述内容
            initLike();
            initCollect();
            // Badges appear only with a fragment set and review mode off; otherwise the badge is
            // hidden.
            if(fragment != null && !fragment.getShenHeMode()){
                int videoType = mVideoInfo.getType();
                int subscript = mVideoInfo.getSubscript();
                String subscriptName = mVideoInfo.getSubscriptText();
                UIUtils.setBadgeType(badgeView,videoType,subscript,subscriptName);
            }else {
                badgeView.setVisibility(View.GONE);
            }
            // 设置榜单信息
            setupRankingInfo();
            // Player setup comes last, once the cover, play button and seek bar already belong to
            // the new episode.
            initializePlayer(position);
        }

        /**
         * 刷新视频状态UI（追剧和点赞状态）
         */
        public void refreshVideoStatus() {
            // Returns early when bind has never run, since both lookups need the bound video's id.
            if (mVideoInfo == null) {
                return;
            }
            initCollect();
            initLike();
        }

        private void setupDescription() {
            // 获取第一部分文本（我们希望总是显示的部分）
            firstPartText = "第" + mVideoInfo.getEpisodeNumber() +"集·全"+mVideoInfo.getTotalEpisodeNumber()+"集";
            
            // 获取完整文本
            String shortDescription = mVideoInfo.getDescription();
            // A null, blank or whitespace-only description falls back to the episode part alone.
            // Example: for episode 3 of 80 with the description "Hi ", the result is the episode
            // part, then " | ", then "Hi".
            if (shortDescription != null && !shortDescription.trim().isEmpty()) {
                fullDescription = firstPartText + " | " + shortDescription.trim();
            } else {
                fullDescription = firstPartText;
            }
            
            // 默认以收起状态显示截断文本
            displayTruncatedDescription();
        }
        
        /**
         * 显示截断的描述文本
         */
        private void displayTruncatedDescription() {
            // The holder's views are found once in the constructor; this check only skips work if
            // the layout lacks the view.
            if (tvDesc == null) return;
            
            // 确保恢复最大行数和省略号设置
            tvDesc.setMaxLines(2);
            // The two-line limit and the end ellipsis are restored in case displayFullDescription
            // raised the limit to 20.
            tvDesc.setEllipsize(TextUtils.TruncateAt.END);
            
            // 获取截断后的文本
            String truncatedText = getTruncatedDescription();
            
            // 创建 SpannableString 来处理颜色
            SpannableString spannableString = new SpannableString(truncatedText);
            
            // 设置第一部分为白色
            spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#FFFFFFFF")),
                0,
                firstPartText.length(),
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            
            // 如果有其他部分，设置为半透明白色
            if (truncatedText.length() > firstPartText.length()) {
                // The text after the episode part gets the second colour span. This is skipped
                // when only the episode part is shown, because the range would then be empty.
                spannableString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#CCFFFFFF")),
                    firstPartText.length(),
                    truncatedText.length(),
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            
            // The spanned text must be set before the expand check, which reads it back and
            // restores it after measuring the full text.
            tvDesc.setText(spannableString);
            
            // 异步检查是否需要显示展开按钮
            checkAndShowExpandButton();
        }
        
        /**
         * 获取截断后的描述文本（根据屏幕宽度动态截断）
         */
        private String getTruncatedDescription() {
            // The character budget depends on the screen width in dp, not on the TextView's
            // measured width.
            String shortDescription = mVideoInfo.getDescription();
            if (shortDescription == null || shortDescription.trim().isEmpty()) {
                return firstPartText;
            }
            
            // 根据屏幕宽度动态计算最大字符数
            int maxChars = getScreenWidthInDp();
            
            // 屏幕越窄，显示越少字符
            if (maxChars <= 320) {
                // Example: a 360 dp screen is not at most 320 but is at most 360, so the budget is
                // 37 characters.
                maxChars = 31; // 小屏显示31个字符
            } else if (maxChars <= 360) {
                maxChars =  37; // 中小屏显示37个字符
            } else if (maxChars <= 480) {
                maxChars = 41; // 中等屏幕显示41个字符
            } else {
                maxChars = 44; // 大屏显示44个字符
            }
            
            // Unlike setupDescription, the description is joined untrimmed here, so leading and
            // trailing spaces count toward the budget.
            String fullText = firstPartText + " | " + shortDescription;
            
            // 如果完整文本字符数小于等于限制，直接显示完整文本
            if (fullText.length() <= firstPartText.length() + maxChars + 3) {
                // The extra 3 covers the " | " separator. Example: with an 8-character episode
                // part and a budget of 37, a full text of up to 48 characters is returned whole.
                return fullText;
            }
            
            // 否则截断并添加省略号
            maxChars = maxChars - 3; // 减去省略号长度
            // After subtracting 3, the smallest budget is 28, so this branch is reached only when
            // the episode part is at least 25 characters long. Only that part and "..." are then
            // shown.
            if (maxChars <= firstPartText.length() + 3) {
                return firstPartText + "...";
            }
            
            // Example: episode part of 8 and budget 37, reduced to 34, keeps 34 - 8 - 3 = 23
            // description characters. The result is 8 + 3 + 23 + 3 = 37 characters including the
            // "...".
            return firstPartText + " | " + shortDescription.substring(0, Math.min(maxChars - firstPartText.length() - 3, shortDescription.length())) + "...";
        }
        
        /**
         * 检查是否需要显示展开按钮
         */
        private void checkAndShowExpandButton() {
            // This decides whether the expand label is shown by measuring the full text, not the
            // truncated one.
            if (tvDesc == null || tvExpand == null) return;

            // Posted to the view's queue so it runs after bind returns, when the TextView can have
            // a laid-out width to measure against.
            tvDesc.post(() -> {
                try {
                    // 保存当前状态
                    CharSequence originalText = tvDesc.getText();

                    // 计算完整文本的行数
                    tvDesc.setText(fullDescription);
                    // The line limit is lifted so that getLineCount reports every line of
                    // fullDescription instead of stopping at two.
                    tvDesc.setMaxLines(Integer.MAX_VALUE);
                    int width = tvDesc.getWidth();
                    tvDesc.measure(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    );

                    // The count comes from the layout built by measure at the exact current width
                    // and an unbounded height.
                    int fullLineCount = tvDesc.getLineCount();

                    // 恢复原始状态
                    tvDesc.setText(originalText);
                    // The collapsed state is restored. Plain fullDescription was set only for
                    // measuring; the coloured span text saved in originalText goes back.
                    tvDesc.setMaxLines(2);
                    tvDesc.setEllipsize(TextUtils.TruncateAt.END);

                    // 根据行数决定是否显示展开按钮
                    if (fullLineCount > 2) {
                        // The label is shown only when the untruncated text would need more than
                        // two lines at this width.
                        tvExpand.setVisibility(View.VISIBLE);
                        tvExpand.setText("展开");
                        Log.d("VideoRecommendAdapter", "显示展开按钮，总行数: " + fullLineCount);
                    } else {
                        tvExpand.setVisibility(View.GONE);
                        Log.d("VideoRecommendAdapter", "隐藏展开按钮，总行数: " + fullLineCount);
                    }

                } catch (Exception e) {
                    Log.e("VideoRecommendAdapter", "检查展开按钮失败", e);
                    // On any failure the expand label is hidden and the collapsed text stays.
                    tvExpand.setVisibility(View.GONE);
                }
            });
        }

        /**
         * 显示视频信息Dialog
         */
        private void showVideoInfoDialog() {
            // A new dialog is built on every title tap. It is kept in a field so releasePlayer can
            // dismiss it.
            if (mVideoInfo == null || mContext == null) {
                Log.e("VideoRecommendAdapter", "视频信息或Context为空，无法显示Dialog");
                return;
            }

            try {
                mVideoRecommendVideoInfoDialog = new VideoRecommendVideoInfoDialog(mContext, mVideoInfo);
                // Dialog actions are posted to the main handler before they touch views. The
                // collect action reuses collectVideo, so it toggles the state the collect icon's
                // tag shows rather than applying isCollected from the dialog.
                mVideoRecommendVideoInfoDialog.setOnCollectActionListener(new VideoRecommendVideoInfoDialog.OnCollectActionListener() {
                    @Override
                    public void onCollectAction(NewVideoInfo video, boolean isCollected) {
                        Log.i("VideoRecommendAdapter", "Dialog追剧回调: " + video.getTitle() + ", 新状态: " + isCollected);
                        // 在主线程执行追剧操作
                        uiHandler.post(() -> {
                            collectVideo();
                        });
                    }

                    @Override
                    public void onClickOtherDrama(NewVideoInfo video) {
                        // 在主线程执行跳转
                        uiHandler.post(() -> {
                            // Choosing another drama sends "goPlay" with a continue time of 0,
                            // unless its video id matches the bound episode's, in which case the
                            // current play time is sent.
                            goToPlayAllEpisodes(video,false);
                        });
                    }
                });

                // 显示Dialog前的检查
                if (mVideoRecommendVideoInfoDialog.isShowing()) {
                    mVideoRecommendVideoInfoDialog.dismiss();
                }

                mVideoRecommendVideoInfoDialog.show();
                Log.i("VideoRecommendAdapter", "显示视频信息Dialog: " + mVideoInfo.getTitle());

            } catch (Exception e) {
                Log.e("VideoRecommendAdapter", "显示视频信息Dialog失败", e);
            }
        }

        /**
         * 切换描述展开/收起状态
         */
        private void toggleDescriptionExpansion() {
            if (tvDesc == null || tvExpand == null) return;

            // Collapsing rebuilds the truncated text, which re-runs the expand check, and sets the
            // bottom padding to 0. Expanding shows the full text and adds bottom padding.
            if (isDescExpanded) {
                // 当前是展开状态 -> 收起为两行
                displayTruncatedDescription();
                tvExpand.setText("展开");
                isDescExpanded = false;

                tvDesc.setPadding(
                    tvDesc.getPaddingLeft(),
                    tvDesc.getPaddingTop(),
                    tvDesc.getPaddingRight(),
                    0
                );

                Log.i("VideoRecommendAdapter", "收起描述: " + mVideoInfo.getTitle());

            } else {
                // 当前是收起状态 -> 展开显示完整内容
                displayFullDescription();
                tvExpand.setText("收起");
                isDescExpanded = true;

                float density = mContext.getResources().getDisplayMetrics().density;
                // Converts 18 dp to pixels with rounding. Example: at density 2.75, 18 * 2.75 +
                // 0.5 = 50.0, cast to 50 px.
                int paddingPx = (int) (18 * density + 0.5f);

                tvDesc.setPadding(
                    tvDesc.getPaddingLeft(),
                    tvDesc.getPaddingTop(),
                    tvDesc.getPaddingRight(),
                    paddingPx
                );

                Log.i("VideoRecommendAdapter", "展开描述: " + mVideoInfo.getTitle());
            }
        }
        
        /**
         * 显示完整的描述文本
         */
        private void displayFullDescription() {
            // Allows up to 20 lines; longer text still ends in an ellipsis because the end
            // truncation is kept.
            if (tvDesc == null) return;
            
            // 放宽最大行数限制
            tvDesc.setMaxLines(20);
            tvDesc.setEllipsize(TextUtils.TruncateAt.END);
            
            // 创建 SpannableString 来处理颜色
            SpannableString spannableString = new SpannableString(fullDescription);
            
            // 设置第一部分为白色
            spannableString .setSpan(
                new ForegroundColorSpan(Color.parseColor("#FFFFFFFF")),
                0,
                firstPartText.length(),
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            
            // 如果有其他部分，设置为半透明白色
            if (fullDescription.length() > firstPartText.length()) {
                // As in the truncated view, the span after the episode part is added only when
                // there is text beyond it.
                spannableString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#CCFFFFFF")),
                    firstPartText.length(),
                    fullDescription.length(),
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            
            tvDesc.setText(spannableString);
        }
        
        /**
         * 获取屏幕宽度（dp）
         */
        private int getScreenWidthInDp() {
            // Example: 1080 px at density 3.0 gives 360 dp, which selects the 37-character budget.
            // The cast drops any fraction.
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            float density = metrics.density;
            return (int)(metrics.widthPixels / density);
        }

        // 设置榜单信息显示
        private void setupRankingInfo() {
            // Shows the ranking row for ranked episodes and hides it for others, so a reused
            // holder never keeps the previous episode's rank.
            if (mVideoInfo == null || rankingInfo == null) return;

            int rankType = mVideoInfo.getRankingType();
            int rankPosition = mVideoInfo.getRankingPosition();

            // 如果有榜单信息则显示，否则隐藏
            if (rankType > -1 && rankPosition > 0 && fragment != null && !fragment.getShenHeMode()) {
                // Shown only when the rank type is at least 0, the rank position is at least 1, a
                // fragment is set and review mode is off.
                rankingInfo.setVisibility(View.VISIBLE);

                // 设置榜单文本
                String rankText = getRankingText();
                tvRankText.setText(rankText);

                // 设置榜单图标
                int iconRes = getRankingIcon(rankType);
                ivRankIcon.setImageResource(iconRes);

                // Captures the rankType of this bind, while mVideoInfo is read at click time.
                // After reporting "toRank", callbackWebAndClose also asks the fragment to finish
                // its activity.
                rankingInfo.setOnClickListener(v -> {
                    Map<String,Object> data = new HashMap<>();
                    data.put("rankType",rankType);
                    callbackWebAndClose(mVideoInfo, "toRank", data, "查看排行榜 " + mVideoInfo.getTitle());
                });

                Log.i("VideoRecommendAdapter", "显示榜单信息: " + rankText + ", 视频: " + mVideoInfo.getTitle());
            } else {
                rankingInfo.setVisibility(View.GONE);
                Log.d("VideoRecommendAdapter", "隐藏榜单信息, 视频: " + mVideoInfo.getTitle());
            }
        }

        // 获取榜单文本
        private String getRankingText() {
            // Example: a rank name "Hot" and position 3 give "Hot TOP3".
            return mVideoInfo.getRankingNameType() + " TOP"+mVideoInfo.getRankingPosition();
        }

        // 获取榜单图标
        private int getRankingIcon(int rankType) {
            // Every case returns the same icon, so the rank type does not change the image.
            switch (rankType) {
                case 0: // 热剧榜
                    return R.mipmap.rank_icon_1;
                case 1: // 新剧榜
                    return R.mipmap.rank_icon_1;
                case 2: // 飙升榜
                    return R.mipmap.rank_icon_1;
                default:
                    return R.mipmap.rank_icon_1;  // 默认图标
            }
        }

        private void initializePlayer(int position) {
            // 检查视频URL是否有效
            if (mVideoInfo.getVideoUrl() == null || mVideoInfo.getVideoUrl().isEmpty()) {
                Log.e("VideoRecommendAdapter", "视频URL为空: " + mVideoInfo.getTitle());
                return;
            }

            // 初始化播放器容器尺寸
            initPlayerSize();

            // 从Map中获取或创建播放器
            if (playerMap.containsKey(position)) {
                // A player already stored for this index is reused as is: no new media source,
                // listener or seek-bar handler is added. On Android 13 the PlayerView binding is
                // left to playVideo.
                exoPlayer = playerMap.get(position);
                // 安卓13兼容：检查 PlayerView 是否已绑定
                if (!UIUtils.isAndroid13()) {
                    if (playerView.getPlayer() != exoPlayer) {
                        playerView.setPlayer(exoPlayer);
                    }
                }
                return;
            }

            // The new player is stored right away, so later binds at this index reuse it instead
            // of building another.
            exoPlayer = new ExoPlayer.Builder(mContext).build();
            // 缓存播放器
            playerMap.put(position, exoPlayer);
            
            // 安卓13兼容：检查 PlayerView 是否已绑定
            if (playerView.getPlayer() != exoPlayer) {
                // On Android 13, as reported by UIUtils.isAndroid13, the view is attached later in
                // playVideo instead. The built-in controller is turned off in both cases.
                if (!UIUtils.isAndroid13()) {
                    playerView.setPlayer(exoPlayer);
                }
                // 隐藏控制器，我们使用自定义控制
                playerView.setUseController(false);
            }

            String videoUrl = mVideoInfo.getVideoUrl();

            // 创建媒体源
            DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(mContext);
            BaseMediaSource mediaSource;
            
            // Any URL containing "m3u8" anywhere goes straight to the HLS factory. All other URLs
            // are rewritten to the local proxy address and played as progressive streams, so only
            // non-HLS videos pass through the disk cache.
            if (videoUrl.contains("m3u8")) {
                Uri uri = Uri.parse(videoUrl);
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            } else {
                Uri uri = Uri.parse(getProxy().getProxyUrl(videoUrl));
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            }

            // 设置播放器监听器
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // On STATE_READY the cover and play button are hidden and polling starts. On
                    // STATE_ENDED the clip is not replayed; a "goPlayComplete" event is sent
                    // instead.
                    if (state == Player.STATE_READY) {
                        isPlayerReady = true;
                        // 隐藏封面和播放按钮
                        if (ivCover != null) {
                            ivCover.setVisibility(View.GONE);
                        }
                        if (btnPlay != null) {
                            btnPlay.setVisibility(View.GONE);
                        }
                        // 开始进度更新
                        startProgressUpdate();
                    } else if (state == Player.STATE_ENDED) {
                        Log.i("VideoRecommendAdapter", "视频播放结束，准备跳转到看全集页面: " + mVideoInfo.getTitle());
                        
                        // 停止进度更新
                        stopProgressUpdate();
                        
                        // 直接跳转到看全集页面（不重播）
                        goToPlayAllEpisodes(mVideoInfo,true);
                    }
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Log.d("VideoRecommendAdapter", "播放状态: " + isPlaying + ", 位置: " + position);
                    // 更新播放按钮显示
                    if (btnPlay != null) {
                        // The play button follows the actual playing state, so any stop, including
                        // buffering, shows it again.
                        btnPlay.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
                    }
                    // 管理进度更新
                    if (isPlaying) {
                        startProgressUpdate();
                    } else {
                        stopProgressUpdate();
                    }
                }
            });

            // prepare begins loading at bind time, but nothing plays until play() is called
            // through playVideo or togglePlayPause.
            exoPlayer.setMediaSource(mediaSource);
            exoPlayer.prepare();
            
            // 设置播放进度条拖动监听器
            playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The bar is treated as a 0 to 100 percentage, matching updateSeekBar.
                    // Example: a duration of 60000 ms and progress 25 seeks to 15000 ms. Only user
                    // drags seek.
                    if (fromUser && exoPlayer != null) {
                        long duration = exoPlayer.getDuration();
                        long newPosition = (duration * progress) / 100;
                        exoPlayer.seekTo(newPosition);
                    }
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Polling pauses while dragging so the ticks do not move the thumb under the
                    // finger. It resumes on release only if the player is still playing.
                    stopProgressUpdate();
                }
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (exoPlayer != null && exoPlayer.isPlaying()) {
                        startProgressUpdate();
                    }
                }
            });
        }

        /**
         * 动态初始化播放器容器尺寸
         * 根据视频方向调整播放器容器和播放器的宽高
         */
        private void initPlayerSize() {
            // 获取屏幕宽高
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            // Raw pixel sizes from the display metrics are used for both the container and the
            // player.
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            // 获取视频是否支持横屏
            boolean isSupportLandscape = mVideoInfo.isSupportLandscape();

            // Videos that support landscape get a 16:9 band, vertically centred in a screen-height
            // container. All other videos fill the container completely.
            if (isSupportLandscape) {
                // ========== 横屏视频：按16:9比例垂直居中显示 ==========
                ViewGroup.LayoutParams containerParams = recommendVideoContainer.getLayoutParams();
                containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                containerParams.height = screenHeight;
                recommendVideoContainer.setLayoutParams(containerParams);

                // PlayerView按16:9比例居中
                int videoHeight = (int)(screenWidth * 9f / 16f); // 按16:9计算视频高度
                int topBottomMargin = (screenHeight - videoHeight) / 2; // 上下留白相等

                // 设置PlayerView的宽高和边距
                if (playerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams playerParams = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
                    playerParams.width = screenWidth;
                    playerParams.height = videoHeight;
                    playerParams.topMargin = topBottomMargin;
                    playerParams.bottomMargin = 0;
                    playerView.setLayoutParams(playerParams);
                }
                // 横屏视频使用FIXED_WIDTH模式（宽度固定，按比例计算高度）
                playerView.setResizeMode(androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            } else {
                // ========== 竖屏视频：全屏显示 ==========
                // 容器尺寸
                ViewGroup.LayoutParams containerParams = recommendVideoContainer.getLayoutParams();
                containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                recommendVideoContainer.setLayoutParams(containerParams);

                // PlayerView全屏
                if (playerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams playerParams = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
                    playerParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    playerParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    playerParams.topMargin = 0;
                    playerParams.bottomMargin = 0;
                    playerView.setLayoutParams(playerParams);
                }
                // 竖屏视频使用FIXED_HEIGHT模式（高度固定，按比例计算宽度）
                playerView.setResizeMode(androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
            }
        }

        private void togglePlayPause() {
            // Does nothing when the holder has no player, for example when the item's URL is
            // empty.
            if (exoPlayer != null) {
                if (exoPlayer.isPlaying()) {
                    pauseVideo();
                } else {
                    playVideo();
                }
            }
        }

        /**
         * Starts playback and hides the play button. Progress polling starts here only if the
         * player is already ready; otherwise the STATE_READY listener starts it.
         */
        public void playVideo() {
            if (exoPlayer == null) {
                Log.e("VideoRecommendAdapter", "playVideo 播放器未初始化，无法播放视频");
                return;
            }

            // 安卓13兼容：每次播放时确保 PlayerView 绑定正确
            Player boundPlayer = playerView.getPlayer();
            if (UIUtils.isAndroid13()) {
                // Android 13: 确保 PlayerView 绑定到当前的 exoPlayer
                if (boundPlayer == null || boundPlayer != exoPlayer) {
                    playerView.setPlayer(exoPlayer);
                }
            }
            
            exoPlayer.play();
            // Before the first STATE_READY, isPlayerReady is still false, so polling is left to
            // the listener.
            if (isPlayerReady) {
                startProgressUpdate();
            }
            if (btnPlay != null) {
                btnPlay.setVisibility(View.GONE);
            }
        }

        /**
         * Pauses and shows the play button at once, instead of waiting for onIsPlayingChanged, and
         * cancels any pending progress tick.
         */
        public void pauseVideo() {
            if (exoPlayer == null) {
                Log.e("VideoRecommendAdapter", "pauseVideo 播放器未初始化，无法暂停视频");
                return;
            }
            exoPlayer.pause();
            stopProgressUpdate();
            if (btnPlay != null) {
                btnPlay.setVisibility(View.VISIBLE);
            }
        }

        // 进度条相关方法
        private final Runnable updateProgressAction;

        /**
         * Any queued tick is removed first, so each holder has at most one polling chain.
         * updateSeekBar then schedules the next tick itself.
         */
        private void startProgressUpdate() {
            Log.d("VideoRecommendAdapter", "开始进度更新，位置: " + mPosition);
            // 先停止之前的更新，避免重复
            stopProgressUpdate();
            updateSeekBar();
        }

        private void stopProgressUpdate() {
            if (updateProgressAction != null) {
                uiHandler.removeCallbacks(updateProgressAction);
            }
        }

        /**
         * The current state comes from the like icon's tag, set by initLike or the previous tap; a
         * missing tag counts as not liked.
         */
        private void clickLikeVideo(){
            Boolean isLike = false;
            if(ivLike.getTag()!=null && (boolean)ivLike.getTag()){
                isLike=true;
            }
            // 切换点赞状态
            if (isLike) {
                // 当前已点赞 -> 切换为未点赞
                ivLike.setImageResource(R.mipmap.playable_like);
                ivLike.setTag(false);
            } else {
                // 当前未点赞 -> 切换为已点赞
                ivLike.setImageResource(R.mipmap.playable_like_click);
                ivLike.setTag(true);
            }

            // The model is updated at once. Likes produce only the web "clickLike" event; the
            // action listener is not called.
            mVideoInfo.setLiked(!isLike);

            // 回调Web.JS
            Map<String,Object> data = new HashMap<>();
            data.put("isLiked",!isLike);
            callbackWeb(mVideoInfo,"clickLike",data,"点赞状态切换，视频标题: " + mVideoInfo.getTitle());
        }

        /**
         * 初始化视频点赞状态
         */
        private void initLike() {
            // 从 UserManager 获取点赞状态
            UserManager.getInstance(mContext).getLikedListFromH5(mVideoInfo.getVideoId(), likeIndex -> {
                // 在主线程更新 UI
                uiHandler.post(() -> {
                    boolean isLiked = false;

                    // 检查是否点赞
                    if (likeIndex != null && !likeIndex.isEmpty()) {
                        // 获取当前视频的集数
                        int currentIndex = mVideoInfo.getEpisodeNumber();

                        // Liked means the returned list of liked episode indices contains this
                        // episode number; a null or empty list means not liked. Example: indices
                        // [1, 4] with episode 4 gives liked.
                        for (Integer i : likeIndex) {
                            if (i != null && i==currentIndex) {
                                isLiked = true;
                                break;
                            }
                        }
                    }

                    // The model takes the looked-up state even if a tap changed it before the
                    // lookup returned.
                    mVideoInfo.setLiked(isLiked);

                    if (isLiked) {
                        ivLike.setImageResource(R.mipmap.playable_like_click);
                        ivLike.setTag(true);
                        Log.i("VideoRecommendAdapter", "设置点赞状态: 已点赞，集数: " + mVideoInfo.getEpisodeNumber());
                    } else {
                        ivLike.setImageResource(R.mipmap.playable_like);
                        ivLike.setTag(false);
                        Log.i("VideoRecommendAdapter", "设置点赞状态: 未点赞，集数: " + mVideoInfo.getEpisodeNumber());
                    }
                });
            });
        }

        /**
         * 切换视频收藏状态（追剧/取消追剧）
         */
        private void collectVideo() {
            // Toggles from the collect icon's tag, with a missing tag counting as not collected.
            // It then updates the icon, label and toast, the model, the action listener and the
            // web "collect" event, in that order.
            Log.i("NewVideoAdapter", "collectVideo: 追剧视频，位置: " + getBindingAdapterPosition());

            // 获取当前收藏状态
            boolean currentState = false;
            if (ivCollect.getTag() != null) {
                currentState = (boolean) ivCollect.getTag();
            }

            // 切换状态
            boolean newCollecteState = !currentState;

            // 更新UI
            String tipText;
            String actionText;
            // When un-collecting, the label goes back to the collect prompt while the toast names
            // the cancel action, so the two texts differ only in that branch.
            if (currentState) {
                // 当前已追剧 -> 切换为未追剧
                ivCollect.setImageResource(R.mipmap.playable_collect);
                ivCollect.setTag(false);
                tipText = "追剧";
                actionText = "取消追剧";
            } else {
                // 当前未追剧 -> 切换为已追剧
                ivCollect.setImageResource(R.mipmap.playable_collect_click);
                ivCollect.setTag(true);
                tipText = "已追剧";
                actionText = "已追剧";
            }

            tvCollectText.setText(tipText);
            UIUtils.showToast(mContext, actionText);

            // 更新 NewVideoInfo 缓存状态
            mVideoInfo.setCollected(newCollecteState);

            // 回调给外部（更新缓存）
            if (mActionListener != null && mVideoInfo != null) {
                // The listener gets the new state so the host can update its own cache.
                mActionListener.onCollectClick(mVideoInfo, newCollecteState);
            }

            // 回调Web.JS
            Map<String,Object> data = new HashMap<>();
            data.put("isCollect",newCollecteState);
            callbackWeb(mVideoInfo,"collect",data,"追剧状态切换，视频标题: " + mVideoInfo.getTitle());
        }

        /**
         * 初始化视频收藏/追剧状态
         */
        private void initCollect() {
            // 从 UserManager 获取收藏状态（追剧）
            UserManager.getInstance(mContext).getCollectListFromH5(mVideoInfo.getVideoId(), isCollected -> {
                // Unlike initLike, this callback updates the views directly rather than posting
                // through uiHandler.
                mVideoInfo.setCollected(isCollected);

                boolean tempIsCollected = isCollected;

                if (tempIsCollected) {
                    // 已收藏/追剧状态
                    ivCollect.setImageResource(R.mipmap.playable_collect_click);
                    ivCollect.setTag(true);
                    tvCollectText.setText("已追剧");
                } else {
                    // 未收藏/追剧状态
                    ivCollect.setImageResource(R.mipmap.playable_collect);
                    ivCollect.setTag(false);
                    tvCollectText.setText("追剧");
                }
            });
        }

        /**
         * A self-scheduling tick: it sets the progress, then posts itself again in 200 ms while
         * playing. The chain ends when playback stops or stopProgressUpdate removes the pending
         * tick.
         */
        private void updateSeekBar() {
            if (exoPlayer == null || !isPlayerReady || playSeekBar == null) {
                return;
            }

            try {
                long duration = exoPlayer.getDuration();
                long currentPosition = exoPlayer.getCurrentPosition();

                // The guard skips the update while the duration is unknown, because that value is
                // not positive. Example: 15000 ms of 60000 ms gives progress 25.
                if (duration > 0) {
                    int progress = (int) ((currentPosition * 100) / duration);
                    // Clamped to 0 to 100 in case the position briefly passes the reported
                    // duration.
                    playSeekBar.setProgress(Math.max(0, Math.min(100, progress)));
                }

                // 每200ms更新一次进度
                if (exoPlayer.isPlaying()) {
                    uiHandler.postDelayed(updateProgressAction, 200);
                }
            } catch (Exception e) {
                Log.e("VideoRecommendAdapter", "更新进度条失败: " + e.getMessage());
            }
        }

        /**
         * 获取当前播放进度（单位：秒）
         *
         * @return 当前播放进度（秒），如果播放器未准备好则返回 0
         */
        private int getCurrentPlayTimeInSeconds() {
            // Example: 61999 ms gives 61 seconds, because integer division truncates.
            try {
                if (exoPlayer != null && isPlayerReady) {
                    long currentPosition = exoPlayer.getCurrentPosition();
                    // 转换为秒，确保不小于 0
                    int currentSeconds = (int) (currentPosition / 1000);
                    return Math.max(0, currentSeconds);
                }
                Log.w("VideoRecommendAdapter", "getCurrentPlayTimeInSeconds 播放器未准备好，返回0秒");
                return 0;
            } catch (Exception e) {
                Log.e("VideoRecommendAdapter", "getCurrentPlayTimeInSeconds 获取播放进度失败", e);
                return 0;
            }
        }

        /**
         * 跳转到看全集页面
         * 
         * @param video 要跳转到的短剧信息
         * @param isEnd 是否因播放结束而跳转
         */
        private void goToPlayAllEpisodes(NewVideoInfo video, boolean isEnd) {
            // The work is posted so the events and the pause run on the main thread, even when
            // called from the dialog or from player callbacks.
            Log.i("VideoRecommendAdapter", "goToPlayAllEpisodes 跳转到看全集页面: " + video.getTitle());
            
            // 使用 Handler 在 UI 线程执行
            uiHandler.post(() -> {
                try {
                    // 回调Web.JS
                    Map<String,Object> data = new HashMap<>();
                    // At the end of playback the event is "goPlayComplete" with no continue time.
                    // Otherwise it is "goPlay" with the seconds reached when the target is the
                    // bound video, and 0 for any other video.
                    if(isEnd){
                        callbackWeb(video,"goPlayComplete",data,"播放完成，去看剧" + video.getTitle());
                    }else {
                        if(video.getVideoId() == mVideoInfo.getVideoId()){
                            data.put("continueTime",getCurrentPlayTimeInSeconds());
                        }else {
                            data.put("continueTime",0);
                        }
                        callbackWeb(video,"goPlay",data,"看全集" + video.getTitle());
                    }

                    // 暂停当前视频
                    pauseVideo();
                    Log.i("VideoRecommendAdapter", "成功调用跳转方法: " + video.getTitle());
                } catch (Exception e) {
                    Log.e("VideoRecommendAdapter", "跳转到看全集页面失败", e);
                }
            });
        }

        /**
         * Adds the video id, episode id, episode number and the video object (unless the caller
         * already supplied one) to the caller's map. It then sends the map through the fragment's
         * CallbackWeb under "menu". It expects getCurrentInstance to return a fragment.
         */
        private void callbackWeb(NewVideoInfo video, String event, Map<String, Object> videoData,String logTitle){
            DramaRecommendFragment mFragment = DramaRecommendFragment.getCurrentInstance();
            videoData.put("videoId",video.getVideoId());
            videoData.put("episodeId",video.getEpisodeId());
            videoData.put("currentIndex",video.getEpisodeNumber());
            if(!videoData.containsKey("video")){
                videoData.put("video",video);
            }
            // 回调Web.JS
            mFragment.CallbackWeb(0,"menu",event,videoData,logTitle);
        }

        /**
         * Sends the same payload as callbackWeb, then asks the fragment to finish its activity,
         * passing false.
         */
        private void callbackWebAndClose(NewVideoInfo video, String event, Map<String, Object> videoData,String logTitle){
            DramaRecommendFragment mFragment = DramaRecommendFragment.getCurrentInstance();
            videoData.put("videoId",video.getVideoId());
            videoData.put("episodeId",video.getEpisodeId());
            videoData.put("currentIndex",video.getEpisodeNumber());
            if(!videoData.containsKey("video")){
                videoData.put("video",video);
            }
            // 回调Web.JS
            mFragment.CallbackWeb(0,"menu",event,videoData,logTitle);
            mFragment.FinishActivity(false);
        }

        public void releasePlayer() {
            // Stops polling, releases and clears the player, drops its playerMap entry under the
            // last bound position, and dismisses an open info dialog.
            Log.d("VideoRecommendAdapter", "释放播放器，位置: " + mPosition);
            
            // 停止进度更新
            stopProgressUpdate();
            
            if (exoPlayer != null) {
                try {
                    exoPlayer.release();
                } catch (Exception e) {
                    Log.e("VideoRecommendAdapter", "释放ExoPlayer失败", e);
                }
                exoPlayer = null;
                // Resetting readiness means a new player for this holder must reach STATE_READY
                // again before polling and play-time reads work.
                isPlayerReady = false;
            }
            
            // 从Map中移除播放器引用
            if (mPosition >= 0) {
                // The same index may be rebound later; it will then get a fresh player from
                // initializePlayer.
                playerMap.remove(mPosition);
            }
            // 关闭Dialog
            if(mVideoRecommendVideoInfoDialog != null && mVideoRecommendVideoInfoDialog.isShowing()){
                mVideoRecommendVideoInfoDialog.dismiss();
                mVideoRecommendVideoInfoDialog=null;
            }
        }
    }

    /**
     * Pauses the previous item and records the new index, even if its URL turns out to be empty.
     * It then plays through the holder registered for that index; if none is bound yet, nothing
     * plays.
     */
    public void playVideo(int position) {
        Log.d("VideoRecommendAdapter", "playVideo 播放视频，位置: " + position + ", playerMap大小: " + playerMap.size());
        if(position < 0 || position >= videoList.size()){
            Log.e("VideoRecommendAdapter", "playVideo 位置无效: " + position);
            return;
        }
        // 停止上一个播放的视频
        stopCurrentVideo();
        currentPlayingPosition = position;

        NewVideoInfo videoInfo = videoList.get(position);
        if (videoInfo.getVideoUrl() == null || videoInfo.getVideoUrl().isEmpty()) {
            Log.w("VideoRecommendAdapter", "视频URL为空: " + videoInfo.getTitle());
            return;
        }

        // 通过ViewHolder直接播放当前视频
        VideoViewHolder viewHolder = viewHolderMap.get(position);
        if (viewHolder != null) {
            Log.d("VideoRecommendAdapter", "开始播放视频: " + videoInfo.getTitle());
            viewHolder.playVideo();
        } else {
            Log.e("VideoRecommendAdapter", "ViewHolder为空，位置: " + position + ", 视频: " + videoInfo.getTitle());
        }
    }

    public void stopCurrentVideo() {
        // Only pauses: the player keeps its position and stays in playerMap, ready to resume.
        if (currentPlayingPosition >= 0) {
            VideoViewHolder viewHolder = viewHolderMap.get(currentPlayingPosition);
            if(viewHolder != null){
                Log.i("VideoRecommendAdapter", "停止播放视频，位置: " + currentPlayingPosition);
                viewHolder.pauseVideo();
            }else {
                Log.e("VideoRecommendAdapter", "停止播放视频，ViewHolder为空，位置: " + currentPlayingPosition);
            }
        }
    }

    /**
     * Players are reached only through registered holders. Each holder's releasePlayer also
     * removes its playerMap entry before both maps are cleared.
     */
    public void releaseAllPlayers() {
        Log.i("VideoRecommendAdapter", "释放所有播放器资源，数量: " + playerMap.size());
        
        // 通过ViewHolder释放所有播放器
        for (Map.Entry<Integer, VideoViewHolder> entry : viewHolderMap.entrySet()) {
            int position = entry.getKey();
            VideoViewHolder holder = entry.getValue();
            if (holder != null) {
                Log.d("VideoRecommendAdapter", "通过ViewHolder释放位置 " + position + " 的播放器");
                holder.releasePlayer();
            }
        }
        
        // 清空Map
        viewHolderMap.clear();
        playerMap.clear();
        currentPlayingPosition = -1;
        // The caching proxy goes too; getProxy builds a new one when a video needs it.
        if (mHttpProxyCacheServer != null) {
            mHttpProxyCacheServer.shutdown();
            mHttpProxyCacheServer = null;
        }
        // Clears the pending progress ticks, like updates and deferred navigation of every holder,
        // since they all share this handler.
        uiHandler.removeCallbacksAndMessages(null);
        Log.i("VideoRecommendAdapter", "所有播放器资源释放完成");
    }

    /**
     * 刷新指定位置的ViewHolder的UI状态（追剧和点赞状态）
     * 
     * @param position 要刷新的位置
     */
    public void refreshCurrentViewHolderUI(int position){
        // Re-runs the like and collect lookups for the holder at this index; the second check
        // skips indices past the end of the list.
        VideoViewHolder viewHolder = viewHolderMap.get(position);

        if (viewHolder != null && position < videoList.size()) {
            viewHolder.refreshVideoStatus();
        } else {
            Log.w("VideoRecommendAdapter", "refreshCurrentViewHolderUI: ViewHolder不存在 - position: " + position);
        }
    }

    /**
     * Lazily created and reused until releaseAllPlayers shuts it down. initializePlayer calls it
     * only for non-HLS URLs.
     */
    public HttpProxyCacheServer getProxy() {
        if (mHttpProxyCacheServer == null) {
            // 如果尚未创建，则通过私有方法进行创建
            mHttpProxyCacheServer = newProxy();
        }
        return mHttpProxyCacheServer;
    }

    private HttpProxyCacheServer newProxy() {
        // Uses SJActivity.getCurrentContext rather than mContext, both for the application context
        // and for the files directory that holds the videoCache folder. 1024 * 1024 * 1024 is
        // 1073741824 bytes, which fits in an int.
        return new HttpProxyCacheServer.Builder(SJActivity.getCurrentContext().getApplicationContext())
                .maxCacheSize(1024 * 1024 * 1024)// 1GB - 文件达到此大小后，之前缓存的文件将被删除以便为新文件腾出空间
                .maxCacheFilesCount(20)// 缓存文件的数量上限
                .fileNameGenerator(new VideoFileNameGenerator())// 文件名生成器
                .cacheDirectory(new File(SJActivity.getCurrentContext().getFilesDir() + "/videoCache/")) // 指定缓存目录
                .build();
    }

}
