package com.raldaro.spotlightexpress.model;

import android.widget.SectionIndexer;

import java.util.Arrays;

// Holds the section headers and the start position of each section
public class ListSectionIndexer implements SectionIndexer {
    private SectionHeader[] mSections; // Section headers
    private int[] mPositions; // Start position of each section
    private int mTotalCount;

    /**
     * Both arrays must be non-null and the same length.
     */
    public ListSectionIndexer(SectionHeader[] sections, int[] sectionsCount) {
        initSections(sections, sectionsCount);
    }

    @Override
    public SectionHeader[] getSections() {
        return mSections;
    }

    /**
     * Null headers in the caller's array are replaced with empty-title headers, and existing
     * titles are trimmed in place. Example: counts 3, 2, 4 give start positions 0, 3, 5 and a
     * total of 9.
     */
    public void initSections(SectionHeader[] sections, int[] sectionsCount) {
        if (sections == null || sectionsCount == null) {
            throw new NullPointerException();
        }

        if (sections.length != sectionsCount.length) {
            throw new IllegalArgumentException("The sections and counts arrays must have the same length");
        }

        // The caller's array is kept, not copied, so later changes to it show here.
        mSections = sections;
        mPositions = new int[sectionsCount.length];
        int position = 0;

        for (int i = 0; i < sectionsCount.length; i++) {
            if (sections[i] == null) {
                sections[i] = new SectionHeader("");
            } else {
                sections[i].setTitle(sections[i].getTitle().trim());
            }

            mPositions[i] = position;
            position += sectionsCount[i];
        }

        mTotalCount = position;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= mSections.length) {
            return -1;
        }

        return mPositions[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // With the example total of 9, position 9 or beyond returns -1.
        if (position < 0 || position >= mTotalCount) {
            return -1;
        }

        int index = Arrays.binarySearch(mPositions, position);

        /*
         * Consider this example: section positions are 0, 3, 5; the supplied
         * position is 4. The section corresponding to position 4 starts at
         * position 3, so the expected return value is 1. Binary search will not
         * find 4 in the array and thus will return -insertPosition-1, i.e. -3.
         * To get from that number to the expected value of 1 we need to negate
         * and subtract 2.
         */
        return index >= 0 ? index : -index - 2;
    }
}
