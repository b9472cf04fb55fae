/*
 * Shows a vertical list of resolution choices, marks the selected one in a separate colour and
 * reports taps to an ISelectorListener. The map overload of fill sorts entries by their integer
 * key and turns the selected key into a list position. The list overload then builds one TextView
 * per option. onClick uses those positions, stored as view tags, to index mSelectors and recolour
 * the rows.
 */
package com.dravidor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravidor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择清晰度
 */
public class ResolutionSelector extends LinearLayout implements View.OnClickListener {

    private final static int COLOR_NORMAL = 0xFFFFFFFF;
    /**
     * Static and reassigned from a colour resource in init, so every instance shares the value
     * last loaded.
     */
    private static int COLOR_SELECTED = COLOR_NORMAL;
    private LinearLayout mResolutionGroup;
    private List<ResolutionOption> mSelectors;
    private LinearLayout mRoot;
    private ISelectorListener selectorListener;
    private Context mContext;
    private int margin = 0;
    /**
     * Position of the highlighted row; onClick uses it to reset that row's colour.
     */
    private int mCurrent = 0;

    public ResolutionSelector(Context context) {
        this(context, null);
    }

    public ResolutionSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResolutionSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        mRoot = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_resolution, this);
        mResolutionGroup = (LinearLayout) mRoot.findViewById(R.id.resolution_group);
        margin = getResources().getDimensionPixelOffset(R.dimen.resolution_margin);
        COLOR_SELECTED = getResources().getColor(R.color.video_quanlity_selected_color);

    }

    public void fill(Map<Integer, String> resolutions, int selected, ISelectorListener selectorListener) {
        if (resolutions == null || selectorListener == null) {
            return;
        }
        // Each entry becomes an option, with the string as its label and the key as its type.
        Iterator<Map.Entry<Integer, String>> iterator = resolutions.entrySet().iterator();
        List<ResolutionOption> options = new ArrayList<ResolutionOption>();
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> entry = iterator.next();
            options.add(new ResolutionOption(entry.getValue(), entry.getKey()));
        }
        // Sorts by type in ascending order; e.g. {2: HD, 1: SD} with selected 2 becomes [SD, HD]
        // with position 1.
        Collections.sort(options, new Comparator<ResolutionOption>() {
            @Override
            public int compare(ResolutionOption lhs, ResolutionOption rhs) {
                if (lhs.type < rhs.type) {
                    return -1;
                } else if (lhs.type > rhs.type) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // Stays -1 when no option has the selected type, and then the list overload returns
        // without changing anything.
        int index = -1;
        int c = 0;
        for (ResolutionOption option : options) {
            if (selected == option.type) {
                index = c;
            }
            c++;
        }
        fill(options, index, selectorListener);
    }


    public void fill(List<ResolutionOption> selectors, int selected, ISelectorListener selectorListener) {
        // Returns without rebuilding when the list is null or selected is not a valid position.
        if (selectors == null || selected < 0 || selected >= selectors.size()) {
            return;
        }
        // Hides the view while rebuilding; callers must make it visible again.
        setVisibility(GONE);
        this.selectorListener = selectorListener;
        mSelectors = selectors;
        mResolutionGroup.removeAllViews();
        int count = 0;
        for (ResolutionOption option : selectors) {
            TextView item = (TextView) LayoutInflater.from(mContext).inflate(R.layout.resolution_item, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.setMargins(0, margin, 0, 0);
            mResolutionGroup.addView(item, params);
            item.setText(option.des);
            // The tag stores the row position, which onClick uses to index both mSelectors and the
            // child views, so the children must stay in list order.
            item.setTag(R.id.resolution_id, count);
            item.setOnClickListener(this);
            if (count == selected) {
                item.setTextColor(COLOR_SELECTED);
                mCurrent = count;
            } else {
                item.setTextColor(COLOR_NORMAL);
            }
            count++;
        }
        // A tap on the area around the rows asks the listener to dismiss.
        this.mRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ResolutionSelector.this.selectorListener != null) {
                    ResolutionSelector.this.selectorListener.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Recolours the old row before the new one, so tapping the current row leaves it selected;
        // the listener receives the option's type as its second argument.
        int index = (Integer) v.getTag(R.id.resolution_id);
        ResolutionOption option = mSelectors.get(index);
        ((TextView) mResolutionGroup.getChildAt(mCurrent)).setTextColor(COLOR_NORMAL);
        ((TextView) mResolutionGroup.getChildAt(index)).setTextColor(COLOR_SELECTED);
        mCurrent = index;
        if (selectorListener != null) {
            selectorListener.onSelect(option.des, option.type);
        }
    }

    public interface ISelectorListener {
        void onSelect(String des, int position);

        void dismiss();
    }

    /**
     * A label and the integer type it stands for.
     */
    public static class ResolutionOption {
        public String des;
        public int type;

        public ResolutionOption(String des, int type) {
            this.des = des;
            this.type = type;
        }
    }
}
