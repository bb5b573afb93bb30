/*
 * Tests CustomButtonAdapter by itself in a plain activity, starting from one item. Position 0 is a
 * header holding the three add fields, the add button and the edit switch; the items follow it.
 * Adding needs a title, the fields are cleared after each add attempt, and the switch toggles its
 * label.
 */
package me.kazan.radabot;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.kazan.radabot.adapter.CustomButtonAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomButtonAdapterTest {

    @Test
    public void headerAddsTitledItemsOnlyAndSwitchSetsLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // One item plus the header gives two positions at the start, so position 0 is the header.
        list.setAdapter(new CustomButtonAdapter(new Config.ItemsConfig[]{new Config.ItemsConfig("Tiến", "#A;", "#a;")}));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        View header = list.findViewHolderForAdapterPosition(0).itemView;

        add(header, "Nhảy", "#J;", "#j;");
        // Three positions: the header, the original item and the new one, which lands last at
        // position 2.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Nhảy", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_name)).getText().toString());
        // The press field is emptied after a successful add.
        assertEquals("", ((EditText) header.findViewById(R.id.item_add_press)).getText().toString());

        // An empty title is refused, so the count stays at 3.
        add(header, "", "#X;", "#x;");
        assertEquals(3, list.getAdapter().getItemCount());
        // The fields are cleared even when the add is refused.
        assertEquals("", ((EditText) header.findViewById(R.id.item_add_press)).getText().toString());

        // The label starts at Disable; each click flips it, first to Enable and then back to
        // Disable.
        header.findViewById(R.id.item_edit_switch).performClick();
        assertEquals("Click to edit: Enable", ((TextView) header.findViewById(R.id.item_edit_enable)).getText().toString());
        header.findViewById(R.id.item_edit_switch).performClick();
        assertEquals("Click to edit: Disable", ((TextView) header.findViewById(R.id.item_edit_enable)).getText().toString());
    }

    /**
     * Fills the three header fields and clicks add. It then runs pending main-looper work so the
     * list has rebound before the caller checks it.
     */
    static void add(View header, String title, String press, String release) {
        ((EditText) header.findViewById(R.id.item_add_title)).setText(title);
        ((EditText) header.findViewById(R.id.item_add_press)).setText(press);
        ((EditText) header.findViewById(R.id.item_add_release)).setText(release);
        header.findViewById(R.id.item_add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
