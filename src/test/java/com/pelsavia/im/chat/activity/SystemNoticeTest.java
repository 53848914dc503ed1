package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SessionFixture;

@RunWith(RobolectricTestRunner.class)
public class SystemNoticeTest extends SessionFixture {
    @Test
    public void theDetailShowsTheTextAndOnlyAnImageWhenThereIsOne() {
        SystemNoticeDetailActivity detail = open("Upgrade", "Tonight at ten.", "");
        assertEquals("Upgrade", detail.mTvCenterTitle.getText().toString());
        assertEquals("Tonight at ten.", detail.mBinding.contentTv.getText().toString());
        assertEquals(View.GONE, detail.mBinding.detailIv.getVisibility());

        assertEquals(View.VISIBLE, open("Upgrade", "x", "/file/1,/file/2").mBinding.detailIv.getVisibility());
    }

    private static SystemNoticeDetailActivity open(String title, String content, String images) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemNoticeDetailActivity.class)
                .putExtra("title", title).putExtra("content", content).putExtra("images", images);
        return Robolectric.buildActivity(SystemNoticeDetailActivity.class, intent).setup().get();
    }
}
