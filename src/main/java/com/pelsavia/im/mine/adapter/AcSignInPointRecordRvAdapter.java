/*
 * Binds each points record to a row showing its name, creation time and signed points.
 */
package com.pelsavia.im.mine.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.mine.R;
import com.pelsavia.im.mine.api.SignInGetPointRecordApi;

/** Points records: what for, when, and the points with their sign. */
public class AcSignInPointRecordRvAdapter extends BaseQuickAdapter<SignInGetPointRecordApi.IntegralRecordVo, BaseViewHolder> {
    public AcSignInPointRecordRvAdapter() {
        super(R.layout.item_point_record);
    }

    @Override
    protected void convert(BaseViewHolder holder, SignInGetPointRecordApi.IntegralRecordVo item) {
        // Positive points get a plus sign, negative ones keep their own minus, and zero shows
        // bare: 5 reads +5, -3 reads -3 and 0 reads 0.
        holder.setText(R.id.tv_title, item.recordName)
                .setText(R.id.tv_time, item.createTime)
                .setText(R.id.tv_integral, (item.integral > 0 ? "+" : "") + item.integral);
    }
}
