/*
 * Lets the user pick one image or several from a system chooser, shows them in one or two
 * draggable views over a background named by the launching intent, and turns the whole layout into
 * a bitmap to save as a PNG or share through the media store. onCreate wires the views and the
 * pick button, and onActivityResult loads the picked images and only then attaches the save and
 * share listeners. Both actions go through captureCollage, which feeds either saveBitmap or
 * insertBitmap and then shareImage. saveCount is static, so the count that spaces out interstitial
 * ads is shared by every instance of this screen in the process.
 */
package com.bramerel.collagemaker.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.screen.capture.util.ScreenCapture;
import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.ads.BackgroundAdHelper;
import com.bramerel.collagemaker.util.CollageView;
import com.bramerel.collagemaker.util.ImageTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomCollageMain extends AppCompatActivity {

    ImageButton pickButton, shareButton, saveButton;
    RelativeLayout mainLayout;
    ImageView backgroundView;
    CollageView collageView1, collageView2;
    /**
     * Matched in onActivityResult so that only results from the image chooser are handled.
     */
    int pickRequestCode = 1;
    /**
     * Counts single-image saves across instances: starting from 0, saves one and two raise it to 1
     * and 2, save three finds 2, shows the ad and resets, ending at 1, so the ad appears on the
     * third, fifth, seventh save and so on.
     */
    static int saveCount;
    /**
     * Holds the latest capture; captureCollage overwrites it on every save or share.
     */
    Bitmap collageBitmap;
    /**
     * Set only on a single pick, from the media DATA column of the picked URI.
     */
    String selectedImagePath;
    List<String> selectedPaths;
    ScreenCapture collageRenderer;
    BackgroundAdHelper interstitialManager;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_collage_main);
        interstitialManager = new BackgroundAdHelper(CustomCollageMain.this);

        // The request is not awaited; setup continues whatever the user answers.
        requestStoragePermission();
        collageView1 = findViewById(R.id.imgView1);
        collageView2 = findViewById(R.id.imgView2);

        backgroundView = findViewById(R.id.background);

        mainLayout = findViewById(R.id.mainLayout);

        // Returning true consumes any touch that reaches the layout itself, so it is not passed
        // further up.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Each image view gets its own listener instance rather than sharing one.
        findViewById(R.id.imgView1).setOnTouchListener(new ImageTouchListener());
        findViewById(R.id.imgView2).setOnTouchListener(new ImageTouchListener());

        // The resource id comes from the caller's "background" extra, defaulting to 0 when absent.
        int background = getIntent().getIntExtra("background", 0);
        backgroundView.setImageResource(background);

        pickButton = findViewById(R.id.pick);
        shareButton = findViewById(R.id.share);
        saveButton = findViewById(R.id.save);


        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setType("image/*");
                // With multiple selection allowed, the result can carry its images in ClipData
                // instead of getData, which is why onActivityResult checks both.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickRequestCode);
            }
        });



    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When an Image is picked
        try {
            // A cancelled pick, another request code or a null intent all fall to the "haven't
            // picked" toast.
            if (requestCode == pickRequestCode && resultCode == RESULT_OK
                    && data != null) {
                String[] filesPathColumn = {MediaStore.Images.Media.DATA};
                selectedPaths = new ArrayList<String>();
                // A single pick arrives through getData; otherwise the images are read from
                // ClipData in the else branch.
                if (data.getData() != null) {
                    Toast.makeText(CustomCollageMain.this, "Drag the image to adjust", Toast.LENGTH_SHORT).show();
                    collageView1.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);



                    Uri uri =data.getData();

                    // The image is decoded from the content stream, with the URI string as the
                    // drawable's source name.
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    final Drawable image = Drawable.createFromStream(inputStream, uri.toString());
                    inputStream.close();
                    collageView1.setImageDrawable(image);


                    // Listeners are attached only after an image is loaded, and each new pick
                    // replaces the previous ones.
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            collageBitmap = captureCollage();
                            Uri uri = insertBitmap(CustomCollageMain.this, collageBitmap);
                            shareImage(uri);
                        }
                    });

                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            collageBitmap = captureCollage();
                            saveBitmap(collageBitmap);

                            // The check runs right after the save thread starts, not after the
                            // file is written.
                            if (saveCount == 2) {
                                interstitialManager.showAd();
                                saveCount = 0;
                            }

                            saveCount++;

                        }
                    });



                    // Get the cursor
                    Cursor cursor = getContentResolver().query(uri,
                            filesPathColumn, null, null, null);
                    // Move to first row
                    try {
                        // This lookup runs after the image is already shown, so an exception here
                        // still leaves the image visible while the outer catch shows the error
                        // toast.
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filesPathColumn[0]);
                        selectedImagePath = cursor.getString(columnIndex);
                    } finally {
                        cursor.close();
                    }



                } else{
                    Toast.makeText(CustomCollageMain.this, "Drag the images to adjust", Toast.LENGTH_SHORT).show();
                    saveButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    collageView1.setVisibility(View.VISIBLE);
                    collageView2.setVisibility(View.VISIBLE);

                if (data.getClipData()!= null) {
                    ClipData clipData = data.getClipData();
                    ArrayList<Uri> pickedUris = new ArrayList<Uri>();
                    for (int i=0 ; i < clipData.getItemCount(); i++){
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri =item.getUri();
                        pickedUris.add(uri);


                    }

                    Log.v( "LOG_TAG", "Selected Images" + pickedUris.size());

                    // Only the first two picked images are placed; the log line above reports how
                    // many were picked in total.
                    Uri uri_1 = pickedUris.get(0);
                    Uri uri_2 = pickedUris.get(1);



                    InputStream inputStream1 = getContentResolver().openInputStream(uri_1);
                    InputStream inputStream2 = getContentResolver().openInputStream(uri_2);

                    // Both streams are opened before either is decoded, and both are closed only
                    // after both drawables exist.
                    Drawable image1 = Drawable.createFromStream(inputStream1, uri_1.toString());
                    Drawable image2 = Drawable.createFromStream(inputStream2, uri_2.toString());
                    inputStream1.close();
                    inputStream2.close();

                    collageView1.setImageDrawable(image1);
                    collageView2.setImageDrawable(image2);

                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            collageBitmap = captureCollage();
                            Uri uri = insertBitmap(CustomCollageMain.this, collageBitmap);
                            shareImage(uri);
                        }
                    });

                    // Unlike the single-image save, this listener leaves saveCount alone, so saves
                    // here never bring up the interstitial.
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            collageBitmap = captureCollage();
                            saveBitmap(collageBitmap);
                        }
                    });

                      }
                    }

            } else {
                Toast
                        .makeText(this, "You haven't picked Image", Toast.LENGTH_LONG)
                        .show();
            }
        } catch (Exception e) {
            // Any failure while opening streams, decoding or querying ends here with one generic
            // message.
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG)
                    .show();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * A new renderer is built over mainLayout on each call; the result is kept in collageBitmap
     * and also returned.
     */
    Bitmap captureCollage() {

        collageRenderer = new ScreenCapture(CustomCollageMain.this, mainLayout);
        collageBitmap = collageRenderer.capture();
        return collageBitmap;
    }

    /**
     * Writing happens on a new thread, so this returns before the file is written. Once it is,
     * the screen says so and closes; a failed write is said and the screen stays.
     */
    private void saveBitmap(final Bitmap bm) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Files go to "MyFolder" at the root of external storage, created on first save.
                File storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "MyFolder");
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }

                // Names have one-second resolution, so two saves within the same second map to the
                // same file, and the earlier one is deleted first.
                String currentDateTimeString = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.US).format(new Date());
                File file = new File(storageDir, currentDateTimeString.concat(".png"));
                if (file.exists())
                    file.delete();
                try (FileOutputStream fileOutputStream = new FileOutputStream(file.getPath())) {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // Toasts and finish must run on the UI thread, so they are posted back from
                    // the worker; on success the screen closes.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(CustomCollageMain.this, "image saved successfully", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }catch (IOException e){
                    Log.e("PictureDemo", "Exception in photoCallback", e);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(CustomCollageMain.this, "There was an error while saving this collage", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }


    /**
     * The bitmap is added to the media store with the title "Title", and the returned string is
     * parsed into a content URI for sharing; a failed insert gives null.
     */
    public Uri insertBitmap(Context context, Bitmap bitmap) {
        String insertedUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return insertedUrl == null ? null : Uri.parse(insertedUrl);
    }

    private void shareImage(Uri uri) {
        // A null URI means the media-store insert failed, so nothing is shared.
        if (uri == null) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
            return;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TEXT, "");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    /**
     * Asks only for the storage permissions not yet granted, under request code 100; if both are
     * granted, no dialog appears.
     */
    private void requestStoragePermission() {
        int writePermission = ContextCompat.checkSelfPermission(CustomCollageMain.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(CustomCollageMain.this, Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(CustomCollageMain.this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    100);
        }
    }
}
