/*
 * Discovery tab fragment that lists one tappable text row per page held in discoveries and opens
 * the page in WebViewActivity. setDiscoveries replaces the list and redraws it. If it runs before
 * the view exists, show returns early and initView draws the stored list later.
 */
package com.pelsavia.im.fragment;

import android.widget.TextView;

import com.pelsavia.base.fragment.BaseFragment;
import com.pelsavia.base.quickweb.DiscoveryEntity;
import com.pelsavia.base.quickweb.QuickWebEntity;
import com.pelsavia.base.view.web.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import chat.cekrpqgi.yvaol830c9.R;
import cn.pelsavia.im.databinding.FragmentDiscoveryBinding;

/** The discovery tab: one row per page; a tap opens it. */
public class DiscoveryFragment extends BaseFragment<FragmentDiscoveryBinding> {
    public final List<DiscoveryEntity> discoveries = new ArrayList<>();

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discovery;
    }

    @Override
    public void initView() {
        show();
    }

    public void setDiscoveries(List<DiscoveryEntity> list) {
        discoveries.clear();
        discoveries.addAll(list);
        show();
    }

    private void show() {
        if (binding == null) {
            return;
        }
        // Clears the old rows so each redraw matches the list exactly.
        binding.llDiscoveries.removeAllViews();
        for (DiscoveryEntity discovery : discoveries) {
            TextView row = new TextView(requireContext());
            row.setPadding(24, 24, 24, 24);
            row.setText(discovery.getDiscoverName());
            setOnClick(row, v -> {
                // Each tap builds a page from the entry, with its uuid prefixed by discovery_
                // (uuid 42 opens as discovery_42), plus its name, icon and url.
                QuickWebEntity page = new QuickWebEntity();
                page.setQaUuid("discovery_" + discovery.getDiscoverUuid());
                page.setQaName(discovery.getDiscoverName());
                page.setQaAppPic(discovery.getDiscoverIcon());
                page.setQaAppUrl(discovery.getDiscoverUrl());
                WebViewActivity.start(requireActivity(), page);
            });
            binding.llDiscoveries.addView(row);
        }
    }
}
