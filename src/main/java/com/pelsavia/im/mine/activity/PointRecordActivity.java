/*
 * Shows the signed-in user's point record for one month: a list of entries plus the points gained
 * and used. The selected month is kept in timeMillis, year and month. initDatePicker sets them
 * from the current time, and each date chosen in the picker overwrites them. Both paths go through
 * updateDateLabel, which sets the "yyyy-MM" label and reloads the records with year and month sent
 * as strings. The adapter must exist before the first load, so initView builds it before the
 * picker.
 */
package com.pelsavia.im.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.view.custom.xdivider.builder.XLinearBuilder;
import com.pelsavia.im.mine.R;
import com.pelsavia.im.mine.adapter.AcSignInPointRecordRvAdapter;
import com.pelsavia.im.mine.api.SignInGetPointRecordApi;
import com.pelsavia.im.mine.databinding.ActivityPointRecordBinding;

import java.util.Calendar;

import me.jessyan.autosize.utils.AutoSizeUtils;

import unnamed.DateHelper;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.DatePickerHelper;
import unnamed.RequestHolder;
import unnamed.PickedDate;
import unnamed.PickerOptions;

public class PointRecordActivity extends BaseActivity<ActivityPointRecordBinding> {

    public AcSignInPointRecordRvAdapter adapter;


    /**
     * Built once in initDatePicker and reused every time the dialog opens.
     */
    public PickerOptions datePickerOptions;
    /**
     * The same instant used to derive year and month, and the value shown in the label.
     */
    public long timeMillis;
    public int year;
    /**
     * Treated as 1-based: showDatePicker subtracts one before passing it to Calendar.
     */
    public int month;

    public static void start(Context context) {
        Intent starter = new Intent(context, PointRecordActivity.class);
        context.startActivity(starter);
    }

    public final void initAdapter() {
        adapter = new AcSignInPointRecordRvAdapter();
        mBinding.rv.setAdapter(adapter);
        // Shown when the list passed to setList is empty, for example a month with no records.
        adapter.setEmptyView(R.layout.layout_chat_list_no_data);
        // One unit of spacing in color 0, which is fully transparent in Android's ARGB ints,
        // leaves a plain gap between rows.
        mBinding.rv.addItemDecoration(
                new XLinearBuilder(this)
                        .setSpacing(1f)
                        .setColor(0)
                        .build());
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.mine_ac_point_bt_record));

        // Must come before initDatePicker, because that starts the first loadRecords, whose
        // callback writes into adapter.
        initAdapter();


        initDatePicker();
    }

    @Override
    public void onEvent() {
        click(mBinding.btCalendar, this::onCalendarClick);
    }

    private void onCalendarClick(View view) {
        showDatePicker();
    }

    private void onDateSelected(PickedDate pt) {
        // All three fields come from the picked time, so the label and the request always describe
        // the same month.
        timeMillis = pt.getTime();
        month = DateHelper.getMonth(timeMillis);
        year = DateHelper.getYear(timeMillis);
        updateDateLabel();
    }

    public final void updateDateLabel() {
        // The label is formatted from timeMillis, but the request sends year and month; both were
        // derived from the same instant just before this call.
        mBinding.tvCalendar.setText(TimeUtils.millis2String(timeMillis, "yyyy-MM"));
        loadRecords();
    }

    public final void loadRecords() {
        // year and month are sent as plain decimal strings: month 3 becomes "3", not "03".
        HttpManager.postAsync(this,
                new SignInGetPointRecordApi()
                        .setYear(year + "")
                        .setMonth(month + ""),
                new HttpCallback<HttpData<SignInGetPointRecordApi.Response>>(new RequestHolder<>()) {
                    @Override
                    public void onFail(Exception e) {
                        // Only defers to the default handling; the list and totals from the
                        // previous month stay on screen.
                        super.onFail(e);
                    }

                    @Override
                    public void onSucceed(HttpData<SignInGetPointRecordApi.Response> data) {
                        // With null data nothing is updated, so whatever was shown before remains.
                        if (data.getData() != null) {
                            adapter.setList(data.getData().getIntegralRecordVos());
                            mBinding.tvPointGet.setText(StringUtils.getString(R.string.mine_ac_point_record_get,
                                    data.getData().getGainIntegral()));
                            mBinding.tvPointUsed.setText(StringUtils.getString(R.string.mine_ac_point_record_used,
                                    data.getData().getUseIntegral()));
                        }
                    }
                });
    }


    public final void initDatePicker() {
        // The text size is converted from 16 sp to pixels. Cancel and confirm labels come from
        // shared string resources.
        datePickerOptions = PickerOptions.builder(this)
                .setCancelColor(ColorUtils.getColor(R.color.color_666666_cccccc))
                .setConfirmColor(ColorUtils.getColor(R.color.color_333333))
                .setTitleBgColor(ColorUtils.getColor(R.color.color_ffffff))
                .setBgColor(ColorUtils.getColor(R.color.color_ffffff))
                .setCenterTextColor(ColorUtils.getColor(R.color.color_333333))
                .setTextSize(AutoSizeUtils.sp2px(this, 16))
                .setCancelText(StringUtils.getString(R.string.cancel))
                .setConfirmText(StringUtils.getString(R.string.sure))
                .setVisibleItemCount(6)
                .setItemHeight(100)
                .setOffset(0)
                .build();

        // Defaults to the current month and loads it right away, so the page is filled before any
        // date is picked.
        timeMillis = System.currentTimeMillis();
        month = DateHelper.getMonth(timeMillis);
        year = DateHelper.getYear(timeMillis);
        updateDateLabel();
    }

    public final void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based
        calendar.set(year, month - 1, 1);
        // The picker opens on the first day of the month now shown, and the chosen date goes to
        // onDateSelected.
        DatePickerHelper.show(this, calendar.getTime(), datePickerOptions, this::onDateSelected);
    }

}
