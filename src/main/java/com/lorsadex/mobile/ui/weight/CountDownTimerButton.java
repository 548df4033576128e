package com.lorsadex.mobile.ui.weight;

import android.os.CountDownTimer;
import android.widget.Button;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A 60 second countdown shown on a "get code" button: the button is disabled and shows the
 * seconds left, then is enabled again with its original text, or finishText when one is given.
 * A new countdown on the same button cancels the one still running there.
 */
public class CountDownTimerButton extends CountDownTimer {

    /**
     * 60,000 ms counted down in 1,000 ms ticks.
     */
    private static final long MILLIS_IN_FUTURE = 60 * 1000;
    private static final long COUNT_DOWN_INTERVAL = 1000;

    /** The running countdown of each button, so a second request replaces the first. */
    private static final Map<Button, CountDownTimerButton> RUNNING = new WeakHashMap<Button, CountDownTimerButton>();

    private final Button mButton;
    private final CharSequence mOriginalText;
    private final String mFinishText;

    public CountDownTimerButton(Button button) {
        this(button, null);
    }

    public CountDownTimerButton(Button button, String finishText) {
        super(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        mButton = button;
        mFinishText = finishText;
        CharSequence original = null;
        if (button != null) {
            synchronized (RUNNING) {
                CountDownTimerButton previous = RUNNING.get(button);
                if (previous != null) {
                    previous.cancel();
                    // The button shows the countdown now; keep the text it had before it.
                    original = previous.mOriginalText;
                }
                RUNNING.put(button, this);
            }
            if (original == null) {
                original = button.getText();
            }
            // The button is disabled as soon as the countdown is built; the ticks begin only after
            // start().
            button.setEnabled(false);
        }
        mOriginalText = original;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mButton != null) {
            // Disabled again on every tick, so it stays off even if something enabled it in
            // between.
            mButton.setEnabled(false);
            // Rounds up: 59,001 ms shows "60s" and 1 ms shows "1s", so "0s" is never shown.
            mButton.setText((millisUntilFinished + 999) / 1000 + "s");
        }
    }

    @Override
    public void onFinish() {
        if (mButton == null) {
            return;
        }
        synchronized (RUNNING) {
            // Another countdown may own this button now; its entry is left in place.
            if (RUNNING.get(mButton) == this) {
                RUNNING.remove(mButton);
            }
        }
        mButton.setText(mFinishText != null ? mFinishText : mOriginalText);
        mButton.setEnabled(true);
    }
}
