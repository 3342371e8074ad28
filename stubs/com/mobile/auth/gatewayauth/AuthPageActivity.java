// Stand-in for the one-key login SDK's auth page: a plain screen with the device's masked number and three
// choices (one-key login, another way, back), each handed to PhoneNumberAuthHelper. Views are tagged
// login, other and back.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AuthPageActivity extends Activity {
    private TextView mTitle;
    private TextView mNumber;
    private Button mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TextView(this);
        mNumber = new TextView(this);
        root.addView(mTitle);
        root.addView(mNumber);
        mLogin = addChoice(root, "本机号码一键登录", "login");
        addChoice(root, "其他方式登录", "other");
        addChoice(root, "返回", "back");
        setContentView(root);
        PhoneNumberAuthHelper helper = PhoneNumberAuthHelper.current();
        if (helper == null) {
            finish();
        } else {
            helper.onPageShown(this);
        }
    }

    private Button addChoice(LinearLayout root, String text, final String choice) {
        Button button = new Button(this);
        button.setText(text);
        button.setTag(choice);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneNumberAuthHelper.current().choose(choice);
            }
        });
        root.addView(button);
        return button;
    }

    void show(String title, String maskedNumber) {
        mTitle.setText(title);
        mNumber.setText(maskedNumber);
    }

    void setLoading(boolean loading) {
        mLogin.setEnabled(!loading);
    }

    @Override
    public void onBackPressed() {
        PhoneNumberAuthHelper.current().choose("back");
    }
}
