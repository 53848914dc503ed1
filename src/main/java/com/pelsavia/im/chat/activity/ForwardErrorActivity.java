package com.pelsavia.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.databinding.ActivityForwardErrorBinding;
import com.pelsavia.imsdk.http.api.MessageForwardPreCheckApi;

import java.util.List;

import unnamed.ImageLoader;
import unnamed.JsonUtil;

/** Lists the chats a forward was refused for, each with the reason. */
public class ForwardErrorActivity extends BaseActivity<ActivityForwardErrorBinding> {
    public List<MessageForwardPreCheckApi.Response> refused;

    /** responses: the refusals as JSON (a list of MessageForwardPreCheckApi.Response). */
    public static void start(Context context, String responses) {
        context.startActivity(new Intent(context, ForwardErrorActivity.class).putExtra("responses", responses));
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.chat_forward_error_title));
        refused = JsonUtil.getGson().fromJson(getIntent().getStringExtra("responses"),
                new TypeToken<List<MessageForwardPreCheckApi.Response>>() { }.getType());
        mBinding.rv.setAdapter(new BaseQuickAdapter<MessageForwardPreCheckApi.Response, BaseViewHolder>(R.layout.item_forward_error, refused) {
            @Override
            protected void convert(BaseViewHolder holder, MessageForwardPreCheckApi.Response response) {
                holder.setText(R.id.tv_name, response.getDialogInfo().getNickname());
                holder.setText(R.id.tv_reason, response.getExceptionInfo() == null ? "" : response.getExceptionInfo().getCodeMsg());
                ImageLoader.getInstance().load(response.getDialogInfo().getAvatar()).placeholder(R.mipmap.default_avatar)
                        .error(R.mipmap.default_avatar).into(holder.getView(R.id.iv_avatar));
            }
        });
    }

    @Override
    public void onEvent() {
    }
}
