/*
 * Keeps the sending account's address and a token as strings in the private "sytador" preferences
 * file, which other screens also read; each setter writes in the background through apply.
 */
package accounts;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Google account that mail is sent from, kept in the app's preferences. Setting null clears a
 * value.
 */
public class AccountManager {
    SharedPreferences prefs;

    public AccountManager(Context context) {
        prefs = context.getSharedPreferences("sytador", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when no address has been stored yet.
     */
    public String getEmail() {
        return prefs.getString("fromEmail", null);
    }

    public void setEmail(String email) {
        prefs.edit().putString("fromEmail", email).apply();
    }

    public void setToken(String token) {
        prefs.edit().putString("token", token).apply();
    }
}
