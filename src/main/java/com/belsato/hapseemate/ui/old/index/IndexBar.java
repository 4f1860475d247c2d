/*
 * Maps a vertical strip of equal letter cells to list positions. The setters store the hint view,
 * the layout manager and the row list, and setmSourceDatas reorders that list and, when asked,
 * rebuilds the letter list from it. onDraw splits the height evenly among the letters, and
 * onTouchEvent turns a touch height back into the same cell. setNeedRealIndex has to be called
 * before setmSourceDatas, because the letter list is only rebuilt inside setmSourceDatas.
 */
package com.belsato.hapseemate.ui.old.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The letter column beside an indexed list. setmSourceDatas sorts the rows by their index letter
 * ("#" last); touching a letter shows it in the hint view and scrolls the list to its first row.
 */
public class IndexBar extends View {
    /**
     * Default letters, copied into indexes by the constructor and kept unless setmSourceDatas
     * rebuilds them.
     */
    private static final String[] ALL = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final List<String> indexes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean needRealIndex;
    private TextView pressedShowTextView;
    private LinearLayoutManager layoutManager;
    /**
     * Held so that an index found here can be passed to the layout manager as a position, which
     * only lines up if this is the list the adapter shows.
     */
    private List<? extends BaseIndexPinyinBean> sourceDatas;

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        Collections.addAll(indexes, ALL);
    }

    public IndexBar setmPressedShowTextView(TextView textView) {
        pressedShowTextView = textView;
        return this;
    }

    /** Only the letters that rows have are listed. */
    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> datas) {
        sourceDatas = datas;
        // Collections.sort reorders the caller's list in place, and nothing here notifies an
        // adapter of the new order.
        Collections.sort(datas, new Comparator<BaseIndexPinyinBean>() {
            @Override
            public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
                String ta = a.getBaseIndexTag();
                String tb = b.getBaseIndexTag();
                if (ta.equals(tb)) {
                    return 0;
                }
                // Equal tags tie, "#" goes after everything, and other tags use String order; "B"
                // against "#" gives -1, so "B" comes first.
                return "#".equals(ta) ? 1 : "#".equals(tb) ? -1 : ta.compareTo(tb);
            }
        });
        // The rows are already sorted, so first-seen order gives the letters in list order with
        // "#" last, and contains() drops repeats.
        if (needRealIndex) {
            indexes.clear();
            for (BaseIndexPinyinBean bean : datas) {
                if (!indexes.contains(bean.getBaseIndexTag())) {
                    indexes.add(bean.getBaseIndexTag());
                }
            }
        }
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indexes.isEmpty()) {
            return;
        }
        float cell = (float) getHeight() / indexes.size();
        for (int i = 0; i < indexes.size(); i++) {
            // The baseline is the cell middle plus a third of the text size, which lowers the
            // glyph so it sits near the centre; with 20 px cells, letter 0 is drawn at 10 +
            // size/3.
            canvas.drawText(indexes.get(i), getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexes.isEmpty()) {
            return false;
        }
        // Lifting or cancelling only hides the hint; down and move both fall through to pick a
        // letter.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (pressedShowTextView != null) {
                pressedShowTextView.setVisibility(View.GONE);
            }
            return true;
        }
        // Reverses onDraw's split: with 27 letters on a 540 px bar, y 275 gives 13.75, which is
        // cut to 13, the cell of "N".
        int index = (int) (event.getY() / getHeight() * indexes.size());
        // Clamped because a drag can leave the view: y -30 gives -1.5, cut to -1, then raised to
        // index 0.
        String tag = indexes.get(Math.max(0, Math.min(indexes.size() - 1, index)));
        if (pressedShowTextView != null) {
            pressedShowTextView.setVisibility(View.VISIBLE);
            pressedShowTextView.setText(tag);
        }
        if (layoutManager != null && sourceDatas != null) {
            // The list is sorted by tag, so the first match is the top of that letter's group;
            // with no match the list stays where it is.
            for (int i = 0; i < sourceDatas.size(); i++) {
                if (tag.equals(sourceDatas.get(i).getBaseIndexTag())) {
                    layoutManager.scrollToPositionWithOffset(i, 0);
                    break;
                }
            }
        }
        return true;
    }
}
