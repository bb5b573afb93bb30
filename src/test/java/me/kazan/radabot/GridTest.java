/*
 * Drives MainActivity's tabs and button grids with synthetic touch events and checks which codes
 * reach the TestRobot. A grid item sends its press code on down and its release code on up or
 * cancel. Sliding onto another item releases the first and presses the second. The dashboard grid
 * also has an edit mode, where a tap opens a dialog that changes, removes or adds items in the
 * shared Config instead of sending codes. The static helpers at the end are also used by
 * ConnectionTest and LaunchApp.
 */
package me.kazan.radabot;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import me.kazan.radabot.fragment.ExtConfigFragment;
import me.kazan.radabot.fragment.HomeConfigFragment;
import me.kazan.radabot.fragment.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

    @Test
    public void tabsSwitchFragmentsAndReselectKeepsOne() throws Exception {
        MainActivity main = new TestRobot().startMain();
        // Dashboard shows ExtConfigFragment, notifications shows SettingsFragment, and home shows
        // HomeConfigFragment.
        assertTrue(tab(main, R.id.navigation_dashboard) instanceof ExtConfigFragment);
        Fragment settings = tab(main, R.id.navigation_notifications);
        assertTrue(settings instanceof SettingsFragment);
        // Selecting the current tab again keeps the same fragment instance rather than replacing
        // it.
        assertSame(settings, tab(main, R.id.navigation_notifications));
        assertTrue(tab(main, R.id.navigation_home) instanceof HomeConfigFragment);
    }

    @Test
    public void homePressSendsStartReleaseStopAndSlideSwitches() throws Exception {
        TestRobot robot = new TestRobot();
        MainActivity main = robot.startMain();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        // The home grid has three columns.
        assertEquals(3, ((android.support.v7.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // A touch outside every item sends nothing, which is shown by the next received line being
        // item 1's press.
        touch(grid, MotionEvent.ACTION_DOWN, -5, -5);
        touch(grid, MotionEvent.ACTION_UP, -5, -5);
        // Item 1 presses with #DW20H;#DW21H;, and item 3 presses with #DW20H;#DW22H;.
        touch(grid, MotionEvent.ACTION_DOWN, centerX(grid, 1), centerY(grid, 1));
        assertEquals("#DW20H;#DW21H;", robot.next());
        // Sliding from item 1 to item 3 sends item 1's release and item 3's press. Their arrival
        // order is not fixed, so they are compared as a set.
        touch(grid, MotionEvent.ACTION_MOVE, centerX(grid, 3), centerY(grid, 3));
        assertEquals(new HashSet<>(Arrays.asList("#DW20L;#DW21L;", "#DW20H;#DW22H;")),
                new HashSet<>(Arrays.asList(robot.next(), robot.next())));
        touch(grid, MotionEvent.ACTION_UP, centerX(grid, 3), centerY(grid, 3));
        assertEquals("#DW20L;#DW22L;", robot.next());
        touch(grid, MotionEvent.ACTION_DOWN, centerX(grid, 1), centerY(grid, 1));
        assertEquals("#DW20H;#DW21H;", robot.next());
        // A cancel releases the held item just as an up does.
        touch(grid, MotionEvent.ACTION_CANCEL, centerX(grid, 1), centerY(grid, 1));
        assertEquals("#DW20L;#DW21L;", robot.next());
        // The release sent earlier must also show in the log as a [TX] line.
        TestRobot.waitForLog(main, "[TX] #DW20L;#DW22L;");
    }

    @Test
    public void customGridSendsCodesAndEditModeChangesAddsRemoves() throws Exception {
        TestRobot robot = new TestRobot();
        MainActivity main = robot.startMain();
        tab(main, R.id.navigation_dashboard);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Outside edit mode the dashboard grid behaves like the home grid, and its item 1 carries
        // the same codes.
        tap(grid, 1);
        assertEquals("#DW20H;#DW21H;", robot.next());
        assertEquals("#DW20L;#DW21L;", robot.next());
        touch(grid, MotionEvent.ACTION_DOWN, centerX(grid, 3), centerY(grid, 3));
        assertEquals("#DW20H;#DW22H;", robot.next());
        touch(grid, MotionEvent.ACTION_CANCEL, centerX(grid, 3), centerY(grid, 3));
        assertEquals("#DW20L;#DW22L;", robot.next());

        // With edit mode on, a tap opens a dialog filled with the item's name and press code
        // instead of sending anything.
        main.findViewById(R.id.item_edit_switch).performClick();
        tap(grid, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tiến", field(dialog, R.id.input_name).getText().toString());
        assertEquals("#DW20H;#DW21H;", field(dialog, R.id.input_press).getText().toString());
        field(dialog, R.id.input_name).setText("Tới");
        field(dialog, R.id.input_press).setText("#A;");
        // The negative button saves the edits: grid position 1 and ext config index 1 both change,
        // so positions map to config indexes one to one.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tới", name(grid, 1));
        assertEquals("#A;", Config.getDefaultConfig().getExtConfigs()[1].getItemStartCode());

        // The neutral button removes the tapped item, so "Tới" moves to position 0.
        tap(grid, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // This dialog is opened on "Tới", yet its positive button appends a new item at the end,
        // leaving "Tới" unchanged.
        tap(grid, 0);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        field(dialog, R.id.input_name).setText("Mới");
        field(dialog, R.id.input_press).setText("#N;");
        field(dialog, R.id.input_release).setText("#n;");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Config.ItemsConfig[] stored = Config.getDefaultConfig().getExtConfigs();
        // 12 items: the starting count of 12, with one removed and one appended.
        assertEquals(12, stored.length);
        assertEquals("Tới", stored[0].getItemName());
        assertEquals("Mới", stored[11].getItemName());
        assertEquals("#n;", stored[11].getItemStopCode());
        assertEquals(12, grid.getAdapter().getItemCount());
        assertEquals("Tới", name(grid, 0));
    }

    @Test
    public void editModeWithNoItemsOpensDialogToAdd() throws Exception {
        TestRobot robot = new TestRobot();
        robot.pointAppHere().setHomeConfigs(new Config.ItemsConfig[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, R.id.navigation_dashboard);
        // Turning edit mode on here opens the dialog at once, and its positive button stores the
        // typed name as the first ext config.
        main.findViewById(R.id.item_edit_switch).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        field(dialog, R.id.input_name).setText("Một");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Một", Config.getDefaultConfig().getExtConfigs()[0].getItemName());
        // The setup check comes last, so the connection made at start is verified after the dialog
        // work.
        robot.expectSetup();
    }

    /**
     * Clicks the bottom navigation item and runs the main looper so the fragment transaction
     * commits. It then returns whatever fragment fills R.id.content.
     */
    static Fragment tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static EditText field(AlertDialog dialog, int id) {
        return (EditText) dialog.findViewById(id);
    }

    static String name(RecyclerView grid, int position) {
        // Idling first lets a pending rebind after an edit show the new text.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_name)).getText().toString();
    }

    /**
     * The position must be laid out, or the view holder lookup returns null. The result is the
     * midpoint in grid coordinates; for example, left 0 and right 120 give 60.
     */
    static float centerX(RecyclerView grid, int position) {
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        return (item.getLeft() + item.getRight()) / 2f;
    }

    static float centerY(RecyclerView grid, int position) {
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        return (item.getTop() + item.getBottom()) / 2f;
    }

    /** A press and a release on one item, each after the robot had time to get the codes. */
    static void tap(RecyclerView grid, int position) {
        // Runs pending work first so the grid is laid out with current data before its item
        // centres are read.
        shadowOf(Looper.getMainLooper()).idle();
        touch(grid, MotionEvent.ACTION_DOWN, centerX(grid, position), centerY(grid, position));
        touch(grid, MotionEvent.ACTION_UP, centerX(grid, position), centerY(grid, position));
    }

    static void touch(RecyclerView grid, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no modifier keys. The grid's own dispatch
        // decides which item is hit.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }
}
