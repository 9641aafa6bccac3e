/*
 * Wraps a PopupWindow that holds a white ListView of text items. It remembers which comment it was
 * opened for, so the item click listener can read it back with getComment. Callers set the items,
 * the listener and the comment, then show the menu anchored to a list row. The window is focusable
 * and is dismissed by touches outside it.
 */
package com.drabetro.mobile.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drabetro.mobile.entity.CommentItem;

/**
 * 评论条目的弹出菜单：弹出窗口里的一个列表，记着所点的评论。
 */
public class PopupMenu {
    private final Activity activity;
    private final ListView listView;
    private final PopupWindow popupWindow;
    /**
     * Set for each opening by setComment. It stays until replaced, so if setComment is skipped,
     * the previous comment is returned.
     */
    private CommentItem comment;

    public PopupMenu(Activity activity, int width) {
        this.activity = activity;
        listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        // The last argument makes the window focusable, so it receives key events and Back can
        // close it.
        popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景时点击窗口外部才会关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    /** 菜单项 */
    public void setItems(String[] items) {
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setComment(CommentItem comment) {
        this.comment = comment;
    }

    public CommentItem getComment() {
        return comment;
    }

    /** 在条目上方居中显示；position为0（列表顶端的条目）时显示在条目下方 */
    public void show(View anchor, int position) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Centres the menu horizontally on the anchor. Example: a 600 px row at x 0 with a 400 px
        // menu gives x 100. The default y places the menu just below the row.
        int x = location[0] + (anchor.getWidth() - popupWindow.getWidth()) / 2;
        int y = location[1] + anchor.getHeight();
        if (position != 0) {
            // The list is measured at the window's width, capped at the space above the row. It is
            // then placed so that its bottom meets the row's top.
            listView.measure(View.MeasureSpec.makeMeasureSpec(popupWindow.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(location[1], View.MeasureSpec.AT_MOST));
            y = location[1] - listView.getMeasuredHeight();
        }
        // With NO_GRAVITY, x and y are offsets from the window's top-left corner, the same frame
        // that getLocationInWindow uses.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
