/*
 * Shows the message tab as a fragment. onCreateView inflates the layout and calls initData, which
 * binds the RefreshListView to a MessagePagerAdapter. The adapter's list holds nine newly
 * constructed MessageMessageBean objects, and nothing here loads data into them.
 */
package com.valnefen.dashixiong.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnefen.dashixiong.activity.R;
import com.valnefen.dashixiong.adapter.MessagePagerAdapter;
import com.valnefen.dashixiong.model.MessageMessageBean;
import com.valnefen.dashixiong.view.RefreshListView;

import java.util.ArrayList;

/**
 * 消息界面
 * 
 *
 */
public class MessagePager extends Fragment {
	
	private RefreshListView listView;
	private Context mActivity;
	private MessageMessageBean bean;
	private ArrayList<MessageMessageBean> mList;
	private MessagePagerAdapter adapter;
	View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		view = View.inflate(mActivity, R.layout.message_pager, null);
		// initData looks up the list inside view, so it must run after the inflate above has
		// assigned view; calling it earlier would hit a null view.
		initData();
		return view;
	}
	public void initData(){
		this.listView = (RefreshListView) view.findViewById(R.id.lv_message);
		mList = new ArrayList<MessageMessageBean>();
		// Each of the nine passes creates one bean, so bean ends up holding only the last one.
		for(int i= 0; i < 9; i++){
			bean = new MessageMessageBean();
			mList.add(bean);
		}
		adapter = new MessagePagerAdapter(mList,mActivity);
		this.listView.setAdapter(adapter);
	}
}
