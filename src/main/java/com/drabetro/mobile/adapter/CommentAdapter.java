/*
 * Pages through one topic's comments on top of PagingAdapter. loadPage fetches page n of
 * "app:comment" for topicId and saves the paging info; getView fills a comment row. Rows are cast
 * to CommentItem, so the list must hold only comments.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.api.DataApi;
import com.drabetro.mobile.entity.CommentItem;
import com.drabetro.mobile.db.CacheDao;
import com.drabetro.mobile.entity.NewsItem;
import com.drabetro.mobile.exception.ApiException;

import java.util.List;

/**
 * 评论列表：一个话题（新闻）的评论，每行显示评论内容、时间和顶的次数。
 */
public class CommentAdapter extends PagingAdapter {

	private final int topicId;

	/**
	 * context: the screen the rows are shown on (the same activity).
	 */
	public CommentAdapter(Activity activity, Context context, List<NewsItem> list, int topicId) {
		super(activity, list);
		// Fixed for the adapter's lifetime; every page is requested for this topic.
		this.topicId = topicId;
	}

	/**
	 * 取话题的一页评论，分页信息存在(-6, topicId, "app:comment")下
	 */
	@Override
	protected List<NewsItem> loadPage(int page) throws ApiException {
		DataApi.ListPage result = DrabeTro.getApi().getList("app:comment", topicId, page);
		// Stored under -6 with the topic id as text, so topic 42 is saved under "42" and
		// "app:comment".
		CacheDao.savePageInfo(activity, -6, topicId + "", "app:comment", result.pageInfo);
		return result.items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_list_item, parent, false);
		}
		// Throws ClassCastException if a non-comment item reaches the list. With a support count
		// of 3, the support text reads 顶(3).
		CommentItem item = (CommentItem) list.get(position);
		((TextView) convertView.findViewById(R.id.comment_content)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.comment_time)).setText(item.getPublished());
		((TextView) convertView.findViewById(R.id.comment_support)).setText("顶(" + item.getSupport() + ")");
		return convertView;
	}
}
