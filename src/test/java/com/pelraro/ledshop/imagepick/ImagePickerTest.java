/*
 * Robolectric tests of ImageSelectActivity, the picker that shows a grid of preset images, then
 * the PNGs saved in the app's external "imgs" folder, then an add cell, and returns the chosen
 * path as the "image_path" result extra. setUp re-initialises Glide with a global listener that
 * records, per ImageView, the model each finished load showed; shown() reads that map only after
 * the view's Glide request has completed. png() writes fixture images with ImageIO, and grid()
 * waits until the grid holds an exact number of cells. The tests cover tapping a saved image,
 * adding one through the system picker and the crop screen, deleting in edit mode, and running
 * without storage permission.
 */
package com.pelraro.ledshop.imagepick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.pelraro.ledshop.Host;
import com.pelraro.ledshop.R;
import com.pelraro.ledshop.activity.ImageSelectActivity;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.protocol.Constants;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

/** The image picker that the custom page opens. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /**
     * Opaque ARGB values; with TYPE_INT_ARGB images, getRGB returns the alpha byte too, so pixels
     * read back compare equal to these constants.
     */
    public static final int RED = 0xFFFF0000;
    public static final int GREEN = 0xFF00FF00;
    public static final int BLUE = 0xFF0000FF;

    /** What the image loader last put into each image view: the path it was asked to load. */
    private static final Map<View, Object> shownPaths = new HashMap<>();

    /**
     * Starts the image loader as the app's first load would, with a listener that notes what each
     * load shows where (Robolectric's legacy graphics draw no pixels through its transformations).
     */
    public static void watchImageLoads() {
        // shownPaths is static and keyed by View, so entries from an earlier test's views are
        // dropped before the next launch.
        shownPaths.clear();
        // Replaces the Glide singleton; it must run before any activity loads an image, or those
        // loads bypass the listener.
        Glide.init(Host.app(), new GlideBuilder().addGlobalRequestListener(new RequestListener<Object>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide and the target as usual.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target<Object> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // The model is whatever the picker passed to Glide, such as a preset entry or a
                // file path; the cast assumes every load in these tests goes into an ImageView
                // target.
                shownPaths.put(((ImageViewTarget<?>) target).getView(), model);
                // False lets the target still receive and show the resource.
                return false;
            }
        }));
    }

    @Before
    public void setUp() {
        watchImageLoads();
        // Clears any current custom image and other status a previous test stored, so each launch
        // starts from the same state.
        StatusCache.getInstance().clearStatus(Host.app());
        // Granted by default so the picker lists the imgs folder; the permission test denies them
        // again before launching.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        Host.finish();
    }

    /** Writes a w x h PNG whose pixel (x, y) is colour(x, y), as a gallery or the app would hold it. */
    public static File png(File file, int w, int h, IntBinaryOperator colour) throws Exception {
        // TYPE_INT_ARGB keeps every colour exact, so assertions can read back the same int that
        // colour produced.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, colour.applyAsInt(x, y));
            }
        }
        ImageIO.write(image, "png", file);
        return file;
    }

    public static File imgs() {
        // The folder the picker lists saved images from and where a cropped image is written, so
        // files placed here show up after the presets.
        return Host.app().getExternalFilesDir("imgs");
    }

    /** The picker launched as the app launches it; waits until the grid holds cells cells. */
    public static RecyclerView grid(Activity picker, int cells) {
        RecyclerView grid = picker.findViewById(R.id.id_img_rv);
        // Polls for up to 5000 ms; the count must match exactly, for example 19 presets plus the
        // add cell give 20, and two saved images give 22.
        assertTrue(Host.waitFor(() -> grid.getChildCount() == cells, 5000));
        return grid;
    }

    /** The path of the image that a grid cell shows, once the image loader has put it there. */
    public static Object shown(RecyclerView grid, int position) {
        ImageView image = grid.getChildAt(position).findViewById(R.id.id_btn_image_item);
        // Waits until Glide's tag on the view is a completed Request, which means onResourceReady
        // has run; reading the map earlier could return null.
        assertTrue(Host.waitFor(() -> image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) instanceof Request
                && ((Request) image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).isComplete(), 5000));
        return shownPaths.get(image);
    }

    @Test
    public void gridShowsPresetsAndSavedImagesAndATapReturnsThePath() throws Exception {
        // Written before launch, so the picker's first listing of the folder includes it.
        File saved = png(new File(imgs(), "saved.png"), 40, 40, (x, y) -> GREEN);
        ImageSelectActivity picker = Host.launch(ImageSelectActivity.class, null).get();

        // 19 presets, the saved image, the add cell
        RecyclerView grid = grid(picker, 21);
        // Cell 0 shows the first preset, and index 19 is the first cell after the 19 presets.
        assertEquals(Constants.PRESET_IMAGES[0], shown(grid, 0));
        assertEquals(saved.getAbsolutePath(), shown(grid, 19));
        // Tapping a saved cell finishes the picker with that file's absolute path as the result.
        grid.getChildAt(19).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(saved.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("image_path"));
    }

    @Test
    public void addCropsThePickedImageSquareAndShowsIt() throws Exception {
        ImageSelectActivity picker = Host.launch(ImageSelectActivity.class, null).get();
        // No saved images yet: 19 presets plus the add cell make 20, so the add cell sits at index
        // 19.
        RecyclerView grid = grid(picker, 20);
        grid.getChildAt(19).performClick();
        // Lets the action sheet dialog that the add cell opens be shown before it is read.
        Host.idle();
        ListView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.id_action_sheet_menu_items);
        assertEquals(picker.getString(R.string.str_img_select), sheet.getAdapter().getItem(0));
        shadowOf(sheet).performItemClick(0);

        // The system picker: the host answers with an 80x40 image, green at both ends, its centred
        // square red in the left quarter and blue in the rest.
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The gallery request must use request code 2 for the result below to be routed back.
        assertEquals(2, pick.requestCode);
        File gallery = png(new File(Host.app().getCacheDir(), "gallery.png"), 80, 40,
                (x, y) -> x < 20 || x >= 60 ? GREEN : x < 30 ? RED : BLUE);
        // Delivers the file URI as the system picker's answer, which makes the fragment start the
        // crop screen.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));

        // The crop screen, started by the fragment, answers as Android would deliver it.
        Intent cropRequest = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Launches the crop activity with the exact intent the fragment started, so it runs with
        // the app's crop options.
        ActivityController<CropImageActivity> crop = Host.launch(CropImageActivity.class, cropRequest);
        // The crop screen finishes by itself right after launch, without any user action.
        assertTrue(crop.get().isFinishing());
        // Forwards the crop screen's own result code and intent, as Android would hand them back
        // to the picker.
        shadowOf(picker).receiveResult(cropRequest, shadowOf(crop.get()).getResultCode(), shadowOf(crop.get()).getResultIntent());

        File[] files = imgs().listFiles();
        // Exactly one file is saved, so nothing else, such as a temporary copy, is left in imgs.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        BufferedImage cropped = ImageIO.read(files[0]);
        // The 40x40 square is scaled by 7.5 to 300x300, so red covers columns 0 to 74 and blue 75
        // to 299.
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        // the centred square, without the green ends
        assertEquals(RED, cropped.getRGB(5, 150));
        assertEquals(BLUE, cropped.getRGB(294, 150));
        // The saved crop adds one cell, 21 in all, at index 19.
        grid = grid(picker, 21);
        assertEquals(files[0].getAbsolutePath(), shown(grid, 19));
    }

    @Test
    public void editSelectsAndDeletesAndBackReturnsTheDefaultWhenTheCurrentImageIsGone() throws Exception {
        File a = png(new File(imgs(), "a.png"), 20, 20, (x, y) -> RED);
        File b = png(new File(imgs(), "b.png"), 20, 20, (x, y) -> BLUE);
        // Marks a as the current custom image, so deleting it changes what Back returns.
        StatusCache.getInstance().putStatus(Host.app(), "STATUS_CUR_CUSTOM_IMG", a.getAbsolutePath());
        ImageSelectActivity picker = Host.launch(ImageSelectActivity.class, null).get();
        // 19 presets, the two saved images and the add cell.
        RecyclerView grid = grid(picker, 22);
        TextView edit = picker.findViewById(R.id.id_img_edit_btn);
        TextView selectAll = picker.findViewById(R.id.id_img_select_all_btn);
        TextView delete = picker.findViewById(R.id.id_img_delete_btn);

        edit.performClick();
        Host.idle();
        assertEquals(picker.getString(R.string.str_edit_done), edit.getText().toString());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.id_img_bottom).getVisibility());
        // Select all marks only the saved images, hence the count of 2, and flips its own label to
        // deselect.
        selectAll.performClick();
        Host.idle();
        assertEquals(picker.getString(R.string.str_deselect_all), selectAll.getText().toString());
        assertEquals(picker.getString(R.string.str_delete) + "(2)", delete.getText().toString());
        // A second press deselects everything and the count drops to 0.
        selectAll.performClick();
        Host.idle();
        assertEquals(picker.getString(R.string.str_delete) + "(0)", delete.getText().toString());
        // Selects both again so that delete acts on both and first asks for confirmation.
        selectAll.performClick();
        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(picker.getString(R.string.str_tip_confirm_delete_img), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(a.exists() || b.exists());
        // With both files gone the grid is back to 20 cells.
        grid(picker, 20);

        // Back leaves edit mode first, then returns the default preset for the deleted current image.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(picker.isFinishing());
        assertEquals(picker.getString(R.string.str_edit), edit.getText().toString());
        // This second Back finishes the picker; since the current image a no longer exists, it
        // returns the default preset.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(picker.isFinishing());
        assertEquals(Constants.DEFAULT_PRESET_IMAGE, shadowOf(picker).getResultIntent().getStringExtra("image_path"));
    }

    @Test
    public void withoutStoragePermissionOnlyThePresetsShow() throws Exception {
        // The saved image exists, so its absence from the grid below comes from the permission
        // check alone.
        png(new File(imgs(), "a.png"), 20, 20, (x, y) -> RED);
        shadowOf(Host.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageSelectActivity picker = Host.launch(ImageSelectActivity.class, null).get();
        // Launching without permission makes the picker request it with request code 1.
        assertEquals(1, shadowOf(picker).getLastRequestedPermission().requestCode);
        // The answer is delivered by calling onRequestPermissionsResult directly, with both
        // permissions denied.
        picker.onRequestPermissionsResult(1, shadowOf(picker).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // 20 cells: the presets and the add cell, without the saved image.
        grid(picker, 20);
    }
}
