/*
 * Draws a group header: the title, an optional data-source type label, the total in parentheses
 * and up to seven colored count badges packed from the left. bindGroupHeader hides every badge,
 * sets the title through setGroupTitle, appends the total, then calls showCountBadge once per
 * nonzero count in a fixed order, passing along the next free slot index. Subclasses call
 * bindGroupHeader with a view holder and its counts.
 */
package com.raldaro.spotlightexpress.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.model.GroupViewHolder;
import com.raldaro.spotlightexpress.fragment.model.SeverityRingData;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.util.ProductNames;
import com.raldaro.spotlightexpress.util.ThemeResources;

public abstract class GroupHeaderRenderer extends com.raldaro.listview.menu.GroupMenuAdapter {

    /**
     * The total is appended to whatever setGroupTitle just wrote, so the title must be set first:
     * title "Prod" with a total of 12 reads "Prod(12)". Badge order is high, medium, low, info,
     * unclassified, unknown, disabled; zero counts take no slot.
     */
    @SuppressLint("All")
    protected void bindGroupHeader(GroupViewHolder holder, SeverityRingData alarmGroupFilterDTO) {
        holder.tvCountOfOne.setVisibility(View.GONE);
        holder.tvCountOfTwo.setVisibility(View.GONE);
        holder.tvCountOfThree.setVisibility(View.GONE);
        holder.tvCountOfFour.setVisibility(View.GONE);
        holder.tvCountOfFive.setVisibility(View.GONE);
        holder.tvCountOfSix.setVisibility(View.GONE);
        holder.tvCountOfSeven.setVisibility(View.GONE);

        // Get filter to count data
        int infoCount = alarmGroupFilterDTO.countOfInfo;
        int lowCount = alarmGroupFilterDTO.countOfLow;
        int mediumCount = alarmGroupFilterDTO.countOfMed;
        int highCount = alarmGroupFilterDTO.countOfHigh;
        int unclassifiedCount = alarmGroupFilterDTO.countOfNor;
        int unknownCount = alarmGroupFilterDTO.countOfUnKnown;
        int disabledCount = alarmGroupFilterDTO.countOfDisAble;

        setGroupTitle(holder, alarmGroupFilterDTO.groupName);
        holder.tvHeader.setText(holder.tvHeader.getText().toString() + "(" + String.valueOf(alarmGroupFilterDTO.getTotal()) + ")");
        int countColorIndex = 0;

        // Show group count badge
        if (highCount > 0) {
            countColorIndex = showCountBadge(holder, countColorIndex, highCount, ThemeResources.getAlertColor());
        }
        if (mediumCount > 0) {
            countColorIndex = showCountBadge(holder, countColorIndex, mediumCount, ThemeResources.getHighlightColor());
        }
        if (lowCount > 0) {
            countColorIndex = showCountBadge(holder, countColorIndex, lowCount, ThemeResources.getWarningColor());
        }
        if (infoCount > 0) {
            countColorIndex = showCountBadge(holder, countColorIndex, infoCount, ThemeResources.getAccentColor());
        }
        if (unclassifiedCount > 0) {
            countColorIndex = showCountBadge(holder, countColorIndex, unclassifiedCount, ThemeResources.getSuccessColor());
        }
        if (unknownCount > 0) {
            countColorIndex = showCountBadge(holder, countColorIndex, unknownCount, Color.rgb(0x80, 0x80, 0x80));
        }
        if (disabledCount > 0) {
            // A color of 0 tells showCountBadge to use the drawable background with white text
            // instead of a solid color.
            countColorIndex = showCountBadge(holder, countColorIndex, disabledCount, 0);
        }
        // If no count is shown, keep an invisible placeholder badge
        if (countColorIndex == 0) {
            holder.tvCountOfOne.setVisibility(View.VISIBLE);
            holder.tvCountOfOne.setBackgroundColor(ThemeResources.getSuccessColor());
            holder.tvCountOfOne.setText("");
            holder.tvCountOfOne.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the slot at the given index and returns the index plus one; indexes of 6 or more all
     * land in the seventh badge. The count itself is not checked, so callers skip zero counts.
     * Example: with only unknown and disabled counts, unknown goes to slot 0 in gray and disabled
     * to slot 1 with the drawable.
     */
    protected int showCountBadge(GroupViewHolder holder, int countColorIndex, int count, int rgbColor) {
        TextView currentCountView;
        if (0 == countColorIndex) {
            holder.tvCountOfOne.setVisibility(View.VISIBLE);
            holder.tvCountOfOne.setText(String.valueOf(count));
            currentCountView = holder.tvCountOfOne;
        } else if (1 == countColorIndex) {
            holder.tvCountOfTwo.setVisibility(View.VISIBLE);
            holder.tvCountOfTwo.setText(String.valueOf(count));
            currentCountView = holder.tvCountOfTwo;
        } else if (2 == countColorIndex) {
            holder.tvCountOfThree.setVisibility(View.VISIBLE);
            holder.tvCountOfThree.setText(String.valueOf(count));
            currentCountView = holder.tvCountOfThree;
        } else if (3 == countColorIndex) {
            holder.tvCountOfFour.setVisibility(View.VISIBLE);
            holder.tvCountOfFour.setText(String.valueOf(count));
            currentCountView = holder.tvCountOfFour;
        } else if (4 == countColorIndex) {
            holder.tvCountOfFive.setVisibility(View.VISIBLE);
            holder.tvCountOfFive.setText(String.valueOf(count));
            currentCountView = holder.tvCountOfFive;
        } else if (5 == countColorIndex) {
            holder.tvCountOfSix.setVisibility(View.VISIBLE);
            holder.tvCountOfSix.setText(String.valueOf(count));
            currentCountView = holder.tvCountOfSix;
        } else {
            holder.tvCountOfSeven.setVisibility(View.VISIBLE);
            holder.tvCountOfSeven.setText(String.valueOf(count));
            currentCountView = holder.tvCountOfSeven;
        }

        // Zero, which is also the fully transparent color value, selects the drawable background
        // and white text; any other color gets a solid background and black text.
        if (0 == rgbColor) {
            currentCountView.setBackgroundResource(R.drawable.unknown_circle_text);
            currentCountView.setTextColor(Color.rgb(255, 255, 255));
        } else {
            currentCountView.setBackgroundColor(rgbColor);
            currentCountView.setTextColor(Color.rgb(0x00, 0x00, 0x00));
        }
        countColorIndex += 1;
        return countColorIndex;
    }

    /**
     * A title containing "@#" is split: the text after the first "@#" picks the type label and
     * ProductNames.getBaseName supplies the shown name. A suffix matching "CLOUD" in any case,
     * e.g. "cloud", gives the cloud label; any other suffix gives the enterprise label. The label
     * shows only when multiple data-source types are allowed, but its text is set either way.
     */
    @SuppressLint("All")
    protected void setGroupTitle(GroupViewHolder holder, String title) {
        if (title.contains("@#")) {
            String name = ProductNames.getBaseName(title);
            if (DataEngineModel.getInstance().isMultiDsTypeAllowed()) {
                holder.dsTypeTv.setVisibility(View.VISIBLE);
            } else {
                holder.dsTypeTv.setVisibility(View.GONE);
            }
            String type = title.substring(title.indexOf("@#") + 2);
            if (type.equalsIgnoreCase("CLOUD")) {
                holder.dsTypeTv.setText("Spotlight Cloud");
            } else {
                holder.dsTypeTv.setText("Spotlight Enterprise");
            }
            title = name;
        } else {
            holder.dsTypeTv.setVisibility(View.GONE);
        }
        holder.tvHeader.setText(title);
    }
}
