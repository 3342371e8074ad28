package com.bytedance.sdk.dp.proguard.exposure;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.dp.proguard.model.NewsItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the content SDK's exposure helper. While the page is shown, each list cell whose
 * view carries its model as the tag is shown when it comes on screen and hidden when it leaves
 * or the page hides; on hide the listener gets how long the model was on screen.
 */
public class ExposureHelper {

    public interface ExposureListener {
        void onItemShow(Object model, int position);

        void onItemHide(Object model, int position);

        default void onExposed(Object model, long currentTime, long exposureTime) {
        }

        default void onVideoShow(NewsItem videoNews, long groupId, long position) {
        }
    }

    private RecyclerView recyclerView;
    private ExposureListener listener;
    private boolean shown;
    private final Map<View, Object> shownModels = new HashMap<>();
    private final Map<View, Long> shownAt = new HashMap<>();

    public void attach(RecyclerView recyclerView, ExposureListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (shown) {
                    show(view);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                hide(view);
            }
        });
    }

    public void resume() {
        shown = true;
        if (recyclerView != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                show(recyclerView.getChildAt(i));
            }
        }
    }

    public void pause() {
        shown = false;
        for (View view : shownModels.keySet().toArray(new View[0])) {
            hide(view);
        }
    }

    public void onShow() {
        resume();
    }

    public void onHide() {
        pause();
    }

    private void show(View view) {
        Object model = view.getTag();
        if (model == null || shownModels.containsKey(view)) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(view);
        shownModels.put(view, model);
        shownAt.put(view, System.currentTimeMillis());
        listener.onItemShow(model, position);
        if (model instanceof NewsItem) {
            listener.onVideoShow((NewsItem) model, ((NewsItem) model).getGroupId(), position);
        }
    }

    private void hide(View view) {
        Object model = shownModels.remove(view);
        Long since = shownAt.remove(view);
        if (model == null) {
            return;
        }
        long now = System.currentTimeMillis();
        listener.onItemHide(model, recyclerView.getChildAdapterPosition(view));
        listener.onExposed(model, now, now - since);
    }
}
