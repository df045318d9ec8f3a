/*
 * Edits a photo placed under a chosen frame and saves the composed picture. Bind puts
 * FrameActivity.bitmap and MainActivity.photo into image views, wires every button to onClick and
 * fills the effect previews. Stickers and text bitmaps arrive as StickerImageView children of frm,
 * and each is tracked by a random id in stickerviewId so removeBorder can hide its controls.
 * Saving hides those controls, draws frm into bmpFinalSave, writes it as a JPEG through saveImage
 * and then opens ShareActivity. A Facebook interstitial is loaded on every resume and shown four
 * seconds later until one has been dismissed, and an AdMob interstitial is shown after a
 * successful save.
 */
package jalmevik.gardenphotoframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import jalmevik.gardenphotoframe.Adapter.DemoStickerView;
import jalmevik.gardenphotoframe.Adapter.StickerAdapter;
import jalmevik.gardenphotoframe.Adapter.StickerImageView;
import jalmevik.gardenphotoframe.Model.Effects;
import jalmevik.gardenphotoframe.Model.Glob;
import jalmevik.gardenphotoframe.MyTouch.HorizontalListView;
import jalmevik.gardenphotoframe.MyTouch.MultiTouchListener;
import jalmevik.gardenphotoframe.Text.TextActivity;

public class EditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code shared by the gallery pick and the frame screen launch, so onActivityResult
     * treats both results as a picture Uri to load into imageview1.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Static so other screens can read them: photo holds the last image loaded from a result, and
     * bmpFinalSave holds the last composed picture captured on save.
     */
    public static Bitmap photo, bmpFinalSave;
    //FacebookAds
    private InterstitialAd interstitialAdFB;
    //Admob
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    private ImageView imgsticker, imgtext, imgfilt, imgsave, imgback;
    HorizontalScrollView hll;
    FrameLayout frm;
    ImageView img1, imageview1, img2, effect1, effect2, effect3, effect4, effect5, effect6, effect7, effect8, effect9, effect10, effect11, effect12;
    HorizontalListView hlvSticker;
    private ImageView gallery;
    private StickerImageView sticker;
    /**
     * Drawable ids shown in the sticker strip; an item click position indexes this list, so its
     * order is the strip's order.
     */
    ArrayList<Integer> stickers = new ArrayList<Integer>();
    private int view_id, stickerid;
    private static final int REQ_TEXT = 2;
    /**
     * Ids of every sticker and text view added to frm; removeBorder walks this list, so a view
     * added to frm without recording its id here keeps its controls visible in the saved image.
     */
    ArrayList<Integer> stickerviewId = new ArrayList<Integer>();
    /**
     * Becomes true after the first Facebook interstitial is dismissed and is never reset here, so
     * from then on onResume stops scheduling the timed show.
     */
    private boolean fbAdDismissed = false;
    Handler handler = new Handler();
    /**
     * Posted 4000 ms after each resume; it shows the Facebook interstitial only if it has finished
     * loading by then, otherwise nothing happens for that resume.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showFBInterstitial1();
        }
    };

    /**
     * Given to each StickerImageView; when a sticker reports a touch, the controls of all tracked
     * stickers are hidden.
     */
    private DemoStickerView.OnTouchSticker onTouchSticker = new DemoStickerView.OnTouchSticker() {
        @Override
        public void onTouchedSticker() {
            removeBorder();
        }
    };

    /**
     * Replaces the Facebook interstitial with a fresh one and starts loading it; because this runs
     * on every resume, destroying the previous instance first keeps only one alive.
     */
    private void loadFBInterstitialAd() {
        // Instantiate an InterstitialAd object, destroying the one the last resume made.
        if (interstitialAdFB != null) interstitialAdFB.destroy();
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));

        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            // Loads the next ad, cancels any pending timed show, and sets fbAdDismissed so later resumes
            // schedule none.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
                fbAdDismissed = true;
            }
        });
        interstitialAdFB.loadAd();
    }

    /**
     * Target of the timed runnable; a missing or still-loading ad is skipped silently.
     */
    private void showFBInterstitial1() {
        // Show the ad if it's ready
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    private void showFBInterstitial() {
        // Show the ad if it's ready
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFBInterstitialAd();
        // Loading starts before the delayed show is posted, so the ad has 4000 ms to load; once
        // fbAdDismissed is true, resumes only reload and never show.
        if (!fbAdDismissed) {
            handler.postDelayed(runnable, 4000);
        }
    }

    @Override
    protected void onPause() {
        // No timed show over other screens; onResume posts it again.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // Must run before loadAdmobAd, which dereferences mInterstitialAdMob.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

        Bind();
        SetSticker();

    }

    /**
     * Finds the views, attaches click listeners to all buttons and effect tiles, and places the
     * frame and photo from the static bitmaps of FrameActivity and MainActivity as they are when
     * this screen is created, showing nothing for a null one.
     */
    private void Bind() {
        imgback = (ImageView) findViewById(R.id.imgback);
        imgback.setOnClickListener(this);
        gallery = (ImageView) findViewById(R.id.gallery);
        gallery.setOnClickListener(this);
        img1 = (ImageView) findViewById(R.id.img1);
        img1.setImageBitmap(FrameActivity.bitmap);
        imageview1 = (ImageView) findViewById(R.id.imageview1);
        imageview1.setImageBitmap(MainActivity.photo);
        img2 = (ImageView) findViewById(R.id.img2);
        img2.setOnClickListener(this);
        // Only the photo view gets the multi-touch listener; img1, holding the frame, gets none.
        imageview1.setOnTouchListener(new MultiTouchListener());

        hlvSticker = (HorizontalListView) findViewById(R.id.hlvSticker);
        hll = (HorizontalScrollView) findViewById(R.id.hll);
        hll.setOnClickListener(this);
        frm = (FrameLayout) findViewById(R.id.frm);
        frm.setOnClickListener(this);
        imgfilt = (ImageView) findViewById(R.id.imgfilt);
        imgfilt.setOnClickListener(this);
        imgsticker = (ImageView) findViewById(R.id.imgsticker);
        imgsticker.setOnClickListener(this);
        imgtext = (ImageView) findViewById(R.id.imgtext);
        imgtext.setOnClickListener(this);
        imgsave = (ImageView) findViewById(R.id.imgsave);
        imgsave.setOnClickListener(this);

        effect1 = (ImageView) findViewById(R.id.effect1);
        effect1.setOnClickListener(this);
        effect2 = (ImageView) findViewById(R.id.effect2);
        effect2.setOnClickListener(this);
        effect3 = (ImageView) findViewById(R.id.effect3);
        effect3.setOnClickListener(this);
        effect4 = (ImageView) findViewById(R.id.effect4);
        effect4.setOnClickListener(this);
        effect5 = (ImageView) findViewById(R.id.effect5);
        effect5.setOnClickListener(this);
        effect6 = (ImageView) findViewById(R.id.effect6);
        effect6.setOnClickListener(this);
        effect7 = (ImageView) findViewById(R.id.effect7);
        effect7.setOnClickListener(this);
        effect8 = (ImageView) findViewById(R.id.effect8);
        effect8.setOnClickListener(this);
        effect9 = (ImageView) findViewById(R.id.effect9);
        effect9.setOnClickListener(this);
        effect10 = (ImageView) findViewById(R.id.effect10);
        effect10.setOnClickListener(this);
        effect11 = (ImageView) findViewById(R.id.effect11);
        effect11.setOnClickListener(this);
        effect12 = (ImageView) findViewById(R.id.effect12);
        effect12.setOnClickListener(this);

        // Each effect tile previews its effect on itself with the same Effects method that the
        // matching onClick case applies to imageview1, so effect5 both shows and applies
        // applyEffect6.
        Effects.applyEffectNone(effect1);
        Effects.applyEffect1(effect2);
        Effects.applyEffect2(effect3);
        Effects.applyEffect3(effect4);
        Effects.applyEffect6(effect5);
        Effects.applyEffect7(effect6);
        Effects.applyEffect8(effect7);
        Effects.applyEffect9(effect8);
        Effects.applyEffect10(effect9);
        Effects.applyEffect11(effect10);
        Effects.applyEffect14(effect11);
        Effects.applyEffect15(effect12);

        // The adapter is set while stickers is still empty; SetSticker fills the list after Bind
        // returns in onCreate.
        StickerAdapter sa = new StickerAdapter(this, stickers);
        hlvSticker.setAdapter(sa);
        hlvSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {

                // Each tap creates a new sticker view, so tapping the same item twice adds two
                // independent stickers.
                sticker = new StickerImageView(EditActivity.this, onTouchSticker);

                stickerid = stickers.get(position);

                sticker.setImageResource(stickerid);

                // A random id lets frm.findViewById in removeBorder locate this view later; a
                // negative value is flipped so the id stays positive, e.g. -123 becomes 123.
                Random view_id_rand = new Random();
                view_id = view_id_rand.nextInt();

                // keep the view id positive
                if (view_id < 0) {
                    view_id = -view_id;
                }
                sticker.setId(view_id);
                stickerviewId.add(view_id);

                // Tapping a sticker shows its own controls again, while removeBorder hides them on
                // all stickers.
                sticker.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((StickerImageView) v).setControlItemsHidden(false);
                    }
                });

                // Adding to frm puts the sticker inside the area getbitmap captures, so it becomes
                // part of the saved image.
                frm.addView(sticker);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // One handler serves every button by dispatching on view id; ids not listed are ignored,
        // which covers clicks on hll and frm.
        switch (v.getId()) {
            case R.id.imgback:
                // Starts a new frame screen on top of this one rather than finishing this one.
                startActivity(new Intent(this, FrameActivity.class));
                break;
            case R.id.gallery:
                loadImagefromGallery(v);
                break;
            // Hides both strips and opens the frame screen for a result under RESULT_LOAD_IMAGE,
            // which onActivityResult handles the same way as a gallery pick.
            case R.id.img2:
                hlvSticker.setVisibility(View.GONE);
                hll.setVisibility(View.GONE);
                Intent i = new Intent(this, FrameActivity.class);
                startActivityForResult(i, RESULT_LOAD_IMAGE);

                break;
            case R.id.effect1:

                Effects.applyEffectNone(imageview1);
                break;
            case R.id.effect2:
                Effects.applyEffect1(imageview1);
                break;
            case R.id.effect3:
                Effects.applyEffect2(imageview1);
                break;
            case R.id.effect4:
                Effects.applyEffect3(imageview1);
                break;
            case R.id.effect5:
                Effects.applyEffect6(imageview1);
                break;
            case R.id.effect6:

                Effects.applyEffect7(imageview1);
                break;
            case R.id.effect7:
                Effects.applyEffect8(imageview1);
                break;
            case R.id.effect8:
                Effects.applyEffect9(imageview1);
                break;
            case R.id.effect9:
                Effects.applyEffect10(imageview1);
                break;
            case R.id.effect10:

                Effects.applyEffect11(imageview1);
                break;
            case R.id.effect11:
                Effects.applyEffect14(imageview1);
                break;
            case R.id.effect12:
                Effects.applyEffect15(imageview1);
                break;
            // The sticker strip and the effect strip hll are toggled so that at most one is
            // visible; imgfilt does the reverse.
            case R.id.imgsticker:
                hlvSticker.setVisibility(View.VISIBLE);
                hll.setVisibility(View.GONE);
                break;
            case R.id.imgtext:
                // Controls are hidden first, and the text editor's result arrives in
                // onActivityResult under REQ_TEXT.
                removeBorder();
                hll.setVisibility(View.GONE);
                hlvSticker.setVisibility(View.GONE);
                imgtext.setVisibility(View.VISIBLE);
                Intent i1 = new Intent(this, TextActivity.class);
                startActivityForResult(i1, REQ_TEXT);
                break;
            case R.id.imgfilt:
                hlvSticker.setVisibility(View.GONE);
                hll.setVisibility(View.VISIBLE);
                break;
            case R.id.imgsave:

                // Controls are hidden before the capture so they do not appear in the saved
                // picture.
                removeBorder();
                hlvSticker.setVisibility(View.GONE);
                // Captures frm at its current on-screen size, so the saved picture has the view's
                // pixel dimensions, not the photo's.
                bmpFinalSave = getbitmap(frm);
                // On a failed write the share screen and the AdMob ad are skipped, and the user
                // sees a toast instead.
                if (!saveImage(bmpFinalSave)) {
                    Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                    break;
                }
                // The AdMob ad is requested only after the share screen is started, and nothing is
                // shown if it has not loaded yet.
                Intent i2 = new Intent(this, ShareActivity.class);
                startActivity(i2);
                showAdmobInterstitial();
                break;
        }
    }

    /**
     * Fills stickers with drawable ids in the order the strip shows them, 26 entries in all.
     */
    private void SetSticker() {
        stickers.add(R.drawable.sticker_5);
        stickers.add(R.drawable.sticker_6);
        stickers.add(R.drawable.sticker_6);
        stickers.add(R.drawable.sticker_7);
        stickers.add(R.drawable.sticker_8);
        stickers.add(R.drawable.sticker_9);
        stickers.add(R.drawable.sticker_11);
        stickers.add(R.drawable.sticker_12);
        stickers.add(R.drawable.sticker_13);
        stickers.add(R.drawable.sticker_14);
        stickers.add(R.drawable.sticker_15);

        stickers.add(R.drawable.sticker_47);
        stickers.add(R.drawable.sticker_51);
        stickers.add(R.drawable.sticker_54);
        stickers.add(R.drawable.sticker_52);
        stickers.add(R.drawable.sticker_53);
        stickers.add(R.drawable.sticker_55);
        stickers.add(R.drawable.sticker_56);
        stickers.add(R.drawable.sticker_57);

        stickers.add(R.drawable.sticker_58);
        stickers.add(R.drawable.sticker_59);
        stickers.add(R.drawable.sticker_60);


        stickers.add(R.drawable.glass2);
        stickers.add(R.drawable.glass3);
        stickers.add(R.drawable.glass8);
        stickers.add(R.drawable.glass10);

    }

    /**
     * Handles the two request codes independently; any exception from decoding the picked Uri or
     * from addtext is caught and reported with a load_failed toast, and the current photo is left
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                    && null != data) {
                Uri selectedImage = data.getData();
                // The full-size bitmap from MediaStore replaces both the static photo and the
                // image shown in imageview1.
                photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                imageview1.setImageBitmap(photo);

            }
            // Only Done in TextActivity returns RESULT_OK; backing out adds no text.
            if (requestCode == REQ_TEXT && resultCode == RESULT_OK) {
                addtext();
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.load_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the bitmap that TextActivity left in its static finalBitmapText as a sticker, with the
     * same id tracking and tap behaviour as picture stickers, so the text is captured on save.
     */
    private void addtext() {
        sticker = new StickerImageView(EditActivity.this, onTouchSticker);

        sticker.setImageBitmap(TextActivity.finalBitmapText);

        Random view_id_rand = new Random();
        view_id = view_id_rand.nextInt();
        // keep the view id positive
        if (view_id < 0) {
            view_id = -view_id;
        }

        sticker.setId(view_id);
        stickerviewId.add(view_id);

        sticker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((StickerImageView) v).setControlItemsHidden(false);
            }
        });

        frm.addView(sticker);

    }

    /**
     * Launches the system image picker; the chosen Uri comes back under RESULT_LOAD_IMAGE.
     */
    public void loadImagefromGallery(View view) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
    }


    /**
     * Hides the controls of every tracked sticker; an id whose view is no longer in frm, or is not
     * a StickerImageView, fails the instanceof test (which also rejects null) and is skipped.
     */
    private void removeBorder() {
        for (int i = 0; i < stickerviewId.size(); i++) {

            View stickerView = frm.findViewById(stickerviewId.get(i));

            if (stickerView instanceof StickerImageView) {

                ((StickerImageView) stickerView).setControlItemsHidden(true);
            }

        }
    }

    /**
     * Renders the view and all its children into a new ARGB_8888 bitmap of the view's size. The
     * view must already be laid out, because Bitmap.createBitmap throws for a width or height of
     * zero. A 1080 by 1080 view gives 1080*1080*4 = 4,665,600 bytes.
     */
    private Bitmap getbitmap(View v) {
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Draw the view onto the canvas
        v.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the edit folder on external storage, then
     * asks the media scanner to index it. Returns false if the picture was not written.
     */
    private boolean saveImage(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");

        // The folder under external storage is created if absent; the mkdirs result is not
        // checked, so a missing folder surfaces as the FileOutputStream exception below and a
        // false return.
        File sdCardDirectory = Environment.getExternalStorageDirectory();
        File dir = new File(sdCardDirectory.getAbsolutePath() + "/" + Glob.Edit_Folder_name);
        dir.mkdirs();
        // The name is the local time to the second plus .jpeg, 15 + 5 = 20 characters; two saves
        // within the same second get the same name, and the later one replaces the earlier file.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
        File outFile = new File(dir, fileName);

        String uri = "file://" + sdCardDirectory.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fileName;
        // Glob._url gets the plain path now, before the write; onScanCompleted may overwrite it
        // later with the scanner's path.
        Glob._url = sdCardDirectory.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fileName;
        Log.d("cache uri=", uri);
        try {
            FileOutputStream out = new FileOutputStream(outFile);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            // The file is announced to the media scanner twice by broadcast, before and after the
            // connection request, and once through MediaScannerConnection.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outFile)));

            // onScanCompleted arrives asynchronously, so Glob.testUri may still be unset or hold
            // an earlier value when this method returns.
            MediaScannerConnection.scanFile(EditActivity.this, new String[]{Glob._url}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                public void onMediaScannerConnected() {
                }

                public void onScanCompleted(String path, Uri uri) {
                    Glob._url = path;
                    Glob.testUri = uri;
                }
            });

            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outFile)));
            // Reports whether compress succeeded; the file can exist even when this is false.
            return written;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates the AdMob interstitial with its unit id; onAdClosed requests a new ad, so after each
     * display the next save has one loading.
     */
    private com.google.android.gms.ads.InterstitialAd createAdmobFullAd() {
        com.google.android.gms.ads.InterstitialAd admobFullAd = new com.google.android.gms.ads.InterstitialAd(this);
        // Set the ad unit ID for the interstitial ad.
        admobFullAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        // Set the AdListener.
        admobFullAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });
        return admobFullAd;
    }

    /**
     * Requires mInterstitialAdMob to be set; it is called from onCreate and again after each
     * closed ad.
     */
    private void loadAdmobAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Shows the AdMob ad only once loaded; before that the call does nothing, and no retry is made
     * for this save.
     */
    private void showAdmobInterstitial() {
        // Show the ad if it's ready
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }
}
