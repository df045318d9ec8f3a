/*
 * Lists every image in a frame asset folder in a grid and, on a tap, decodes the chosen asset into
 * the static bitmap that EditActivity reads as its frame, then opens EditActivity. listTexture
 * must fill FrameList before onCreate builds the adapter, because both the adapter and the click
 * handler index that list by position. An AdMob interstitial is created and loaded in onCreate and
 * shown after a frame is chosen, and a Facebook interstitial is rebuilt and loaded on each resume.
 */
package jalmevik.gardenphotoframe;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jalmevik.gardenphotoframe.Adapter.FrameAdapter;

public class FrameActivity extends AppCompatActivity {
    GridView grid;
    private ArrayList<String> FrameList;
    /**
     * Static so EditActivity can read the chosen frame; it keeps the last decoded frame until
     * another is chosen, and is null if decoding failed.
     */
    public static Bitmap bitmap;
    //FacebookAds
    private InterstitialAd interstitialAdFB;
    //Admob
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        // Must come before loadAdmobAd, which calls loadAd on this field.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();
        grid = (GridView) findViewById(R.id.grid);
        // The asset folder name passed here decides which images the grid lists.
        listTexture("frammes");
        FrameAdapter frameAdapter = new FrameAdapter(FrameList, FrameActivity.this);
        grid.setAdapter(frameAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                AssetManager assetManager = getAssets();
                try {
                    // Each stored entry is already a path relative to the assets root, so it opens
                    // directly; grid positions match list positions because the adapter was built
                    // from the same list.
                    InputStream in = assetManager.open(FrameList.get(position));
                    // BitmapFactory returns null for data it cannot decode; EditActivity is still
                    // started and then shows no frame in img1.
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();

                    Intent i = new Intent(FrameActivity.this, EditActivity.class);
                    startActivity(i);
                    // The ad is requested after EditActivity is started and shows only if it has
                    // already loaded.
                    showAdmobInterstitial();


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Lists the direct entries of an asset folder as folder/name paths, so a file a.png in folder
     * x gives x/a.png. A fresh list is made on each call, and an IOException leaves it empty,
     * which gives an empty grid.
     */
    private void listTexture(String dirPath) {
        FrameList = new ArrayList<String>();
        AssetManager assetManager = getResources().getAssets();
        String[] files = null;
        try {
            files = assetManager.list(dirPath);
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    FrameList.add(dirPath + "/" + files[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Destroys the previous Facebook interstitial and starts loading a new one; the listener
     * callbacks take no action.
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

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }
        });
        interstitialAdFB.loadAd();
    }


    private void showFBInterstitial() {
        // Show the ad if it's ready
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    protected void onResume() {
        // Called on every resume, so a new ad starts loading each time the screen returns.
        loadFBInterstitialAd();
        super.onResume();
    }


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
                // Reloading on close keeps an ad loading for the next frame choice.
                loadAdmobAd();
            }
        });
        return admobFullAd;
    }

    private void loadAdmobAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Skips silently when the ad is missing or still loading.
     */
    private void showAdmobInterstitial() {
        // Show the ad if it's ready
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }
}
