package com.bytedance.sdk.dp.core.business.buhomepage.viewmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.dp.core.business.base.BaseViewModel;
import com.bytedance.sdk.dp.proguard.model.NewsItem;
import com.bytedance.sdk.dp.proguard.model.VideoAuthor;
import com.bytedance.sdk.dp.proguard.model.VideoItem;
import com.bytedance.sdk.dp.proguard.net.DeleteResponse;
import com.bytedance.sdk.dp.utils.InnerManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the content SDK's profile view model. It serves the user's favourite and liked
 * videos page by page from the profile data: the "profile" object of the settings file in assets,
 * or what a caller sets with {@link #setProfile(JSONObject)}. The profile holds "page_size",
 * "favorite" and "liked" arrays of videos ({"group_id", "title", "author_id", "author_name",
 * "unavailable"}) and "offline": while that is true every load and delete fails. Results arrive
 * on the main looper; the extra of a page result is whether more pages follow.
 */
public class DPHomePageViewModel extends BaseViewModel {

    static final String SETTINGS_FILE = "SDK_Setting_YOUR_APP_ID.json";
    private static final String FAVORITE = "favorite";
    private static final String LIKED = "liked";

    private static JSONObject sProfile;

    /** Favourite videos loaded so far, all of them in each result. */
    public final MutableLiveData<Result<List<VideoItem>>> videoList = new MutableLiveData<>();
    /** Liked videos, one page per result. */
    public final MutableLiveData<Result<List<NewsItem>>> likedVideos = new MutableLiveData<>();
    public final MutableLiveData<Result<DeleteResponse>> deleteResult = new MutableLiveData<>();

    private final Map<String, Integer> loaded = new HashMap<>();

    public static synchronized void setProfile(JSONObject profile) {
        sProfile = profile;
    }

    /** The profile data, read from the settings file the first time. */
    public static synchronized JSONObject getProfile() {
        if (sProfile == null) {
            sProfile = readSettings(InnerManager.getContext());
        }
        return sProfile;
    }

    private static JSONObject readSettings(Context context) {
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONObject profile = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8))
                    .getJSONObject("profile");
            return profile != null ? profile : new JSONObject();
        } catch (IOException e) {
            return new JSONObject();
        }
    }

    /**
     * Loads the next page of favourite videos, or the first one when refreshing. The mode is
     * the detail mode the videos open in; the list does not depend on it.
     */
    public void loadVideos(boolean refresh, String mode) {
        load(FAVORITE, refresh, true, videoList);
    }

    /** Loads the next page of liked videos, or the first one when refreshing. */
    public void loadLikedVideos(boolean refresh) {
        load(LIKED, refresh, false, likedVideos);
    }

    @SuppressWarnings("unchecked")
    private <T extends NewsItem> void load(final String key, final boolean refresh, final boolean cumulative,
                                           final MutableLiveData<Result<List<T>>> target) {
        loading.setValue(true);
        new Handler(Looper.getMainLooper()).post(() -> {
            loading.setValue(false);
            JSONObject profile = getProfile();
            if (profile.getBooleanValue("offline")) {
                target.setValue(Result.failed());
                return;
            }
            JSONArray all = videos(profile, key);
            int from = refresh || !loaded.containsKey(key) ? 0 : loaded.get(key);
            int pageSize = Math.max(1, profile.getIntValue("page_size"));
            int to = Math.min(all.size(), from + pageSize);
            List<T> page = new ArrayList<>();
            for (int i = cumulative ? 0 : from; i < to; i++) {
                page.add((T) parse(all.getJSONObject(i), FAVORITE.equals(key)));
            }
            loaded.put(key, to);
            target.setValue(Result.success(page, to < all.size()));
        });
    }

    /** Removes the given liked videos from the profile. */
    public void deleteVideos(List<NewsItem> items) {
        final Set<Long> ids = new HashSet<>();
        for (NewsItem item : items) {
            ids.add(item.getGroupId());
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject profile = getProfile();
            if (profile.getBooleanValue("offline")) {
                deleteResult.setValue(Result.failed());
                return;
            }
            JSONArray all = videos(profile, LIKED);
            int count = 0;
            int before = loaded.containsKey(LIKED) ? loaded.get(LIKED) : 0;
            for (int i = all.size() - 1; i >= 0; i--) {
                if (ids.contains(all.getJSONObject(i).getLongValue("group_id"))) {
                    all.remove(i);
                    count++;
                    if (i < before) {
                        loaded.put(LIKED, loaded.get(LIKED) - 1);
                    }
                }
            }
            deleteResult.setValue(Result.success(new DeleteResponse(count), null));
        });
    }

    private static JSONArray videos(JSONObject profile, String key) {
        JSONArray array = profile.getJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            profile.put(key, array);
        }
        return array;
    }

    private static NewsItem parse(JSONObject o, boolean favorite) {
        VideoAuthor author = new VideoAuthor(o.getString("author_id"), o.getString("author_name"));
        long groupId = o.getLongValue("group_id");
        String title = o.getString("title");
        boolean unavailable = o.getBooleanValue("unavailable");
        return favorite ? new VideoItem(groupId, title, author, unavailable)
                : new NewsItem(groupId, title, author, unavailable);
    }
}
