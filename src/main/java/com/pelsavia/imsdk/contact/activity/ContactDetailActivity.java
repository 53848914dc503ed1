/*
 * Shows one user's profile. start puts the uid under "userId", and initView reads it back into
 * userId. onEvent then posts a ProfileApi for that uid and fills the nickname, the account line
 * and the avatar from the ContactEntity in the reply. Nothing from the reply is shown until
 * onSucceed runs.
 */
package com.pelsavia.imsdk.contact.activity;

import android.content.Context;
import android.content.Intent;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.imsdk.contact.R;
import com.pelsavia.imsdk.contact.databinding.ActivityContactDetailBinding;
import com.pelsavia.imsdk.contact.model.ContactEntity;

import unnamed.ApiRequest;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.ImageLoader;
import unnamed.RequestHolder;

/** A user's profile ("userId"): avatar, nickname and account, from the server. */
public class ContactDetailActivity extends BaseActivity<ActivityContactDetailBinding> {
    public String userId;

    /** A user's public profile. */
    public static class ProfileApi implements ApiRequest {
        /**
         * The uid whose public profile is asked for, fixed when the request is built.
         */
        private final String userId;

        ProfileApi(String userId) {
            this.userId = userId;
        }

        @Override
        public String getApi() {
            return "/user/profile";
        }
    }

    public static void start(Context context, String userId) {
        context.startActivity(new Intent(context, ContactDetailActivity.class).putExtra("userId", userId));
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.contact_detail_title));
        // onEvent sends whatever this holds, so an Intent started without the extra leaves the
        // request's uid null.
        userId = getIntent().getStringExtra("userId");
    }

    @Override
    public void onEvent() {
        HttpManager.postAsync(this, new ProfileApi(userId), new HttpCallback<HttpData<ContactEntity>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<ContactEntity> result) {
                ContactEntity user = result.getData();
                mBinding.detailNickname.setText(user.nickname);
                // The account is shown through the contact_detail_account format string, which
                // takes the user name as its argument.
                mBinding.detailAccount.setText(getString(R.string.contact_detail_account, user.userName));
                ImageLoader.getInstance().load(user.avatar).placeholder(R.mipmap.default_avatar).into(mBinding.detailAvatar);
            }
        });
    }
}
