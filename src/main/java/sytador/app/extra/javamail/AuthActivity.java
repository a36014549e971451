/*
 * When created with chooseAccount set, it starts the platform account chooser limited to the
 * "com.google" type. The answer comes back in onActivityResult, which saves the chosen name
 * through the app's own AccountManager and finishes with a matching result code.
 */
package sytador.app.extra.javamail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import accounts.AccountManager;

/**
 * Started with the chooseAccount extra, it opens Android's chooser for Google accounts and stores
 * the chosen account's address. It finishes with RESULT_OK once one is chosen, else with
 * RESULT_CANCELED.
 */
public class AuthActivity extends Activity {

    final int chooseAccountRequest = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra("chooseAccount", false)) {
            // The platform class is written out in full because the imported
            // accounts.AccountManager takes the short name.
            Intent i = android.accounts.AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
            startActivityForResult(i, chooseAccountRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == chooseAccountRequest) {
            if (resultCode == RESULT_OK) {
                // KEY_ACCOUNT_NAME holds the chosen account's name, which for a Google account is
                // its address.
                new AccountManager(this).setEmail(data.getStringExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME));
                setResult(RESULT_OK);
            }
            else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
