/*
 * Builds the collage editing screen. onCreate reads the layout type, piece count, theme id and
 * photo paths from the launching intent, decodes each photo at half size into a PuzzleView, and
 * wires every tool button to onClick. The boolean open flags track which tool panel is showing,
 * and opening one panel closes the others. Stickers arrive through a broadcast receiver that is
 * registered in onResume and unregistered in onPause. Frame URLs come from a Volley request, and a
 * Handler drives banner ad refreshes. The next button snapshots the whole layout, compresses it to
 * JPEG and passes the bytes to CollageFilterActivity.
 */
package com.bramerel.collagemaker.activity;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.colorpicker.ColorPickerDialog;
import com.android.colorpicker.ColorPickerSwatch;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.adapter.FrameAdapter;
import com.bramerel.collagemaker.adapter.StickerCategoryAdapter;
import com.bramerel.collagemaker.analytics.AnalyticsTracker;
import com.bramerel.collagemaker.application.GlobalApplication;
import com.bramerel.collagemaker.layout.LayoutProvider;
import com.bramerel.collagemaker.sticker.StickerController;
import com.bramerel.collagemaker.sticker.StickerView;
import com.bramerel.collagemaker.text.EditableTextView;
import com.bramerel.collagemaker.text.TextEditView;
import com.bramerel.collagemaker.views.DegreeSeekBar;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzlePiece;
import com.xiaopo.flying.puzzle.PuzzleView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase se encarga de mostrar las plantillas para realizar
 * los diferentes tipos de collage
 */
public class CollageActivity extends AppCompatActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,ColorPickerSwatch.OnColorSelectedListener {
    /**
     * Root container holding the puzzle view plus every text and sticker view added later;
     * captureLayout snapshots exactly this view, so anything meant to appear in the output must be
     * added here.
     */
    private RelativeLayout collageLayout;
    private Toolbar toolbar;

    private PuzzleView puzzleView;
    public  ImageButton nextButton;
    /**
     * Chosen in onCreate by LayoutProvider from collage type, piece count and theme id; it must be
     * assigned before initViews runs, because initViews hands it to the puzzle view.
     */
    private PuzzleLayout puzzleLayout;

    public  ImageView frameImage;

    /**
     * Scratch fields reused by every decode in onCreate and onActivityResult; they only ever hold
     * the most recent bitmap and stream.
     */
    private Bitmap sourceBitmap;
    private InputStream inputStream;

    public  ImageButton changeImageButton;
    public  ImageButton rotateImageButton;
    public  ImageButton collageEditBarButton;
    public  ImageButton stickersButton;
    public  ImageButton framesButton;
    public  ImageButton textButton;

    public  ImageButton flipHorizontalButton;
    public  ImageButton flipVerticalButton;
    public  ImageButton borderColorButton;
    public  ImageButton roundCornerButton;
    public  ImageButton textSizeButton;
    public  ImageButton textColorButton;

    private LinearLayout collageEditBar;
    private LinearLayout textEditBar;
    private RelativeLayout stickerTab;
    private RelativeLayout framesTab;
    private RelativeLayout textSizeBar;

    private DegreeSeekBar cornerSeekBar;
    private SeekBar textSizeSeekBar;
    private RecyclerView stickersCategoryView;
    private RecyclerView frameRecyclerView;

    private StickerCategoryAdapter stickerCategoryAdapter;
    private FrameAdapter frameAdapter;

    private StickerReceiver stickerReceiver;
    private AdView adView;
    private ColorPickerDialog textColorPicker;

    private AnalyticsTracker analytics;

    /**
     * Category icons, paired by position with categoryNames; both arrays must keep the same length
     * and order for StickerCategoryAdapter.
     */
    private int categoryIcons[] = {R.drawable.category_mouth, R.drawable.category_face,
            R.drawable.category_glasses, R.drawable.category_moustache, R.drawable.category_hairs,
            R.drawable.category_hats, R.drawable.category_others};

    /**
     * Filled by handleFrameUrlsResponse from the server reply; it stays null when no reply has
     * been parsed, and is handed to FrameAdapter as it is.
     */
    private String frameUrls[];
    /**
     * Intent extras "type", "piece_size" and "theme_id", each defaulting to 0 when absent.
     */
    private int collageType = 0;
    private int pieceCount = 0;
    private int themeId = 0;
    /**
     * Shared between the gallery pick in onClick and the check in onActivityResult; both places
     * must use the same value for the result to be recognised.
     */
    private int pickImageRequestCode = 15;
    /**
     * Id given to the next sticker view; StickerReceiver increments it after each use, so sticker
     * ids are 0, 1, 2 in arrival order.
     */
    private int nextStickerId = 0;
    /**
     * Id given to the next text view; selectTextEditView stores a view's id in selectedTextIndex,
     * which is then used as a position in texts, so ids match list positions while texts are only
     * appended.
     */
    public  int nextTextId    = 0;
    private int selectedTextIndex = 0;
    private int spareCounter = 0;

    /**
     * Open flags, one per panel; the click handlers read them to close every other panel before
     * revealing one, so each flag must change together with its revealView or hideView call.
     */
    private boolean collageEditOpen = false;
    private boolean roundCornerOpen = false;
    private boolean stickersOpen = false;
    private boolean framesOpen = false;
    private boolean textEditOpen = false;
    private boolean textSizeOpen = false;

    public  StickerView currentSticker;
    private String serverUrl;
    private String categoryNames[] = { "Mouths", "Faces", "Glasses", "Moustaches", "Hairs", "Hats & Heads", "Others" };
    /**
     * Paths from the "photos_array" extra; onCreate reads the first pieceCount entries, so the
     * list must hold at least that many.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * Every sticker added by StickerReceiver, in arrival order; captureLayout walks it to hide and
     * then restore borders.
     */
    public  ArrayList<StickerController> stickers = new ArrayList<>();
    /**
     * Every text view added by the text button, in creation order; selectedTextIndex indexes into
     * this list.
     */
    public  ArrayList<TextEditView> texts = new ArrayList<>();


    /**
     * Created with the activity on the main thread, so adRefreshTask and thus loadAd run on the
     * main looper and can touch adView directly.
     */
    private final Handler adHandler = new Handler();

    /**
     * Delay used when loadAd reschedules itself; loadAd overwrites it with defaultAdDelay before
     * posting, so each offline retry waits 10000 ms.
     */
    private int currentAdDelay = 3000;  // 3 seconds delay
    private int defaultAdDelay = 10000; // 10 seconds delay
    /**
     * Posted with no delay by startAds; when there is no network, loadAd posts this task again
     * after defaultAdDelay, forming a retry loop that stops once a connection exists or stopAds
     * removes the callback.
     */
    private Runnable adRefreshTask = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");
            loadAd();
        }
    };
    /**
     * Most recently created text view; it becomes non-null once any text exists, and captureLayout
     * uses that as the signal to toggle text edit controls.
     */
    public  EditableTextView currentText;
    /**
     * Returns a bitmap copy of the layout's drawing cache. Sticker borders and text edit controls
     * are hidden first so they do not appear in the image, then shown again; each pass only runs
     * once a sticker or a text has been created. Copying with createBitmap keeps the result usable
     * after the cache is turned off.
     */
    private Bitmap captureLayout(RelativeLayout relativeLayout) {
        int i;
        if (this.currentSticker != null) {
            for (i = 0; i < this.stickers.size(); i++) {
                if (this.stickers.get(i) != null) {
                    this.stickers.get(i).hideBorder();
                }
            }
        }
        if (this.currentText != null) {
            for (i = 0; i < this.texts.size(); i++) {
                if (this.texts.get(i) != null) {
                    this.texts.get(i).hideEditControls();
                }
            }
        }
        // Enabling and building the cache renders the layout in its current state, after the
        // borders and controls were hidden above.
        relativeLayout.setDrawingCacheEnabled(true);
        relativeLayout.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(relativeLayout.getDrawingCache());
        relativeLayout.setDrawingCacheEnabled(false);
        // Restores the on-screen editing decorations so the user can keep working after the
        // snapshot.
        if (this.currentSticker != null) {
            for (i = 0; i < this.stickers.size(); i++) {
                if (this.stickers.get(i) != null) {
                    this.stickers.get(i).showBorder();
                }
            }
        }
        if (this.currentText != null) {
            for (i = 0; i < this.texts.size(); i++) {
                if (this.texts.get(i) != null) {
                    this.texts.get(i).showEditControls();
                }
            }
        }
        return bitmap;
    }

    /**
     * Shows view with circular reveal animation
     */
    private void revealView(final View view) {
        // Reveal centre is the view's midpoint and the end radius is half its larger side; a
        // 400x200 view reveals from (200,100) out to radius 200.
        int cx = view.getMeasuredWidth() / 2;
        int cy = view.getMeasuredHeight() / 2;
        int finalRadius = Math.max(view.getWidth(), view.getHeight()) / 2;
        // Circular reveal needs API 21. The view is made visible before start so the animation has
        // something to clip, and older devices simply show the view without animating.
        if (Build.VERSION.SDK_INT >= 21) {
            Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
            view.setVisibility(View.VISIBLE);
            anim.start();
            return;
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Expects a JSON object whose "Return" array holds objects with a "URL" string, and copies
     * those strings into frameUrls in order. A missing key or a parse failure shows a toast, but
     * the adapter is still built from whatever frameUrls holds at that point, which may be null or
     * have null slots left after the failing entry.
     */
    private void handleFrameUrlsResponse(JSONObject response) {
        boolean fetched = true;
        if (response.has("Return")) {
            try {
                JSONArray frames = response.getJSONArray("Return");
                this.frameUrls = new String[frames.length()];
                int i = 0;
                while (i < frames.length()) {
                    this.frameUrls[i] = frames.getJSONObject(i).getString("URL");
                    i++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                fetched = false;
            }
        } else {
            fetched = false;
        }
        if (!fetched) {
            Toast.makeText(this, "There was an error while fetching frames from the server", Toast.LENGTH_SHORT).show();
        }
        // A new adapter and layout manager are attached on every response, replacing any earlier
        // list in the horizontal frame strip.
        this.frameAdapter = new FrameAdapter(this, this.frameUrls);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.frameRecyclerView.setLayoutManager(linearLayoutManager);
        this.frameRecyclerView.setHasFixedSize(true);
        this.frameRecyclerView.setAdapter(this.frameAdapter);
    }

    /**
     * Hides view with circular reveal animation
     * @param view Current view to hide
     */
    private void hideView(final View view) {
        // Shrinks the view from radius width/2 to 0; a 400 wide view shrinks from 200. GONE is
        // applied only when the animation ends, so the view stays drawn while it shrinks. Below
        // API 21 the view becomes INVISIBLE at once and keeps its layout space.
        int cx = view.getMeasuredWidth() / 2;
        int cy = view.getMeasuredHeight() / 2;
        int initialRadius = view.getWidth() / 2;
        if (Build.VERSION.SDK_INT >= 21) {
            Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, initialRadius, 0);
            anim.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    view.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animator animator) {
                }

                public void onAnimationStart(Animator animator) {
                }
            });
            anim.start();
            return;
        }
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns AdRequest error codes into log text for onAdFailedToLoad; any other code gives an
     * empty string.
     */
    private String getAdErrorText(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "Invalid request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network Error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill";
            default:
                return "";
        }
    }

    /**
     * Binds the views and configures the puzzle view; it must run after setContentView and after
     * puzzleLayout is set. Touch is enabled, inner and outer lines are not drawn, and pieces get
     * 10 px padding on a white background, which the border colour picker later replaces.
     */
    private void initViews() {
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // The action bar is non-null here only because setSupportActionBar was called on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.collage_setup));
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));
        this.collageLayout = findViewById(R.id.collage_layout);
        this.nextButton = findViewById(R.id.next_button);
        this.puzzleView = findViewById(R.id.collage_view);
        this.puzzleView.setPuzzleLayout(this.puzzleLayout);
        this.puzzleView.setTouchEnable(true);
        this.puzzleView.setNeedDrawLine(false);
        this.puzzleView.setNeedDrawOuterLine(false);
        this.puzzleView.setLineSize(4);
        this.puzzleView.setLineColor(getResources().getColor(R.color.colorPrimary));
        this.puzzleView.setSelectedLineColor(getResources().getColor(R.color.colorPrimary));
        this.puzzleView.setHandleBarColor(getResources().getColor(R.color.colorPrimary));
        this.puzzleView.setAnimateDuration(300);
        this.puzzleView.setBackgroundColor(getResources().getColor(R.color.white));
        this.puzzleView.setPiecePadding(10.0f);
        // Reset to 0 here; onCreate later moves it to the puzzle view's line size and limits it to
        // 0..45.
        this.cornerSeekBar = findViewById(R.id.round_corner_measure_seekbar);
        this.cornerSeekBar.setCurrentDegrees(0);
        this.textSizeSeekBar = findViewById(R.id.text_size_seekbar);
        this.frameImage = findViewById(R.id.image_frame);
        this.changeImageButton = findViewById(R.id.change_image_button);
        this.rotateImageButton = findViewById(R.id.rotate_image_button);
        this.collageEditBarButton = findViewById(R.id.collage_edit_bar_button);
        this.stickersButton = findViewById(R.id.stickers_button);
        this.framesButton = findViewById(R.id.frames_button);
        this.textButton = findViewById(R.id.text_button);
        this.flipHorizontalButton = findViewById(R.id.flip_horizontal_image_button);
        this.flipVerticalButton = findViewById(R.id.flip_vertical_image_button);
        this.borderColorButton = findViewById(R.id.border_color_image_button);
        this.roundCornerButton = findViewById(R.id.round_corner_image_button);
        this.textSizeButton = findViewById(R.id.text_size_button);
        this.textColorButton = findViewById(R.id.text_color_button);
        this.collageEditBar = findViewById(R.id.collage_edit_bar);
        this.textEditBar = findViewById(R.id.text_edit_bar);
        this.stickerTab = findViewById(R.id.sticker_tab);
        this.framesTab = findViewById(R.id.frames_tab);
        this.textSizeBar = findViewById(R.id.text_size_bar);
        this.stickersCategoryView = findViewById(R.id.stickers_category_view);
        this.frameRecyclerView = findViewById(R.id.collage_frame_view);
    }

    /**
     * Sends a PUT to serverUrl with the JSON body {"action":"getPhotoFramesUrls"} on a new request
     * queue. Volley delivers both callbacks on the main thread, so handleFrameUrlsResponse can
     * touch views directly. On a network error only a toast is shown and no frame adapter is
     * attached.
     */
    private void fetchFrameUrls() {
        HashMap<String, String> request = new HashMap<>();
        request.put("action", "getPhotoFramesUrls");
        Volley.newRequestQueue(this).add(new JsonObjectRequest(Request.Method.PUT, this.serverUrl, new JSONObject(request), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                CollageActivity.this.handleFrameUrlsResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(CollageActivity.this, "There was an error while fetching frames from the server", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * The banner starts hidden unless a network is present. No load is requested here; the first
     * load happens when startAds posts the refresh task from onResume.
     */
    private void setupAds() {
        this.adView = findViewById(R.id.adView);
        this.adView.setVisibility(View.GONE);
        this.adView.setVisibility(isNetworkConnected() ? View.VISIBLE : View.GONE);
        setAdListener();
    }

    /**
     * Online, it issues a single load request and does not reschedule, leaving visibility to the
     * listener. Offline, it removes any pending refresh before posting a new one after
     * defaultAdDelay, so at most one retry is queued.
     */
    private final void loadAd() {
        if (isNetworkConnected()) {
            this.adView.loadAd(new AdRequest.Builder().build());
            return;
        }
        this.currentAdDelay = this.defaultAdDelay;
        this.adHandler.removeCallbacks(this.adRefreshTask);
        this.adHandler.postDelayed(this.adRefreshTask, this.currentAdDelay);
    }

    /**
     * The banner is shown only after a successful load and hidden on any failure; the other
     * callbacks only log.
     */
    private void setAdListener() {
        this.adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                Log.d("Ads", "onAdLoaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ads", "onAdFailedToLoad: " + getAdErrorText(errorCode));
                adView.setVisibility(View.GONE);
            }

            public void onAdOpened() {
                Log.d("Ads", "onAdOpened");
            }

            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");
            }

            public void onAdLeftApplication() {
                Log.d("Ads", "onAdLeftApplication");
            }
        });
    }

    @Override
    public void onColorSelected(int color) {
        this.texts.get(this.selectedTextIndex).setTextColor(color);
    }
    /**
     * Called when a text view is chosen. It records the view's id as selectedTextIndex, clears the
     * pressed edit state on all texts and sets it on the chosen one, closes every other panel,
     * then greys the text button and reveals the text edit bar. The view must be in texts, because
     * indexOf gives -1 otherwise and get(-1) throws.
     */
    public void selectTextEditView(TextEditView textEditView) {
        this.selectedTextIndex = textEditView.getId();
        int indexOf = this.texts.indexOf(textEditView);
        for (int i = 0; i < this.texts.size(); i++) {
            this.texts.get(i).clearPressedEditButton();
        }
        this.texts.get(indexOf).setPressedEditButton(textEditView);
        this.textEditOpen = false;
        if (this.textSizeOpen) {
            this.textSizeOpen = false;
            hideView(this.textSizeBar);
        }
        if (this.stickersOpen) {
            this.stickersButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            this.stickersOpen = false;
            hideView(this.stickerTab);
        }
        if (this.framesOpen) {
            this.framesOpen = false;
            hideView(this.framesTab);
        }
        if (this.roundCornerOpen) {
            this.roundCornerOpen = false;
            hideView(this.cornerSeekBar);
        }
        if (this.collageEditOpen) {
            this.collageEditBarButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            this.collageEditOpen = false;
            hideView(this.collageEditBar);
        }
        this.textButton.setBackgroundColor(getResources().getColor(R.color.grey));
        this.textEditOpen = true;
        revealView(this.textEditBar);
    }

    /**
     * Closes the text edit bar and the text size bar if either is open, restoring the text button
     * colour; it leaves the other panels untouched.
     */
    public void clearTextTabs() {
        if (this.textEditOpen) {
            this.textButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            this.textEditOpen = false;
            hideView(this.textEditBar);
        }
        if (this.textSizeOpen) {
            this.textButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            this.textSizeOpen = false;
            hideView(this.textSizeBar);
        }
    }

    /**
     * True only when an active network exists and reports both connected and available; with no
     * active network, for example in airplane mode, it returns false.
     */
    public boolean isNetworkConnected() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    /**
     * Visibility follows connectivity, the ad view is resumed, and any pending refresh is replaced
     * by one posted with zero delay, so loadAd runs on the next pass of the main loop.
     */
    public void startAds() {
        Log.i("Ads", "Starts");
        this.adView.setVisibility(isNetworkConnected() ? View.VISIBLE : View.GONE);
        this.adView.resume();
        this.adHandler.removeCallbacks(this.adRefreshTask);
        this.adHandler.postDelayed(this.adRefreshTask, 0);
    }

    /**
     * Removing the callback also ends the offline retry loop started by loadAd.
     */
    public void stopAds() {
        Log.e("Ads", "Ends");
        this.adHandler.removeCallbacks(this.adRefreshTask);
        this.adView.pause();
    }

    /**
     * adView is nulled afterwards, so no other ad method may run after this; only onDestroy calls
     * it.
     */
    public void destroyAds() {
        Log.e("Ads", "Destroy");
        this.adView.destroy();
        this.adView = null;
    }

    /**
     * Handles the gallery pick started by change_image_button. It decodes with inSampleSize 2, so
     * a 4000x3000 photo becomes 2000x1500, a quarter of the pixels, and replaces the selected
     * piece. Cancelled picks fail the RESULT_OK check, and an IOException leaves the piece
     * unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == this.pickImageRequestCode && resultCode == RESULT_OK) {
            Uri data = intent.getData();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            try {
                this.inputStream = getContentResolver().openInputStream(data);
                this.sourceBitmap = BitmapFactory.decodeStream(this.inputStream, null, options);
                this.inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            this.puzzleView.replace(this.sourceBitmap);
        }
    }

    /**
     * Central handler for the tool buttons; every tap first logs an analytics event. Panel buttons
     * toggle: if their own panel is open they close it and return; otherwise they close the
     * others, grey their own button and reveal their panel.
     */
    public void onClick(View view) {
        int i = 0;

        switch (view.getId()) {

            case R.id.border_color_image_button:
                this.analytics.trackEvent("Collage Border Color Button", "Button_Tapped");
                int[] borderColors = getResources().getIntArray(R.array.colors_array);
                ColorPickerDialog borderColorPicker = new ColorPickerDialog();
                // Builds the picker from the colors_array resource, laid out in 4 columns, with
                // one swatch per colour.
                borderColorPicker.initialize(R.string.color_border_choose, borderColors, R.color.black, 4, borderColors.length);
                borderColorPicker.show(getFragmentManager(), "dialog");
                // Changes the puzzle view's background, which is the colour seen in the 10 px
                // padding around the pieces.
                borderColorPicker.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        CollageActivity.this.puzzleView.setBackgroundColor(color);
                    }
                });
                return;
            case R.id.change_image_button:
                this.analytics.trackEvent("Collage Image Replace Button", "Button_Tapped");
                // Image actions need a selected piece; getSelectedPiece returns a boolean here,
                // and without a selection only a toast is shown.
                if (!this.puzzleView.getSelectedPiece()) {

                    Toast.makeText(this, "Please select the image to replace", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The picked image comes back through onActivityResult, matched by
                // pickImageRequestCode.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), this.pickImageRequestCode);
                return;
            case R.id.collage_edit_bar_button:
                this.analytics.trackEvent("Collage Edit Button", "Button_Tapped");
                if (this.collageEditOpen) {
                    this.collageEditBarButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.collageEditOpen = false;
                    hideView(this.collageEditBar);
                    return;
                }
                // Before opening the edit bar, every other panel is closed so only one tool strip
                // shows at a time.
                if (this.textSizeOpen) {
                    this.textSizeOpen = false;
                    hideView(this.textSizeBar);
                }
                if (this.textEditOpen) {
                    this.textButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.textEditOpen = false;
                    hideView(this.textEditBar);
                }
                if (this.framesOpen) {
                    this.framesButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.framesOpen = false;
                    hideView(this.framesTab);
                }
                if (this.roundCornerOpen) {
                    this.roundCornerOpen = false;
                    hideView(this.cornerSeekBar);
                }
                if (this.stickersOpen) {
                    this.stickersButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.stickersOpen = false;
                    hideView(this.stickerTab);
                }
                this.collageEditBarButton.setBackgroundColor(getResources().getColor(R.color.grey));
                this.collageEditOpen = true;
                revealView(this.collageEditBar);
                return;
            case R.id.flip_horizontal_image_button:
                this.analytics.trackEvent("Collage Image Horizontal Flip Button", "Button_Tapped");
                if (!this.puzzleView.getSelectedPiece()) {

                    Toast.makeText(this, "Please select the image to flip", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Acts only on the piece currently selected in the puzzle view.
                this.puzzleView.flipHorizontally();
                return;
            case R.id.flip_vertical_image_button:
                this.analytics.trackEvent("Collage Image Vertical Flip Button", "Button_Tapped");
                if (!this.puzzleView.getSelectedPiece()) {

                    Toast.makeText(this, "Please select the image to flip", Toast.LENGTH_SHORT).show();
                    return;
                }
                this.puzzleView.flipVertically();
                return;
            case R.id.frames_button:
                this.analytics.trackEvent("Collage Frames Button", "Button_Tapped");
                if (this.framesOpen) {
                    this.framesButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.framesOpen = false;
                    hideView(this.framesTab);
                    return;
                }
                if (this.textSizeOpen) {
                    this.textSizeOpen = false;
                    hideView(this.textSizeBar);
                }
                if (this.textEditOpen) {
                    this.textButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.textEditOpen = false;
                    hideView(this.textEditBar);
                }
                if (this.stickersOpen) {
                    this.stickersButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.stickersOpen = false;
                    hideView(this.stickerTab);
                }
                if (this.roundCornerOpen) {
                    this.roundCornerOpen = false;
                    hideView(this.cornerSeekBar);
                }
                if (this.collageEditOpen) {
                    this.collageEditBarButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.collageEditOpen = false;
                    hideView(this.collageEditBar);
                }
                this.framesButton.setBackgroundColor(getResources().getColor(R.color.grey));
                this.framesOpen = true;
                revealView(this.framesTab);
                return;
            case R.id.rotate_image_button:
                this.analytics.trackEvent("Collage Image Rotate Button", "Button_Tapped");
                if (!this.puzzleView.getSelectedPiece()) {

                    Toast.makeText(this, "Please select the image to rotate", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each tap turns the selected piece a further 90 degrees, so four taps bring it
                // back to where it started.
                this.puzzleView.rotate(90.0f);
                return;
            // Unlike the other panel buttons, opening the corner bar closes only the collage edit
            // bar; other open panels stay as they are.
            case R.id.round_corner_image_button:
                this.analytics.trackEvent("Collage Round Corners Bar Button", "Button_Tapped");
                if (this.roundCornerOpen) {
                    this.roundCornerOpen = false;
                    hideView(this.cornerSeekBar);
                    return;
                }
                if (this.collageEditOpen) {
                    this.collageEditBarButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.collageEditOpen = false;
                    hideView(this.collageEditBar);
                }

                this.roundCornerOpen = true;
                revealView(this.cornerSeekBar);
                return;
            case R.id.stickers_button:
                this.analytics.trackEvent("Collage Stickers Button", "Button_Tapped");
                if (this.stickersOpen) {
                    this.stickersButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.stickersOpen = false;
                    hideView(this.stickerTab);
                    return;
                }
                if (this.textSizeOpen) {
                    this.textSizeOpen = false;
                    hideView(this.textSizeBar);
                }
                if (this.textEditOpen) {
                    this.textButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.textEditOpen = false;
                    hideView(this.textEditBar);
                }
                if (this.framesOpen) {
                    this.framesButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.framesOpen = false;
                    hideView(this.framesTab);
                }
                if (this.roundCornerOpen) {
                    this.roundCornerOpen = false;
                    hideView(this.cornerSeekBar);
                }
                if (this.collageEditOpen) {
                    this.collageEditBarButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.collageEditOpen = false;
                    hideView(this.collageEditBar);
                }
                this.stickersButton.setBackgroundColor(getResources().getColor(R.color.grey));
                this.stickersOpen = true;
                revealView(this.stickerTab);
                return;
            // Closes every panel, including both text bars, then always adds a new text view; this
            // button never toggles.
            case R.id.text_button:
                this.analytics.trackEvent("Collage Text Button", "Button_Tapped");
                if (this.framesOpen) {
                    this.framesButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.framesOpen = false;
                    hideView(this.framesTab);
                }
                if (this.textSizeOpen) {
                    this.textSizeOpen = false;
                    hideView(this.textSizeBar);
                }
                if (this.textEditOpen) {
                    this.textButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.textEditOpen = false;
                    hideView(this.textEditBar);
                }
                if (this.stickersOpen) {
                    this.stickersButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.stickersOpen = false;
                    hideView(this.stickerTab);
                }
                if (this.roundCornerOpen) {
                    this.roundCornerOpen = false;
                    hideView(this.cornerSeekBar);
                }
                if (this.collageEditOpen) {
                    this.collageEditBarButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    this.collageEditOpen = false;
                    hideView(this.collageEditBar);
                }

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                this.currentText = new EditableTextView(this);
                this.currentText.setId(this.nextTextId);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.currentText.getLayoutParams();
                // Size comes from the _150sdp by _125sdp dimensions; each margin is nextInt(499) +
                // 1, a value from 1 to 499 px, so new texts land at scattered positions.
                marginLayoutParams.width = Math.round(getResources().getDimension(R.dimen._150sdp));
                marginLayoutParams.height = Math.round(getResources().getDimension(R.dimen._125sdp));
                marginLayoutParams.leftMargin = new Random().nextInt(499) + 1;
                marginLayoutParams.topMargin = new Random().nextInt(499) + 1;
                this.currentText.setLayoutParams(marginLayoutParams);
                // The id was assigned before this increment, so the first text gets id 0, matching
                // its position 0 in texts.
                this.nextTextId++;
                this.texts.add(this.currentText);
                this.collageLayout.addView(this.currentText);
                return;
            // Shows the shared colour picker for each text view that has focus; with no focused
            // text nothing happens. The chosen colour is applied through onColorSelected.
            case R.id.text_color_button:
                this.analytics.trackEvent("Collage Text Color Button", "Button_Tapped");
                while (i < this.texts.size()) {
                    if (this.texts.get(i).hasFocus()) {
                        int[] textColors = getResources().getIntArray(R.array.colors_array);

                        this.textColorPicker.initialize(R.string.color_text_choose, textColors, R.color.white, 4, textColors.length);
                        this.textColorPicker.show(getFragmentManager(), "dialog");
                    }
                    i++;
                }
                return;
            // Toggles the size bar only while some text has focus, closing the text edit bar when
            // opening; seek bar moves then reach onProgressChanged.
            case R.id.text_size_button:
                this.analytics.trackEvent("Collage Text Size Button", "Button_Tapped");
                while (i < this.texts.size()) {
                    if (this.texts.get(i).hasFocus()) {
                        if (this.textSizeOpen) {
                            this.textSizeOpen = false;
                            hideView(this.textSizeBar);
                        } else {
                            if (this.textEditOpen) {
                                this.textButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                this.textEditOpen = false;
                                hideView(this.textEditBar);
                            }
                            this.textSizeOpen = true;
                            revealView(this.textSizeBar);
                        }
                    }
                    i++;
                }
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_collage);
        this.collageType = getIntent().getIntExtra("type", 0);
        this.pieceCount = getIntent().getIntExtra("piece_size", 0);
        this.themeId = getIntent().getIntExtra("theme_id", 0);
        this.photoPaths = getIntent().getStringArrayListExtra("photos_array");
        this.serverUrl = getString(R.string.server_url);
        this.puzzleLayout = LayoutProvider.getPuzzleLayout(this.collageType, this.pieceCount, this.themeId);
        this.analytics = new AnalyticsTracker(this);
        this.analytics.trackScreen(this, "Collage Setup Screen");
        initViews();
        setupAds();
        this.textColorPicker = new ColorPickerDialog();
        this.stickerReceiver = new StickerReceiver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        for (int i = 0; i < this.pieceCount; i++) {
            Uri photoUri = Uri.parse("file://" + this.photoPaths.get(i));
            try {
                this.inputStream = getContentResolver().openInputStream(photoUri);
                this.sourceBitmap = BitmapFactory.decodeStream(this.inputStream, null, options);
                this.inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }

            this.puzzleView.addPiece(this.sourceBitmap);
        }
        // The corner bar starts at the puzzle view's line size (4, set in initViews) within 0..45
        // degrees, and each scroll passes the degree value straight to setPieceRadian.
        this.cornerSeekBar.setCurrentDegrees(this.puzzleView.getLineSize());
        this.cornerSeekBar.setDegreeRange(0, 45);
        this.cornerSeekBar.setScrollingListener(new DegreeSeekBar.ScrollingListener() {
            @Override
            public void onScrollStart() {
            }

            @Override
            public void onScroll(int degrees) {
                CollageActivity.this.puzzleView.setPieceRadian(degrees);
            }

            @Override
            public void onScrollEnd() {
            }
        });
        // The next button clears piece handling so selection handles are not captured, snapshots
        // collageLayout, compresses it to JPEG at quality 70 and passes the bytes to
        // CollageFilterActivity under the "byte_array" extra.
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                analytics.trackEvent("Collage Setup Done Button", "Button_Tapped");
                puzzleView.clearHandling();
                Bitmap collage = captureLayout(collageLayout);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                collage.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                Intent intent = new Intent(CollageActivity.this, CollageFilterActivity.class);
                intent.putExtra("byte_array", byteArrayOutputStream.toByteArray());
                startActivity(intent);
            }
        });

        this.changeImageButton.setOnClickListener(this);
        this.rotateImageButton.setOnClickListener(this);
        this.collageEditBarButton.setOnClickListener(this);
        this.stickersButton.setOnClickListener(this);
        this.framesButton.setOnClickListener(this);
        this.textButton.setOnClickListener(this);
        this.flipHorizontalButton.setOnClickListener(this);
        this.flipVerticalButton.setOnClickListener(this);
        this.borderColorButton.setOnClickListener(this);
        this.roundCornerButton.setOnClickListener(this);
        this.textSizeButton.setOnClickListener(this);
        this.textColorButton.setOnClickListener(this);
        // The activity itself receives text colours and text size changes, which both act on
        // selectedTextIndex.
        this.textColorPicker.setOnColorSelectedListener(this);
        this.textSizeSeekBar.setOnSeekBarChangeListener(this);
        // Category tabs get the support fragment manager so the adapter can manage its own
        // fragments.
        this.stickerCategoryAdapter = new StickerCategoryAdapter(this, this.categoryIcons, this.categoryNames, getSupportFragmentManager());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.stickersCategoryView.setLayoutManager(linearLayoutManager);
        this.stickersCategoryView.setHasFixedSize(true);
        this.stickersCategoryView.setAdapter(this.stickerCategoryAdapter);
        // Frames are fetched only if a network is present at creation; nothing in this class
        // retries later.
        if (isNetworkConnected()) {
            fetchFrameUrls();
        } else {
            Toast.makeText(this, "No internet connected can't load frames", Toast.LENGTH_SHORT).show();
        }
        // Selection is not acted on here; the piece actions ask getSelectedPiece at tap time
        // instead.
        this.puzzleView.setOnPieceSelectedListener(new PuzzleView.OnPieceSelectedListener() {
            @Override
            public void onPieceSelected(PuzzlePiece piece, int position) {
            }
        });

    }

    /**
     * Ads are destroyed only when the adsRemoved flag on GlobalApplication is false, matching the
     * checks in onPause and onResume.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            destroyAds();
        }
    }

    /**
     * The home arrow behaves like Back. The method always returns false, so normal menu processing
     * continues for every item.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return false;
    }

    /**
     * Unregistering here pairs with the registration in onResume, so stickers are only received
     * while the activity is resumed.
     */
    protected void onPause() {
        super.onPause();
        unregisterReceiver(this.stickerReceiver);
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            stopAds();
        }
    }

    /**
     * Applies the raw progress value as the text size of the text at selectedTextIndex, whether
     * the change came from the user or not.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.texts.get(this.selectedTextIndex).setTextSize(progress);
    }

    /**
     * Registers for the "sticker_broadcast" action. When ads are removed the banner is simply
     * hidden; otherwise startAds resumes the refresh cycle.
     */
    protected void onResume() {
        super.onResume();
        this.nextButton.setVisibility(View.VISIBLE);
        registerReceiver(this.stickerReceiver, new IntentFilter("sticker_broadcast"));
        if (((GlobalApplication) getApplication()).adsRemoved) {
            this.adView.setVisibility(View.GONE);
        } else {
            startAds();
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Inner class so it can reach the activity's fields. Each broadcast builds a StickerView from
     * the "sticker_url" extra, sizes it to a _150sdp square, gives it the next sticker id, and
     * appends it to stickers and collageLayout. The new view becomes currentSticker.
     */
    public class StickerReceiver extends BroadcastReceiver {
        String stickerUrl;
        public void onReceive(Context context, Intent intent) {
            this.stickerUrl = intent.getStringExtra("sticker_url");
            currentSticker = new StickerView(context, this.stickerUrl);
            currentSticker.setLayoutParams(new ViewGroup.LayoutParams(Math.round(getResources().getDimension(R.dimen._150sdp)), Math.round(getResources().getDimension(R.dimen._150sdp))));
            currentSticker.setId(nextStickerId);
            nextStickerId++;
            stickers.add(currentSticker);
            collageLayout.addView(currentSticker);
        }
    }
}
