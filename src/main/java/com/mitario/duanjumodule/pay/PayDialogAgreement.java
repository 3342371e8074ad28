/*
 * Shows a payment agreement dialog with a close icon, an agree button and two links that open
 * agreement pages in WebViewActivity. Agree calls the listener from setOnAgreementListener and
 * then dismisses; close dismisses without calling it. The listener is read at click time, so it
 * can be set any time before the user taps agree, and if it is never set agree just closes the
 * dialog.
 */
package com.mitario.duanjumodule.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanjup.cmwhtaqi.R;
import com.mitario.duanjumodule.common.WebViewActivity;
import com.mitario.duanjumodule.utils.UIUtils;

public class PayDialogAgreement extends Dialog {

    /**
     * Kept to read string resources and start WebViewActivity from the link click handlers.
     */
    private final Context mContext;
    private OnAgreementListener mListener;

    public PayDialogAgreement(Context context) {
        super(context);
        this.mContext = context;
    }

    public interface OnAgreementListener {
        void onAgreementAccepted();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_agreement);

        ImageView closeBtn = findViewById(R.id.btn_pay_agreement_close);
        // Closing never calls the listener, so the caller sees no acceptance from this path.
        closeBtn.setOnClickListener(v -> dismiss());

        Button agreeBtn = findViewById(R.id.btn_agreement_agree);
        agreeBtn.setOnClickListener(v -> {
            // A null listener is skipped, and the dialog still closes below.
            if (mListener != null) {
                mListener.onAgreementAccepted();
            }
            // Dismiss runs after the callback, so the listener runs while the dialog is still
            // showing.
            dismiss();
        });

        initAgreement();
    }

    public void setOnAgreementListener(OnAgreementListener listener) {
        this.mListener = listener;
    }

    private void initAgreement() {
        TextView userAgreementTv = findViewById(R.id.btn_pay_agreement_user_agreement);
        TextView memberAgreementTv = findViewById(R.id.btn_pay_agreement_member_agreement);

        // Title and URL come from string resources and are passed as the "url" and "title" extras.
        userAgreementTv.setOnClickListener(v -> {
            String title = mContext.getString(R.string.user_agreement);
            String url = mContext.getString(R.string.user_agreement_url);
            // Any exception while building or starting the intent is caught, logged and shown as a
            // centered toast; the dialog stays open.
            try {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                mContext.startActivity(intent);
            } catch (Exception e) {
                Log.e("PayDialog", "打开用户协议失败", e);
                UIUtils.showToastCenter(mContext, "打开用户协议失败");
            }
        });

        // Same flow as the user agreement link, using the VIP strings and its own error text.
        memberAgreementTv.setOnClickListener(v -> {
            String title = mContext.getString(R.string.user_vip);
            String url = mContext.getString(R.string.user_vip_url);
            try {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                mContext.startActivity(intent);
            } catch (Exception e) {
                Log.e("PayDialog", "打开会员协议失败", e);
                UIUtils.showToastCenter(mContext, "打开会员协议失败");
            }
        });
    }
}
