/*
 * Fills a robot row from a RobotListApi.RobotModel. The avatar loads through ImageLoader with the
 * default avatar as placeholder, and the name and description are set as text. The row layout is
 * the id the caller passes in.
 */
package com.pelsavia.im.chat.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.api.RobotListApi;

import unnamed.ImageLoader;

/** A group's robots: avatar, name and what each does. */
public class RobotAdapter extends BaseQuickAdapter<RobotListApi.RobotModel, BaseViewHolder> {
    public RobotAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(BaseViewHolder holder, RobotListApi.RobotModel robot) {
        ImageLoader.getInstance().load(robot.avatar).placeholder(R.mipmap.default_avatar).into(holder.getView(R.id.robot_avatar));
        holder.setText(R.id.robot_name, robot.name);
        holder.setText(R.id.robot_desc, robot.description);
    }
}
