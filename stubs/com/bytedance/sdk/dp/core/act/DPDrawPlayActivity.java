package com.bytedance.sdk.dp.core.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bytedance.sdk.dp.utils.InnerManager;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the content SDK's draw (full-screen video feed) page: a plain page that names its
 * scene.
 */
public class DPDrawPlayActivity extends Activity {

    static Object sDrawListener;

    public static void start(Context context, List<?> videos, String category, String scene,
                             Object drawListener, Map<String, Object> reportParams, boolean disableLuckView) {
        Context from = context != null ? context : InnerManager.getContext();
        Intent intent = new Intent(from, DPDrawPlayActivity.class)
                .putExtra("category", category)
                .putExtra("scene", scene)
                .putExtra("disable_luck_view", disableLuckView);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        sDrawListener = drawListener;
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("draw " + getIntent().getStringExtra("scene"));
        setContentView(view);
    }
}
