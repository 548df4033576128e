package com.lorsadex.mobile.ui.weight.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The confirm-exit dialog. A framework DialogFragment, because it is shown with a plain
 * Activity's getFragmentManager(). "Exit" closes it and calls ExitListener.exitSuccess();
 * "continue game" and back only close it.
 */
public class VeltarexExitDialogFragment extends DialogFragment {

    public interface ExitListener {
        void exitSuccess();
    }

    /**
     * Held only in this field, so a fragment the system recreates has no listener and Exit only
     * closes it.
     */
    private ExitListener exitListener;

    public static VeltarexExitDialogFragment newInstance() {
        return new VeltarexExitDialogFragment();
    }

    public VeltarexExitDialogFragment setExitListener(ExitListener listener) {
        this.exitListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment's activity is the context. Continue is the left button and Exit the right
        // one; autoDismiss is off because each listener dismisses through the fragment.
        Dialog dialog = BaseDialogUtils.buildDialog(getActivity(),
                BaseDialogUtils.string(getActivity(), "veltarex_str_dlg_exit_title"),
                BaseDialogUtils.string(getActivity(), "veltarex_str_dlg_exit_message"),
                BaseDialogUtils.string(getActivity(), "veltarex_str_dlg_continue_game"),
                BaseDialogUtils.string(getActivity(), "veltarex_str_dlg_exit_confirm"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The state-loss variant does not throw if the activity has already saved
                        // its state.
                        dismissAllowingStateLoss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAllowingStateLoss();
                        // May end the process (finishAllActivity and System.exit), so it runs last.
                        if (exitListener != null) {
                            exitListener.exitSuccess();
                        }
                    }
                }, 0, false);
        // Back still cancels the dialog, which only closes it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
