/*
 * Drives each screen through Robolectric as a user would: clicks, hand-built MotionEvents, and
 * activity results fed back through the shadow activities. The screens pass data through static
 * fields, so reset clears three of them before each test, and helpers such as editor() fill them
 * before an edit screen is built. Native graphics mode makes bitmaps, colour filters and pixel
 * reads real, so rendered and saved pixels can be checked. The main looper is idled after setup
 * and after clicks that post work, so layouts and posted actions have run before anything is
 * asserted.
 */
package jalmevik.gardenphotoframe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jalmevik.gardenphotoframe.Adapter.StickerImageView;
import jalmevik.gardenphotoframe.Model.Glob;
import jalmevik.gardenphotoframe.Text.TextActivity;

/**
 * Each job of the app, started as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {

    @Before
    public void reset() {
        // Statics outlive a test. Without this, the start test could not expect photo to stay null
        // after a cancelled pick, and the share test's file-path branch would see an old testUri.
        MainActivity.photo = null;
        FrameActivity.bitmap = null;
        Glob.testUri = null;
    }

    /** A gallery's answer; the host's MediaStore reads any picture as a new 100 x 100 bitmap. */
    private static final Intent PICKED = new Intent().setData(Uri.parse("content://media/external/images/media/1"));

    /**
     * Reads the next plain start before the next start-for-result, then returns the request with
     * its Intent.
     */
    private static ShadowActivity.IntentForResult clickForResult(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Returns the class name of the activity the click started. If the click started nothing, this
     * throws a NullPointerException and the test fails.
     */
    private static String clickStarts(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void touch(View v, int action, float x, float y) {
        // One pointer at (x, y) in the view's own coordinates, with zero times and no meta state.
        // The event is recycled once it has been dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View v, float x, float y) {
        // DOWN and UP at the same point cover zero distance, below any touch slop, so this counts
        // as a tap for both stickers and the strip.
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    private static void twoFingers(View v, int action, float x0, float y0, float x1, float y1) {
        // Pointer 0 keeps the default id 0 and pointer 1 gets id 1, so the two fingers stay apart
        // across events.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        // action may carry a pointer index in its upper bits, as the second finger's POINTER_DOWN
        // does.
        MotionEvent e = MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The edit screen as a frame pick opens it, laid out. */
    private ActivityController<EditActivity> editor() throws Exception {
        // Sets the two statics that the grid test shows EditActivity displays, so the edit screen
        // can be built directly without a pick or a grid click.
        MainActivity.photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        FrameActivity.bitmap = BitmapFactory.decodeStream(
                Robolectric.setupActivity(Activity.class).getAssets().open("frammes/frame1.png"));
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class).setup();
        // Runs work posted during setup, so views are laid out before any test measures or taps
        // them.
        shadowOf(getMainLooper()).idle();
        return editor;
    }

    private EditActivity edit() throws Exception {
        return editor().get();
    }

    /** Shows the sticker strip and taps its item at position. */
    private static StickerImageView addSticker(EditActivity edit, int position) {
        // The idle that follows lets the strip lay out its items, so getChildAt(position) returns
        // a placed view.
        edit.findViewById(R.id.imgsticker).performClick();
        shadowOf(getMainLooper()).idle();
        ViewGroup strip = edit.findViewById(R.id.hlvSticker);
        View item = strip.getChildAt(position);
        // Taps the item's centre in the strip's coordinates. HorizontalListView chooses the child
        // whose left-to-right span holds x.
        tap(strip, (item.getLeft() + item.getRight()) / 2f, item.getHeight() / 2f);
        shadowOf(getMainLooper()).idle();
        ViewGroup frm = edit.findViewById(R.id.frm);
        // A new sticker is the last child of frm.
        return (StickerImageView) frm.getChildAt(frm.getChildCount() - 1);
    }

    private static Bitmap shown(ImageView v) {
        // Works only when the view holds a BitmapDrawable; anything else fails with a
        // ClassCastException.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    @Test
    public void startPicksAPhotoThenOpensTheFrames() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The permission request is made in onCreate, before any click.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Clears the starts made during setup, so the pick is the next start read.
        shadowOf(main).clearNextStartedActivities();
        ShadowActivity.IntentForResult pick = clickForResult(main, R.id.pick);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // After a cancelled result, nothing starts and photo keeps the null that reset gave it.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(MainActivity.photo);

        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, PICKED);
        // Width 100 is the size the gallery answer decodes to, which shows the photo came from
        // this result.
        assertEquals(100, MainActivity.photo.getWidth());
        assertEquals(FrameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridShowsEveryFrameAndAPickOpensTheEditor() throws Exception {
        MainActivity.photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        FrameActivity frames = Robolectric.setupActivity(FrameActivity.class);
        shadowOf(getMainLooper()).idle();
        GridView grid = frames.findViewById(R.id.grid);
        String[] assets = frames.getAssets().list("frammes");
        assertTrue(assets.length >= 3);
        assertEquals(assets.length, grid.getAdapter().getCount());
        // A drawable in the first cell shows that the asset decode worked.
        assertNotNull(((ImageView) grid.getChildAt(0)).getDrawable());

        // After a click at position 1, FrameActivity.bitmap must match the second asset pixel by
        // pixel under sameAs.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(BitmapFactory.decodeStream(frames.getAssets().open("frammes/" + assets[1])).sameAs(FrameActivity.bitmap));
        Intent next = shadowOf(frames).getNextStartedActivity();
        // Builds the editor from the very Intent the grid started.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, next).setup().get();
        assertSame(FrameActivity.bitmap, shown((ImageView) edit.findViewById(R.id.img1)));
        assertSame(MainActivity.photo, shown((ImageView) edit.findViewById(R.id.imageview1)));
    }

    @Test
    public void photoMovesWithOneFingerAndScalesWithTwo() throws Exception {
        EditActivity edit = edit();
        ImageView photo = edit.findViewById(R.id.imageview1);
        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        // The finger moves from (10, 10) to (40, 30), so the translation becomes (30, 20).
        touch(photo, MotionEvent.ACTION_MOVE, 40, 30);
        touch(photo, MotionEvent.ACTION_UP, 40, 30);
        assertEquals(30, photo.getTranslationX(), 0.01);
        assertEquals(20, photo.getTranslationY(), 0.01);

        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        // A second finger joins at (200, 100), making the fingers 100 apart and horizontal.
        twoFingers(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        // The fingers spread to 200 apart around the same midpoint, so the scale doubles and the
        // translation stays 30.
        twoFingers(photo, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        assertEquals(2, photo.getScaleX(), 0.01);
        assertEquals(30, photo.getTranslationX(), 0.01);
        // The fingers turn from horizontal to vertical, an angle change from 0 to 90 degrees, so
        // the rotation becomes 90.
        twoFingers(photo, MotionEvent.ACTION_MOVE, 150, 50, 150, 250);
        assertEquals(90, photo.getRotation(), 0.01);

        View frame = edit.findViewById(R.id.img1);
        // The frame layer must not move or scale with the photo's gestures.
        assertEquals(0, frame.getTranslationX(), 0);
        assertEquals(1, frame.getScaleX(), 0);
    }

    @Test
    public void galleryButtonReplacesThePhoto() throws Exception {
        EditActivity edit = edit();
        // Same pick flow as on the start screen, but here the photo view is updated in place and
        // must show the 100 px wide result.
        ShadowActivity.IntentForResult pick = clickForResult(edit, R.id.gallery);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, PICKED);
        assertEquals(100, shown((ImageView) edit.findViewById(R.id.imageview1)).getWidth());
    }

    @Test
    public void backAndFrameButtonsOpenTheFrames() throws Exception {
        EditActivity edit = edit();
        assertEquals(FrameActivity.class.getName(), clickStarts(edit, R.id.imgback));
        // imgback opens the frames with a plain start, and img2 opens them for a result.
        assertEquals(FrameActivity.class.getName(), clickForResult(edit, R.id.img2).intent.getComponent().getClassName());
    }

    /**
     * Reads back the filter's 20 matrix values. Fails if the view has no ColorMatrixColorFilter.
     */
    private static float[] matrix(ImageView v) {
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) v.getColorFilter()).getColorMatrix(m);
        return m.getArray();
    }

    @Test
    public void eachFilterTapPutsItsPreviewOnThePhoto() throws Exception {
        EditActivity edit = edit();
        edit.findViewById(R.id.imgfilt).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.hll).getVisibility());
        ImageView photo = edit.findViewById(R.id.imageview1);
        // Each preview button, effect2 to effect12, carries its own filter. The photo must match
        // the button just tapped.
        int[] buttons = {R.id.effect2, R.id.effect3, R.id.effect4, R.id.effect5, R.id.effect6, R.id.effect7,
                R.id.effect8, R.id.effect9, R.id.effect10, R.id.effect11, R.id.effect12};
        Set<String> filters = new HashSet<String>();
        for (int id : buttons) {
            ImageView button = edit.findViewById(id);
            button.performClick();
            assertTrue(Arrays.equals(matrix(button), matrix(photo)));
            filters.add(Arrays.toString(matrix(photo)));
        }
        // Eleven distinct matrices means no two buttons give the same look.
        assertEquals(buttons.length, filters.size());
        // effect1 removes the filter from the photo, and its own preview has none.
        edit.findViewById(R.id.effect1).performClick();
        assertNull(photo.getColorFilter());
        assertNull(((ImageView) edit.findViewById(R.id.effect1)).getColorFilter());
    }

    @Test
    public void stickersAreAddedMovedSelectedAndDeleted() throws Exception {
        EditActivity edit = edit();
        FrameLayout frm = edit.findViewById(R.id.frm);
        // layers counts the children frm already has, so sticker counts are taken relative to it.
        int layers = frm.getChildCount();
        StickerImageView first = addSticker(edit, 0);
        StickerImageView second = addSticker(edit, 3);
        assertEquals(layers + 2, frm.getChildCount());
        // Child 1 is each sticker's delete control, because setMainView inserts the image at index
        // 0 ahead of it.
        View firstDelete = first.getChildAt(1), secondDelete = second.getChildAt(1);

        float x = first.getX();
        touch(first, MotionEvent.ACTION_DOWN, 5, 5);
        // A drag of (30, 40) must move the sticker 30 on x. The second sticker's controls must be
        // hidden after the first one is touched.
        touch(first, MotionEvent.ACTION_MOVE, 35, 45);
        touch(first, MotionEvent.ACTION_UP, 35, 45);
        assertEquals(x + 30, first.getX(), 0.01);
        assertEquals(View.INVISIBLE, secondDelete.getVisibility());

        // A tap shows the tapped sticker's controls. Tapping the second sticker moves the controls
        // over to it.
        tap(first, 5, 5);
        assertEquals(View.VISIBLE, firstDelete.getVisibility());
        tap(second, 5, 5);
        assertEquals(View.INVISIBLE, firstDelete.getVisibility());
        assertEquals(View.VISIBLE, secondDelete.getVisibility());

        // Deleting the second sticker takes it out of frm, leaving the first right after the
        // original layers.
        secondDelete.performClick();
        assertEquals(layers + 1, frm.getChildCount());
        assertSame(first, frm.getChildAt(layers));

        ViewGroup strip = edit.findViewById(R.id.hlvSticker);
        // A drag from x 200 to x 100 scrolls the strip by 100, so its first item's left edge goes
        // from 0 to -100.
        touch(strip, MotionEvent.ACTION_DOWN, 200, 30);
        touch(strip, MotionEvent.ACTION_MOVE, 100, 30);
        shadowOf(getMainLooper()).idle();
        assertEquals(-100, strip.getChildAt(0).getLeft());
    }

    @Test
    public void typedTextComesBackAsASticker() throws Exception {
        EditActivity edit = edit();
        Intent intent = clickForResult(edit, R.id.imgtext).intent;
        TextActivity text = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        ((EditText) text.findViewById(R.id.text)).setText("Roses");
        text.findViewById(R.id.done).performClick();
        // Done must finish the text screen with RESULT_OK.
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());

        FrameLayout frm = edit.findViewById(R.id.frm);
        int layers = frm.getChildCount();
        // A cancelled result adds no layer. An OK result adds the rendered text as a new sticker
        // at index layers.
        shadowOf(edit).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(layers, frm.getChildCount());
        shadowOf(edit).receiveResult(intent, Activity.RESULT_OK, null);
        StickerImageView sticker = (StickerImageView) frm.getChildAt(layers);
        Bitmap image = shown((ImageView) sticker.getChildAt(0));
        assertSame(TextActivity.finalBitmapText, image);
        // One line of "Roses" is wider than tall, and at least one opaque white pixel shows the
        // white paint.
        assertTrue(image.getWidth() > image.getHeight());
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == 0xffffffff));

        // After a picked sticker is added, tapping the text sticker must still bring its controls
        // back.
        addSticker(edit, 0);
        tap(sticker, 5, 5);
        assertEquals(View.VISIBLE, sticker.getChildAt(1).getVisibility());
    }

    @Test
    public void emptyTextIsRefused() {
        TextActivity text = Robolectric.setupActivity(TextActivity.class);
        // With no text typed, the screen stays open and shows the empty-text toast.
        text.findViewById(R.id.done).performClick();
        assertFalse(text.isFinishing());
        assertEquals(text.getString(R.string.empty_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesFrmWithStickersAndNoControls() throws Exception {
        EditActivity edit = edit();
        StickerImageView sticker = addSticker(edit, 0);
        View frm = edit.findViewById(R.id.frm);
        // A file in the folder's place: the write fails and the share screen stays shut.
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), Glob.Edit_Folder_name);
        // A plain file where the folder should be stops the save from writing into that folder.
        assertTrue(folder.createNewFile());
        edit.findViewById(R.id.imgsave).performClick();
        // A failed save starts nothing and shows the save_failed toast.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals(edit.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // Removing the file lets the next save succeed.
        assertTrue(folder.delete());

        // A successful save opens the share screen, and the sticker's delete control ends up
        // hidden.
        assertEquals(ShareActivity.class.getName(), clickStarts(edit, R.id.imgsave));
        assertEquals(View.INVISIBLE, sticker.getChildAt(1).getVisibility());

        // The JPEG at Glob._url must lie inside the folder and have exactly frm's size.
        byte[] jpeg = Files.readAllBytes(Paths.get(Glob._url));
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertTrue(Glob._url.startsWith(folder.getPath()));
        assertEquals(frm.getWidth(), saved.getWidth());
        assertEquals(frm.getHeight(), saved.getHeight());
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // The tolerance of 12 absorbs JPEG's lossy compression.
        assertEquals(0xe5, (centre >> 16) & 0xff, 12);
        assertEquals(0x39, (centre >> 8) & 0xff, 12);
    }

    @Test
    public void shareShowsThePictureAndSendsIt() {
        // Sets the statics directly instead of going through a save.
        EditActivity.bmpFinalSave = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        Glob._url = "/sdcard/GardenPhotoFrame/x.jpeg";
        ShareActivity share = Robolectric.setupActivity(ShareActivity.class);
        assertSame(EditActivity.bmpFinalSave, shown((ImageView) share.findViewById(R.id.saved)));

        // With testUri null, the stream is a file Uri made from _url. The chooser wraps the send
        // Intent in EXTRA_INTENT.
        share.findViewById(R.id.share).performClick();
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File(Glob._url)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Once testUri is set, it is used instead of the path.
        Glob.testUri = Uri.parse("content://media/external/images/media/7");
        share.findViewById(R.id.share).performClick();
        send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Glob.testUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void timedAdShowsOnceAndReloads() throws Exception {
        ActivityController<EditActivity> editor = editor();
        EditActivity edit = editor.get();
        // After setup, runnable is already pending on handler.
        assertTrue(edit.handler.hasCallbacks(edit.runnable));
        // Four seconds of idling lets the pending runnable run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The ad was shown and dismissed: no more timed shows.
        editor.pause().resume();
        // After a pause and resume, runnable is not posted again.
        assertFalse(edit.handler.hasCallbacks(edit.runnable));
    }
}
