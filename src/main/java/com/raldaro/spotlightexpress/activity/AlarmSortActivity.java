/*
 * Base activity that gives subclasses a drop-down popup, anchored to orderBtnView, for choosing a
 * sort order and a category. Choices reach subclasses through the empty onSortKeyChanged,
 * onSortOrderChanged and onCategoryChanged hooks. With the mobile summary page toggle on, the
 * popup opens on a two-item menu and switches its list between menu, order and category modes,
 * going back to the menu on dismiss. With it off, it only lists the six order items. The current
 * sortKey, sortLabel and selectedCategory are passed to the adapter as highlights.
 */
package com.raldaro.spotlightexpress.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.adapter.HighlightSimpleAdapter;
import com.raldaro.spotlightexpress.model.FeatureToggleCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmSortActivity extends BaseActivity implements OnItemClickListener {

    /**
     * createAdapter reads icons[i] for every label, so this array must be at least as long as the
     * longest label array, which is six.
     */
    private int[] itemIcons = new int[]{
            R.drawable.qst_checkbox_checked,
            R.drawable.qst_checkbox_checked,
            R.drawable.qst_checkbox_checked,
            R.drawable.qst_checkbox_checked,
            R.drawable.qst_checkbox_checked,
            R.drawable.qst_checkbox_checked
    };

    private int[] orderLabels = new int[] {
            R.string.byName,
            R.string.byServer,
            R.string.bySeverity,
            R.string.byOccurrences,
            R.string.byAge,
            R.string.byCategory
    };

    private int[] categoryLabels = new int[] {
            R.string.availability,
            R.string.haDr,
            R.string.storage,
            R.string.infrastructure,
            R.string.operational,
            R.string.performance
    };

    private int[] menuLabels = new int[] {
            R.string.sortBy,
            R.string.filterByCategory
    };

    /**
     * These are the three states of the popup list; mode decides how onItemClick reads a tapped
     * position.
     */
    private static int MODE_MENU=1,MODE_ORDER=2,MODE_CATEGORY=3;
    private int mode=MODE_MENU;

    protected View anchorView;
    private ListView listView;
    private HighlightSimpleAdapter sortAdapter;
    private PopupWindow popupWindow;
    private View popupView;

    /**
     * sortKey holds the name or server choice and sortLabel holds one of the other four order
     * choices; both are kept and highlighted together.
     */
    private String sortLabel;
    private String sortKey;

    private String selectedCategory = "";

    private FeatureToggleCache featureToggles = FeatureToggleCache.getInstance();

    protected void onSortKeyChanged(int pos) {
    }

    protected void onSortOrderChanged(int pos) {
    }

    protected void onCategoryChanged(String category) {
    }

    /**
     * Maps a position to a fixed category string rather than the localised label; for example,
     * position 1 becomes "HA/DR". The hook is called even if the category did not change.
     */
    private void selectCategory(int position) {
        switch(categoryLabels[position]) {
            case R.string.availability:
                selectedCategory = "Availability";
                break;
            case R.string.haDr:
                selectedCategory = "HA/DR";
                break;
            case R.string.storage:
                selectedCategory = "Storage";
                break;
            case R.string.infrastructure:
                selectedCategory = "Infrastructure";
                break;
            case R.string.operational:
                selectedCategory = "Operational";
                break;
            case R.string.performance:
                selectedCategory = "Performance";
                break;
        }

        onCategoryChanged(selectedCategory);
    }

    /**
     * The first two positions set sortKey and call onSortKeyChanged with 0 or 1; the last four set
     * sortLabel and call onSortOrderChanged with 0 to 3. For example, position 3 (byOccurrences)
     * calls onSortOrderChanged(1). Both fields store localised text from getString.
     */
    private void selectOrder(int position) {
        switch(orderLabels[position]) {
            case R.string.byName:
                sortKey = getString(R.string.byName);
                onSortKeyChanged(0);
                break;
            case R.string.byServer:
                sortKey = getString(R.string.byServer);
                onSortKeyChanged(1);
                break;
            case R.string.bySeverity:
                sortLabel = getString(R.string.bySeverity);
                onSortOrderChanged(0);
                break;
            case R.string.byOccurrences:
                sortLabel = getString(R.string.byOccurrences);
                onSortOrderChanged(1);
                break;
            case R.string.byAge:
                sortLabel = getString(R.string.byAge);
                onSortOrderChanged(2);
                break;
            case R.string.byCategory:
                sortLabel = getString(R.string.byCategory);
                onSortOrderChanged(3);
                break;
        }
    }

    protected void bindViews() {
        anchorView = findViewById(R.id.orderBtnView);
        anchorView.setOnClickListener(this);

        popupView = View.inflate(this, R.layout.qst_alarm_sort_popup_window, null);
        // The popup width is half the screen height, and its height wraps the content.
        popupWindow = new PopupWindow(popupView, getScreenHeight() / 2, LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // Being focusable and touchable outside with a background set lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // With the toggle on, each dismissal returns the list to the top menu, so the next
                // opening starts from the menu.
                if (featureToggles.isMobileSummaryPageEnabled()) {
                    mode = MODE_MENU;
                    listView.setAdapter(createAdapter(menuLabels, itemIcons));
                }
            }
        });

        listView = (ListView) popupView.findViewById(R.id.gridview);

        // With the toggle off there is no menu, and the list starts and stays in order mode.
        if (featureToggles.isMobileSummaryPageEnabled()) {
            listView.setAdapter(createAdapter(menuLabels, itemIcons));
        } else {
            mode = MODE_ORDER;
            sortAdapter = (HighlightSimpleAdapter) createAdapter(orderLabels, itemIcons);
            listView.setAdapter(sortAdapter);
        }

        listView.setOnItemClickListener(this);

        if (featureToggles.isMobileSummaryPageEnabled()) {
            if (anchorView != null) {
                anchorView.setBackgroundResource(R.drawable.top_row_bkgnd);
            }
        }
    }

    /**
     * Builds one map per label, pairing the icon at the same index with the label's resolved text,
     * and binds the text to item_text.
     */
    private SimpleAdapter createAdapter(int[] labels, int[] icons) {
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < labels.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", icons[i]);
            map.put("itemText", getString(labels[i]));
            data.add(map);
        }

        return new HighlightSimpleAdapter(this, data, R.layout.qst_grid_item, new String[] {
                "itemImage", "itemText" }, new int[] { 0, R.id.item_text });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.orderBtnView:
                // A click only builds a popup when none exists, without showing it; normally
                // bindViews has already built one, and the else branch shows it.
                if (this.popupWindow == null) {
                    this.popupWindow = new PopupWindow(popupView, getScreenHeight() / 2, LayoutParams.WRAP_CONTENT);
                } else {
                    // Highlights are refreshed before showing only in order-only mode; in menu
                    // mode they are set when a menu entry is picked.
                    if (!featureToggles.isMobileSummaryPageEnabled()) {
                        if(sortAdapter!=null)
                            sortAdapter.setHighlights(sortKey, sortLabel);
                    }

                    popupWindow.showAsDropDown(anchorView);
                }
                break;
        }
    }

    /**
     * An order or category pick is applied and then dismisses the popup.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mode==MODE_ORDER) {
            selectOrder(position);
        }

        if (mode == MODE_CATEGORY) {
            selectCategory(position);
        }

        if (mode == MODE_ORDER || mode == MODE_CATEGORY) {
            if (this.popupWindow != null) {
                this.popupWindow.dismiss();
            }
        }

        // The isShowing check keeps a tap that just dismissed the popup from also being read as a
        // menu pick, since dismissal may already have reset mode to the menu.
        if(mode==MODE_MENU && this.popupWindow.isShowing()){
            switch(menuLabels[position]) {
                case R.string.sortBy:
                    mode=MODE_ORDER;
                    sortAdapter = (HighlightSimpleAdapter) createAdapter(orderLabels, itemIcons);
                    // The order list is built new each time and highlights the current key and
                    // label.
                    sortAdapter.setHighlights(sortKey, sortLabel);
                    listView.setAdapter(sortAdapter);
                    break;
                case R.string.filterByCategory:
                    mode = MODE_CATEGORY;
                    sortAdapter = (HighlightSimpleAdapter) createAdapter(categoryLabels, itemIcons);
                    // The category list highlights the current category through the adapter's
                    // third highlight.
                    sortAdapter.setThirdHighlight(selectedCategory);
                    listView.setAdapter(sortAdapter);
                    break;
            }
        }
    }

    /**
     * Lets callers seed the current choice so the highlights match it. No hooks are called.
     */
    public void setSort(String key, String label) {
        sortKey = key;
        sortLabel = label;
    }

    public void setCategory(String category) {
        selectedCategory = category;
    }

    /**
     * With the toggle on, the list is reset to the menu, but only once bindViews has created it.
     * With it off, the order adapter is rebuilt without highlights; they are set again when the
     * button is clicked.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (FeatureToggleCache.getInstance().isMobileSummaryPageEnabled()) {
            if (listView == null) {
                return;
            }

            mode=MODE_MENU;
            listView.setAdapter(createAdapter(menuLabels, itemIcons));
        } else {
            mode = MODE_ORDER;
            sortAdapter = (HighlightSimpleAdapter)createAdapter(orderLabels, itemIcons);
            listView.setAdapter(sortAdapter);
        }
    }
}
