/*
 * Shows a bottom-sheet share dialog as a DialogFragment: a full-screen translucent backdrop
 * holding a white panel with rounded top corners, a title, two share buttons and a cancel button.
 * Each share button forwards "session" or "timeline" to the shareClick of CSJAdMediaFragment or
 * MYMediaFragment, chosen by isAdObj, and then dismisses. newInstance stores its arguments in
 * static fields. onDestroy clears them and clears the owning fragment's sjDialogFragment
 * reference. isAdObj has to be set before the dialog is used; it is false by default, which routes
 * to MYMediaFragment.
 */
package com.mitario.duanjumodule;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.duanjup.cmwhtaqi.R;
import com.mitario.duanjumodule.video.MYMediaFragment;

public class SJShareDialog extends DialogFragment {
    /**
     * Static, so every instance shares them and each newInstance overwrites them; nothing in this
     * class reads them, and onDestroy clears them.
     */
    private static JSONObject mOptions;
    private static String mCallback;
    /**
     * Set in onCreate, which the fragment lifecycle runs before onCreateDialog and onCreateView
     * use it.
     */
    private Activity mContext;
    /**
     * Selects which fragment receives share clicks and whose sjDialogFragment onDestroy clears.
     */
    public boolean isAdObj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this.getActivity();
        this.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }
    /**
     * The arguments Bundle stays empty; options and callback travel only through the static
     * fields.
     */
    public static SJShareDialog newInstance(JSONObject options, String callback) {
        SJShareDialog.mOptions = options;
        SJShareDialog.mCallback = callback;
        Bundle args = new Bundle();

        SJShareDialog f = new SJShareDialog();
        f.setArguments(args);
        return f;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(this.mContext, android.R.style.Theme_Translucent);
        Window window = dialog.getWindow();
        if (window != null) {
            // This lets the dialog draw behind the status bar, which is made fully transparent.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back and home keys keeps back from
                // dismissing the dialog despite setCancelable(true), so only the buttons and the
                // backdrop close it.
                if( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME ) {
                    return true;
                }
                return false;
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The window is full-screen, so backdrop taps reach the root view's click listener
        // instead, and that listener dismisses.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    /**
     * Display size in pixels; all layout sizes below are derived from it.
     */
    public Point getDisplaySize() {
        WindowManager wm = mContext.getWindowManager();
        Point p = new Point();
        wm.getDefaultDisplay().getSize(p);
        return p;
    }
    // 监听当 dialog 启用时
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fills the window, and a tap anywhere not consumed by a child dismisses the dialog.
        FrameLayout root = new FrameLayout(mContext);

        // 背景点击退出
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SJShareDialog.this.dismiss();
            }
        });
        // 满屏
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 显示大小
        Point windowSize = this.getDisplaySize(); // 窗口大小

        View panel = new View(this.getContext());
        panel.setBackgroundColor(Color.WHITE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // The radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the top corners are rounded by 50 px.
        drawable.setCornerRadii(new float[] {50, 50, 50, 50, 0, 0, 0, 0});
        panel.setBackground(drawable); // 圆角
        // Panel height is display height / 2.6; e.g. 2340 px tall gives 900 px, across the full
        // display width.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( windowSize.x, (int)(windowSize.y * 0.3846153846153846f)); // 1 : 2.6
        lp.gravity = Gravity.BOTTOM;
        panel.setLayoutParams(lp);

        // 背景不能点击退出
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        root.addView(panel);


        // 分享到
        TextView title = new TextView(this.getContext());
        title.setText("分享到");
        // Sizes are in pixels, so the text here does not follow the user's font scale.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,60f);
        title.setTextColor(Color.BLACK);
        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Places the title 4/5 of the panel height above the bottom; with a 900 px panel that is
        // 720 px, near the panel's top.
        lp3.bottomMargin = lp.height * 4 / 5;
        lp3.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        title.setLayoutParams(lp3);
        root.addView(title);

        // 微信好友
        Button weixinFriend = new Button(this.getContext());
        weixinFriend.setText("微信好友");
        weixinFriend.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f);
        weixinFriend.setTextColor(Color.BLACK);
        weixinFriend.setBackgroundColor(Color.TRANSPARENT);
        // setCompoundDrawables uses explicit bounds, so they are set to the icon's minimum size;
        // the icon sits above the label.
        Drawable dr = this.getResources().getDrawable(R.mipmap.share_friend);
        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
        weixinFriend.setCompoundDrawables(null, dr, null, null);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // One sixth of the width from the left and a third of the panel height from the bottom;
        // e.g. 1080 by 900 gives 180 px and 300 px. The timeline button mirrors this on the right.
        lp2.leftMargin = windowSize.x / 6;
        lp2.bottomMargin = lp.height * 1 / 3;
        lp2.gravity = Gravity.BOTTOM;
        weixinFriend.setLayoutParams(lp2);
        weixinFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the share target to the fragment type that opened the dialog, then closes
                // it.
                if(isAdObj) {
                    CSJAdMediaFragment.shareClick("session");
                }else{
                    MYMediaFragment.shareClick("session");
                }

                SJShareDialog.this.dismiss();
            }
        });
        root.addView(weixinFriend);

        // 朋友圈
        Button weixinTimeline = new Button(this.getContext());
        weixinTimeline.setText("朋友圈");
        weixinTimeline.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f);
        weixinTimeline.setTextColor(Color.BLACK);
        weixinTimeline.setBackgroundColor(Color.TRANSPARENT);
        Drawable dr2 = this.getResources().getDrawable(R.mipmap.share_circle);
        dr2.setBounds(0, 0, dr2.getMinimumWidth(), dr2.getMinimumHeight());
        weixinTimeline.setCompoundDrawables(null, dr2, null, null);
        FrameLayout.LayoutParams lp22 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp22.rightMargin = windowSize.x / 6;
        lp22.bottomMargin = lp.height * 1 / 3;
        lp22.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        weixinTimeline.setLayoutParams(lp22);
        weixinTimeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isAdObj) {
                    CSJAdMediaFragment.shareClick("timeline");
                }else{
                    MYMediaFragment.shareClick("timeline");
                }
                SJShareDialog.this.dismiss();
            }
        });
        root.addView(weixinTimeline);

        // 取消
        Button cancelBtn = new Button(this.getContext());
        cancelBtn.setText("取消");
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f);
        cancelBtn.setTextColor(Color.BLACK);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SJShareDialog.this.dismiss();
            }
        });
        FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Full-width button 10 px above the bottom, keeping the default button background that the
        // share buttons replace.
        lp4.bottomMargin = 10;
        lp4.gravity = Gravity.BOTTOM;
        cancelBtn.setLayoutParams(lp4);
        root.addView(cancelBtn);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mCallback != null){
            mCallback = null;
        }
        if(mOptions != null){
            mOptions = null;
        }
        if(isAdObj) {
            CSJAdMediaFragment.sjDialogFragment = null;
        }else{
            MYMediaFragment.sjDialogFragment = null;
        }
    }


}
