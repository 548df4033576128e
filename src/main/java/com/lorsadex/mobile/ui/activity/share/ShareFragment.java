/*
 * Share screen that inflates its layout and forwards taps on copy_address_tv to the presenter's
 * copyAddress. The presenter answers through showToast. The presenter field is only ever assigned
 * in setPresenter, so the ShareFragmentPresenter construction in newInstance and initView must
 * call back into it before the first tap. Without that, the click handler has nothing to call.
 */
package com.lorsadex.mobile.ui.activity.share;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;

/**
 * Share screen whose presenter is attached by ShareFragmentPresenter calling setPresenter; a
 * fragment the system rebuilt without newInstance makes its own when its view is built.
 */
public class ShareFragment extends Fragment implements ShareFragmentContract.View {

    private ShareFragmentContract.Presenter presenter;

    private void initView(View view) {
        // Makes the root view consume touches, so taps on empty parts of the screen don't reach
        // views stacked beneath the fragment.
        view.setClickable(true);
        if (presenter == null) {
            new ShareFragmentPresenter(this);
        }
        TextView copyAddressTv = (TextView) view.findViewById(ResUtil.getId(getActivity(), "copy_address_tv"));
        copyAddressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // presenter is dereferenced without a check here, so it must already be attached
                // by the time a tap arrives.
                presenter.copyAddress();
            }
        });
    }

    /**
     * The presenter is created here and wires itself back through setPresenter.
     */
    public static ShareFragment newInstance() {
        ShareFragment shareFragment = new ShareFragment();
        new ShareFragmentPresenter(shareFragment);
        return shareFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the container argument is not used and the root's XML layout
        // params are not resolved against it.
        View view = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "veltarex_fragment_share"), null);
        initView(view);
        return view;
    }

    @Override
    public void showToast(String message) {
        ToastUtil.showToast(getActivity(), message);
    }

    @Override
    public void setPresenter(ShareFragmentContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
