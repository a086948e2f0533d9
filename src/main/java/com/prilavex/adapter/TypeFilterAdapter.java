/*
 * Sport-project filter rows: each SprortProject shows its project name, and FilterAdapter colours
 * the row at the chosen position.
 */
package com.prilavex.adapter;

import android.content.Context;

import com.prilavex.vo.SprortProject;

import java.util.ArrayList;

/**
 * 按运动项目筛选的列表，选中的项目用主色显示
 */
public class TypeFilterAdapter extends FilterAdapter<SprortProject> {

	public TypeFilterAdapter(ArrayList<SprortProject> list, Context context) {
		super(list, context);
	}

	@Override
	String getName(SprortProject item) {
		return item.getProjectName();
	}
}
