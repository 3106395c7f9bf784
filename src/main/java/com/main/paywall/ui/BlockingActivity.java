package com.main.paywall.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.main.paywall.PaywallHelper;
import com.main.paywall.util.Common;
import com.selrator.IMainApp;
import com.selrator.PaywallManager;

/**
 * The paywall's blocking screen, shown over an article the reader may not read (limit reached or
 * subscribers only). It hosts PaywallPurchaseFragment; purchase and log-in leave for their own
 * screens. It never answers RESULT_OK itself, so the article behind it closes.
 */
public class BlockingActivity extends AppCompatActivity implements PaywallPurchaseFragment.Interaction {
    private static final String EXTRA_VIEW_TYPE = "view_type";

    public static Intent getLauncherIntent(Activity activity, Common.BlockingViewType viewType) {
        return new Intent(activity, BlockingActivity.class).putExtra(EXTRA_VIEW_TYPE, viewType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Common.BlockingViewType viewType = (Common.BlockingViewType) getIntent().getSerializableExtra(EXTRA_VIEW_TYPE);
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, PaywallPurchaseFragment.instance(viewType)).commit();
        }
    }

    @Override
    public boolean isLoggedIn() {
        return PaywallHelper.getInstance().isUserLoggedIn();
    }

    @Override
    public void gotoPurchaseSubscription() {
        // Screen 0 offers the purchase; closing it doesn't unblock the article.
        startActivity(ThankYouActivity.getLauncherIntent(this, 0, false, null));
        finish();
    }

    @Override
    public void gotoLogIn() {
        PaywallManager paywallManager = ((IMainApp) getApplication()).getMainAppController().getPaywallManager();
        if (paywallManager.getLogInViewType() == 1) {
            paywallManager.startWebviewLoginFlow(this, false);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
