/*
 * Reads the phone and code fields and posts them to the app server: the get-code button posts only
 * the phone to the send path, the login button adds the code and posts to the login path. On a
 * code-0 reply the first shows a code-sent toast and the second copies the reply's data into a
 * map, hands it to the open player and to LoginManager, and closes the screen.
 */
package com.mitario.duanjumodule.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.duanjup.cmwhtaqi.R;
import com.mitario.duanjumodule.DuanJuTool;
import com.mitario.duanjumodule.server.AppServer;
import com.mitario.duanjumodule.utils.UIUtils;
import com.mitario.duanjumodule.video.MYMediaFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * SMS-code login: phone, get code, code, log in. A login ends like the one-key one: the open
 * player and the page are told, and the screen closes; a refusal shows the server's msg.
 */
public class DialogLoginActivity extends Activity {
    private EditText mPhone;
    private EditText mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_login);
        mPhone = findViewById(R.id.et_phone);
        mCode = findViewById(R.id.et_code);
        findViewById(R.id.btn_get_code).setOnClickListener(v -> post("web/user/sendSmsCode", false));
        findViewById(R.id.btn_login).setOnClickListener(v -> post("web/user/smsLogin", true));
    }

    /**
     * login decides both whether the code field is sent and how a code-0 reply is handled.
     */
    private void post(String path, final boolean login) {
        JSONObject body = new JSONObject();
        try {
            body.put("phone", mPhone.getText().toString().trim());
            if (login) {
                body.put("code", mCode.getText().toString().trim());
            }
        } catch (JSONException e) {
            // The keys are fixed and the values are strings, so this is not expected; it is
            // rethrown unchecked rather than swallowed.
            throw new IllegalStateException(e);
        }
        AppServer.postJson(path, null, body, new AppServer.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Any non-zero code shows the server's msg and leaves the screen open for
                    // another try.
                    if (response.getInt("code") != 0) {
                        UIUtils.showToast(DialogLoginActivity.this, response.getString("msg"));
                    } else if (!login) {
                        UIUtils.showToast(DialogLoginActivity.this, getString(R.string.login_code_sent));
                    } else {
                        loggedIn(response.getJSONObject("data"));
                    }
                } catch (JSONException e) {
                    // A reply missing code, msg or data is treated like a network failure and
                    // shows the same toast.
                    onError(e.toString());
                }
            }

            @Override
            public void onError(String error) {
                UIUtils.showToast(DialogLoginActivity.this, getString(R.string.login_network_error));
            }
        });
    }

    private void loggedIn(JSONObject data) throws JSONException {
        Map<String, Object> result = new HashMap<>();
        // Copies every key of data, turning JSON nulls into Java null, so receivers get a plain
        // map.
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, data.isNull(key) ? null : data.get(key));
        }
        // The player is told only when one is open; LoginManager is always told.
        if (DuanJuTool.mMediaFragment != null) {
            MYMediaFragment.callback(0, "myVideo", "phoneLogin", result, "success");
        }
        LoginManager.getInstance(this).callbackH5(result);
        finish();
    }
}
