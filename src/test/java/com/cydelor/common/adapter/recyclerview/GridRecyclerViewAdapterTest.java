/*
 * Builds a `GridRecyclerViewAdapter` over a two-column `GridLayoutManager`, lays it out in a real
 * activity, then reads back the child views to check placement, binding, clicks and item updates.
 * The adapter's own span lookup drives the grid, so each `Work`'s span decides whether it fills a
 * row. A header is added with `setHeaderView`, and the assertions show how adapter positions
 * relate to item indexes. The first header sits at adapter position 0, so item index i appears at
 * position i + 1.
 */
package com.cydelor.common.adapter.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cydelor.common.adapter.ISpanSizeResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridRecyclerViewAdapterTest {

    /**
     * Grid item whose span comes straight from its constructor. Equality compares names only, so a
     * fresh instance with the same name finds the item already in the list.
     */
    static class Work implements ISpanSizeResolver {
        final String name;
        final int span;

        Work(String name, int span) {
            this.name = name;
            this.span = span;
        }

        @Override
        public int getSpanSize() {
            return span;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Work && ((Work) o).name.equals(name);
        }
    }

    /**
     * View holder over a plain `TextView`. `bindView` must run before `bindData`, because
     * `bindData` writes through the `text` field that `bindView` fills.
     */
    static class Holder extends BaseViewHolder<Work> {
        TextView text;

        Holder(Context context) {
            super(new TextView(context));
        }

        @Override
        public void bindView(int position) {
            text = (TextView) itemView;
        }

        @Override
        public void bindData(int position, Work data, int viewType) {
            // Null data is what the header row receives, so it reads "header". Items show their
            // name.
            text.setText(data == null ? "header" : data.name);
        }
    }

    @Test
    public void headerGridSpansBindsAndUpdatesTheItemsBelowItAndReportsClicksByItemIndex() {
        // As the contest's works page sets it up: a header, two columns, a full-width title row.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        // The anonymous subclass supplies the one holder type for every view type.
        final GridRecyclerViewAdapter<Work> adapter = new GridRecyclerViewAdapter<Work>(activity,
                Arrays.asList(new Work("title", 2), new Work("a", 1), new Work("b", 1)), list) {
            @Override
            public BaseViewHolder createViewHolderByViewType(Context context, int viewType) {
                return new Holder(context);
            }
        };
        adapter.setHeaderView(new Holder(activity));
        GridLayoutManager grid = new GridLayoutManager(activity, 2);
        // Without the adapter's lookup, the grid would give every row a single span and the title
        // could not fill its row.
        grid.setSpanSizeLookup(adapter.getDefautSpanSizeLookup());
        list.setLayoutManager(grid);
        final List<Integer> clicks = new ArrayList<>();
        adapter.setOnItemClickListener((view, position) -> clicks.add(position));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs the pending main-thread work so that layout has happened before children are read.
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("header", "title", "a", "b"), Arrays.asList(text(list, 0), text(list, 1), text(list, 2), text(list, 3)));
        assertEquals(list.getChildAt(2).getTop(), list.getChildAt(3).getTop());   // a and b share a row
        // Two columns split the width in half, so "b" in the right column starts at width / 2.
        assertEquals(list.getWidth() / 2, list.getChildAt(3).getLeft());
        // "title" has span 2 of 2, so it takes the whole width.
        assertEquals(list.getWidth(), list.getChildAt(1).getWidth());

        list.getChildAt(0).performClick();   // the header is not an item
        list.getChildAt(3).performClick();
        // "b" is at adapter position 3 but item index 2. The header click adds nothing, so only 2
        // is recorded.
        assertEquals(Arrays.asList(2), clicks);

        Work a = new Work("a", 1);
        // Matched by name, so the new "a" replaces the old one in place and leaves the order
        // unchanged.
        adapter.updateItem(a);
        assertSame(a, adapter.items.get(1));
        assertEquals("b", adapter.items.get(2).name);
        // "title" is item index 0, and the header shifts it to adapter position 1.
        assertEquals(1, adapter.findItemPositionInAdapter(new Work("title", 2)));   // not the header
    }

    /**
     * With no items, the header and footer are the only children. `updateItem` finds no equal item
     * and reports false.
     */
    @Test
    public void anEmptyGridGivesItsHeaderAndFooterWholeRowsAndHasNothingToUpdate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        GridRecyclerViewAdapter<Work> adapter = new GridRecyclerViewAdapter<Work>(activity, new ArrayList<Work>(), list) {
            @Override
            public BaseViewHolder createViewHolderByViewType(Context context, int viewType) {
                return new Holder(context);
            }
        };
        adapter.setHeaderView(new Holder(activity));
        adapter.setFooterView(new Holder(activity));
        GridLayoutManager grid = new GridLayoutManager(activity, 2);
        grid.setSpanSizeLookup(adapter.getDefautSpanSizeLookup());
        list.setLayoutManager(grid);
        list.setAdapter(adapter);
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();

        // Header and footer each span both columns.
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth());
        assertEquals(list.getWidth(), list.getChildAt(1).getWidth());
        assertFalse(adapter.updateItem(new Work("a", 1)));
    }

    private static String text(RecyclerView list, int index) {
        return ((TextView) list.getChildAt(index)).getText().toString();
    }
}
