/*
 * Shows a vertical list of five titles taken from string resources. Tapping a row starts the
 * activity at the same index of screens. onCreate sets the layout and title, then runs initViews,
 * initData and initLayout in that order, because initData uses the RecyclerView that initViews
 * finds.
 */
package com.xy.android.earlychildhood.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.activity.menu.AboutActivity;
import com.xy.android.earlychildhood.activity.menu.ContractActivity;
import com.xy.android.earlychildhood.activity.menu.SuggestActivity;
import com.xy.android.earlychildhood.activity.phase1.HomePhase1Activity;
import com.xy.android.earlychildhood.activity.phase2.HomePhase2Activity;
import com.xy.android.earlychildhood.adapter.TextListAdapter;
import com.xy.android.earlychildhood.base.BaseActivity;
import com.xy.android.earlychildhood.widget.DividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.util.ActivityUtil;

/**
 * Home hub: a list of phase one, phase two, suggestion, contract and about. A tap opens that
 * screen.
 */
public class HomeActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private TextListAdapter adapter;

    // Row i shows titleIds[i] and opens screens[i].
    private int[] titleIds = {
            R.string.title_phase1, R.string.title_phase2, R.string.title_suggest,
            R.string.title_contract, R.string.title_about
    };
    /**
     * Must keep the same length and order as titleIds. A title with no matching class here is
     * still shown but does nothing when tapped, because of the bounds check in onItemClick.
     */
    private Class<?>[] screens = {
            HomePhase1Activity.class, HomePhase2Activity.class, SuggestActivity.class,
            ContractActivity.class, AboutActivity.class
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setTitle(R.string.title_home);

        // Order matters: initData calls methods on recyclerView, which stays null until initViews
        // has run.
        initViews();
        initData();
        initLayout();
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recycler_home);
    }

    @Override
    protected void initData() {
        // One single-entry map per title, under the key "name", in titleIds order, so a list
        // position equals an array index.
        List<Map<String, String>> items = new ArrayList<>();
        for (int titleId : titleIds) {
            Map<String, String> item = new HashMap<>();
            item.put("name", getString(titleId));
            items.add(item);
        }
        adapter = new TextListAdapter(context);
        adapter.setItems(items);
        // Set before the list binds its rows, so every row gets the handler.
        adapter.setItemClickListener(new TextListAdapter.OnTextItemListener() {
            @Override
            public void onItemLongClick(View v, int position) {
            }

            @Override
            public void onItemClick(View v, int position) {
                // Ignores positions outside screens, such as a negative one. For example, position
                // 2 opens SuggestActivity, while a position of 5 or more opens nothing.
                if (position >= 0 && position < screens.length)
                    ActivityUtil.toActivity(context, screens[position]);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Nothing to do here, because the click handling is already set up in initData.
     */
    @Override
    protected void initLayout() {
    }

    @Override
    public void onClick(View v) {
    }
}
