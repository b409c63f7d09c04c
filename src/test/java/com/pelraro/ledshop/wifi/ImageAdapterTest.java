/*
 * Drives ImageSelectActivity's grid using PNGs written into the picker's image folder, with
 * storage permissions granted and StatusCache cleared. Long-press, taps and select-all mark cells,
 * the delete button's label counts the marks, and a confirmed delete removes the marked files and
 * shrinks the grid. cell finds a file's cell by comparing paths, and box returns that cell's
 * checkbox. The tests check that marks follow paths across a refresh, and that back returns no
 * result while the image in use still exists.
 */
package com.pelraro.ledshop.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelraro.ledshop.Host;
import com.pelraro.ledshop.R;
import com.pelraro.ledshop.activity.ImageSelectActivity;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.imagepick.ImagePickerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The picker's selection, kept by path: long-press, taps in edit mode, delete. */
@RunWith(RobolectricTestRunner.class)
public class ImageAdapterTest {

    @Before
    public void setUp() {
        // Runs before each test so that image loads are watched before any picker launches.
        ImagePickerTest.watchImageLoads();
    }

    @After
    public void tearDown() {
        Host.finish();
    }

    @Test
    public void selectionFollowsThePathsTheUserMarks() throws Exception {
        StatusCache.getInstance().clearStatus(Host.app());
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File red = ImagePickerTest.png(new File(ImagePickerTest.imgs(), "r.png"), 20, 20, (x, y) -> ImagePickerTest.RED);
        File green = ImagePickerTest.png(new File(ImagePickerTest.imgs(), "g.png"), 20, 20, (x, y) -> ImagePickerTest.GREEN);
        File blue = ImagePickerTest.png(new File(ImagePickerTest.imgs(), "b.png"), 20, 20, (x, y) -> ImagePickerTest.BLUE);
        // Blue is stored as the current custom image and is never marked, so it still exists when
        // back is pressed.
        StatusCache.getInstance().putStatus(Host.app(), "STATUS_CUR_CUSTOM_IMG", blue.getAbsolutePath());
        ImageSelectActivity picker = Host.launch(ImageSelectActivity.class, null).get();
        // The expected child count is 20 plus the number of test images: 23 for three, and 22 once
        // one is deleted.
        RecyclerView grid = ImagePickerTest.grid(picker, 23);
        TextView delete = picker.findViewById(R.id.id_img_delete_btn);

        // a long press selects that image only; presets carry no box
        cell(grid, green).performLongClick();
        Host.idle();
        assertEquals(picker.getString(R.string.str_delete) + "(1)", delete.getText().toString());
        assertTrue(box(cell(grid, green)).isChecked());
        assertFalse(box(cell(grid, red)).isChecked());
        // Child 0 comes before the test images, and its checkbox is GONE.
        assertEquals(View.GONE, box(grid.getChildAt(0)).getVisibility());

        // taps toggle
        cell(grid, red).performClick();
        assertEquals(picker.getString(R.string.str_delete) + "(2)", delete.getText().toString());
        cell(grid, red).performClick();
        assertEquals(picker.getString(R.string.str_delete) + "(1)", delete.getText().toString());

        delete.performClick();
        // Confirms through the alert's positive button; Host.idle lets the deletion and the grid
        // refresh finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(green.exists());
        assertTrue(red.exists() && blue.exists());
        // Waits for one cell fewer after green is deleted.
        ImagePickerTest.grid(picker, 22);

        // the image in use is still there: back returns nothing
        picker.findViewById(R.id.id_img_back_lo).performClick();
        // The picker finishes with no result intent.
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void anImageUncheckedAfterSelectAllStaysUncheckedAndIsKept() throws Exception {
        StatusCache.getInstance().clearStatus(Host.app());
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File red = ImagePickerTest.png(new File(ImagePickerTest.imgs(), "r.png"), 20, 20, (x, y) -> ImagePickerTest.RED);
        File green = ImagePickerTest.png(new File(ImagePickerTest.imgs(), "g.png"), 20, 20, (x, y) -> ImagePickerTest.GREEN);
        ImageSelectActivity picker = Host.launch(ImageSelectActivity.class, null).get();
        RecyclerView grid = ImagePickerTest.grid(picker, 22);
        TextView delete = picker.findViewById(R.id.id_img_delete_btn);

        // Edit mode is entered first, then select-all marks both images; tapping green unmarks it,
        // which leaves the count at 1.
        picker.findViewById(R.id.id_img_edit_btn).performClick();
        picker.findViewById(R.id.id_img_select_all_btn).performClick();
        Host.idle();
        cell(grid, green).performClick();
        assertEquals(picker.getString(R.string.str_delete) + "(1)", delete.getText().toString());

        // deleting the red one refreshes the grid: green stays unchecked, and a second delete keeps it
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        ImagePickerTest.grid(picker, 21);
        // After the refresh, green stays unchecked and the count reads (0), since red is gone.
        assertFalse(box(cell(grid, green)).isChecked());
        assertEquals(picker.getString(R.string.str_delete) + "(0)", delete.getText().toString());
        delete.performClick();
        // A second delete with nothing marked must leave green on disk.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(red.exists());
        assertTrue(green.exists());
    }

    private static View cell(RecyclerView grid, File image) {
        // Only children 19 to count − 2 are searched; with 23 children that is 19, 20 and 21, one
        // for each test image.
        for (int i = 19; i < grid.getChildCount() - 1; i++) {
            if (image.getAbsolutePath().equals(ImagePickerTest.shown(grid, i))) {
                return grid.getChildAt(i);
            }
        }
        // The message names the file that no searched cell shows.
        throw new AssertionError("no cell shows " + image);
    }

    private static CheckBox box(View cell) {
        return cell.findViewById(R.id.id_img_item_cb);
    }
}
