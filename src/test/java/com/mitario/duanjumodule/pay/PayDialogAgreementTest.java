/*
 * Shows PayDialogAgreement three times on an SJActivity. Close dismisses it without calling the
 * listener. Agree calls the listener once while the dialog still shows, then dismisses it. The
 * user and member agreement links each start WebViewActivity with the matching title and URL while
 * the dialog stays open.
 */
package com.mitario.duanjumodule.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.duanjup.cmwhtaqi.R;
import com.duanjup.cmwhtaqi.SJActivity;
import com.mitario.duanjumodule.common.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The pay agreement dialog, shown as the README shows it. */
@RunWith(RobolectricTestRunner.class)
public class PayDialogAgreementTest {

    @Test
    public void closeAgreeAndAgreementLinks() {
        SJActivity activity = Robolectric.buildActivity(SJActivity.class).setup().get();
        // Collects the listener's calls across dialogs. The first dialog's listener must never add
        // to it.
        List<Boolean> accepted = new ArrayList<>();

        PayDialogAgreement dialog = new PayDialogAgreement(activity);
        dialog.setOnAgreementListener(() -> accepted.add(true));
        dialog.show();
        dialog.findViewById(R.id.btn_pay_agreement_close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(accepted.isEmpty());

        PayDialogAgreement agreed = new PayDialogAgreement(activity);
        // The listener records isShowing at the time it is called. The single true entry shows it
        // ran before the dismiss, and only once.
        agreed.setOnAgreementListener(() -> accepted.add(agreed.isShowing()));
        agreed.show();
        agreed.findViewById(R.id.btn_agreement_agree).performClick();
        assertEquals(List.of(true), accepted);
        assertFalse(agreed.isShowing());

        PayDialogAgreement links = new PayDialogAgreement(activity);
        links.show();
        links.findViewById(R.id.btn_pay_agreement_user_agreement).performClick();
        assertOpens(activity, R.string.user_agreement, R.string.user_agreement_url);
        links.findViewById(R.id.btn_pay_agreement_member_agreement).performClick();
        assertOpens(activity, R.string.user_vip, R.string.user_vip_url);
        // The links start pages but must not close the dialog.
        assertTrue(links.isShowing());
    }

    /**
     * Takes the next intent the activity started, so each call uses up one start, and the order of
     * clicks and checks must match. The page is built from that intent, and its title text and the
     * URL last loaded into its WebView are compared with the string resources.
     */
    private static void assertOpens(SJActivity activity, int title, int url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(activity.getString(title), ((TextView) page.findViewById(R.id.web_view_title)).getText().toString());
        assertEquals(activity.getString(url), shadowOf((WebView) page.findViewById(R.id.web_view_page)).getLastLoadedUrl());
    }
}
