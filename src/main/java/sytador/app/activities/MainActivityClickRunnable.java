/*
 * When run, clicks the onOffBox of the activity held by the license result handler, as a user tap
 * would.
 */
package sytador.app.activities;

class MainActivityClickRunnable implements Runnable {
    final MainActivity.LicenseResultHandler resultHandler;

    MainActivityClickRunnable(MainActivity.LicenseResultHandler lrh) {
        resultHandler = lrh;
    }

    @Override
    public void run() {
        resultHandler.activity.onOffBox.performClick();
    }
}
