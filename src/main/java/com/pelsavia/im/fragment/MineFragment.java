/*
 * Me tab fragment that shows the sign-in nickname and sends five rows to account screens:
 * security, privacy, translation defaults, points and account closing.
 */
package com.pelsavia.im.fragment;

import com.pelsavia.base.fragment.BaseFragment;
import com.pelsavia.base.http.model.LoginModel;
import com.pelsavia.im.mine.activity.PointRecordActivity;
import com.pelsavia.im.mine.activity.PrivacySettingActivity;
import com.pelsavia.im.mine.activity.SecurityActivity;
import com.pelsavia.im.mine.activity.TranslateDefaultSettingActivity;
import com.pelsavia.im.mine.activity.VerPassActivity;

import chat.cekrpqgi.yvaol830c9.R;
import cn.pelsavia.im.databinding.FragmentMineBinding;
import unnamed.UserManager;

/** The "me" tab: the user's name and the account screens. */
public class MineFragment extends BaseFragment<FragmentMineBinding> {
    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView() {
        // With no login model, the name is left as the layout sets it.
        LoginModel login = UserManager.getInstance().getLoginModel();
        if (login != null) {
            binding.tvName.setText(login.getNickname());
        }
    }

    @Override
    public void initListeners() {
        // The login model is read at tap time, not at setup, so the uid passed to the security
        // screen and to account closing is the current one.
        setOnClick(binding.tvSecurity, v -> SecurityActivity.start(requireContext(), UserManager.getInstance().getLoginModel().getUserUID()));
        setOnClick(binding.tvPrivacy, v -> PrivacySettingActivity.start(requireContext()));
        setOnClick(binding.tvTranslate, v -> TranslateDefaultSettingActivity.start(requireContext()));
        setOnClick(binding.tvPoints, v -> PointRecordActivity.start(requireContext()));
        // Account closing opens VerPassActivity with the current user's uid.
        setOnClick(binding.tvCloseAccount, v -> VerPassActivity.start(requireContext(), UserManager.getInstance().getLoginModel().getUserUID()));
    }
}
