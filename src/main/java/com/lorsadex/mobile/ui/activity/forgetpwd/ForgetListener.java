package com.lorsadex.mobile.ui.activity.forgetpwd;

/**
 * Implemented by ForgetFragment; the step pages use it to move through the reset flow.
 */
public interface ForgetListener {

    void onStep(int step);

    /**
     * Step 1 hands over the account name and the phone found for it.
     */
    void jumpStep2(String username, String phone);

    void dimissDialogFragment();
}
