/*
 * Builds a ListViewEx whose item callback reuses or creates a TextView holding the item's string,
 * and which records clicked indices. On a ListView with one header row it checks adapter counts,
 * the text shown after the data is changed in place and update is called, and that click positions
 * arrive without the header. On a LinearLayout it checks for one child view per item across add,
 * del and clear.
 */
package com.df.global;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** ListViewEx fills a real ListView (or a LinearLayout) from its data through showRule. */
@RunWith(RobolectricTestRunner.class)
public class ListViewExTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ArrayList<Integer> clicked = new ArrayList<>();

    ListViewEx<String> newList(android.view.ViewGroup group) {
        final ListViewEx<String> lve = new ListViewEx<String>(app, group, new ListViewEx.IListViewItem<String>() {
            @Override
            public View run(ListViewEx<String> lvEx, View vi, int index) {
                // vi is null when there is no view to reuse, so a new TextView is made.
                if (vi == null) vi = new TextView(app);
                ((TextView) vi).setText(lvEx.get(index));
                return vi;
            }
        });
        lve.onItemClick = new ListViewEx.IListItem() {
            @Override
            public void run(int index, View v) {
                clicked.add(index);
            }
        };
        return lve;
    }

    /**
     * Measuring and laying out at 480x800 makes the ListView create its child rows before one is
     * read. Child 0 is the header.
     */
    static String rowText(ListView lv, int i) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        return ((TextView) lv.getChildAt(i)).getText().toString();
    }

    @Test
    public void listViewShowsAddsUpdatesAndClears() {
        ListView lv = new ListView(app);
        lv.addHeaderView(new TextView(app));
        ListViewEx<String> lve = newList(lv);
        lve.add(new ArrayList<>(Arrays.asList("a", "b")));
        lve.add(new ArrayList<>(Arrays.asList("c")));
        // The two adds append, giving three items plus the header.
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("b", rowText(lv, 2));

        lve.getData().set(1, "B");
        lve.update();
        assertEquals("B", rowText(lv, 2));

        // Position 3 counts the header, so the click handler gets 2, the data index of "c".
        lv.performItemClick(lv.getChildAt(3), 3, 3);
        assertEquals(Arrays.asList(2), clicked);

        lve.clear();
        assertEquals(0, lve.size());
        // Only the header row is left after clear.
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void linearLayoutGetsOneChildPerItem() {
        LinearLayout ll = new LinearLayout(app);
        ListViewEx<String> lve = newList(ll);
        lve.add(new ArrayList<>(Arrays.asList("a", "b", "c")));
        assertEquals(3, ll.getChildCount());
        lve.del(0);
        assertEquals(2, ll.getChildCount());
        assertEquals("b", ((TextView) ll.getChildAt(0)).getText().toString());
        // After deleting "a", child 1 shows "c", whose data index is 1.
        ll.getChildAt(1).performClick();
        assertEquals(Arrays.asList(1), clicked);
        lve.clear();
        assertEquals(0, ll.getChildCount());
    }
}
