/*
 * Full-screen picker for the bundled wallpapers: a horizontally scrolling Gallery of thumbnails
 * drives an ImageSwitcher that shows the full image. The gallery reports a near-endless item
 * count, and every position is reduced modulo the ten images, so it wraps around in both
 * directions. Tapping a thumbnail starts an ImageLoadTask that decodes the full image off the main
 * thread, cancelling any load still in progress. Its result is drawn through a FullscreenDrawable,
 * and currentBitmap holds the bitmap on screen so it can be recycled when replaced or on destroy.
 * The OK button either returns the chosen index to the caller when started with extra_wallpaper,
 * or saves it as key_wallpaper and opens SettingsActivity.
 */
package com.evralio.app.optimizer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.a.PreferenceHelper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.evralio.app.optimizer.ads.AdHelper;
import com.evralio.app.optimizer.os8.lockscreen.R;

import java.io.IOException;
import java.io.InputStream;

public class Wallpaper extends Activity implements
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, ViewSwitcher.ViewFactory {

    /**
     * Full-size drawables, index-aligned with thumbIds; SettingsActivity indexes this array with
     * the returned extra_wallpaper value.
     */
    public static final Integer[] wallpaperIds = {
            R.drawable.wallpaper0,
            R.drawable.wallpaper1,
            R.drawable.wallpaper2,
            R.drawable.wallpaper3,
            R.drawable.wallpaper4,
            R.drawable.wallpaper5,
            R.drawable.wallpaper6,
            R.drawable.wallpaper7,
            R.drawable.wallpaper8,
            R.drawable.wallpaper9,
    };

    private final Integer[] thumbIds = {
            R.drawable.wallpaper0_small,
            R.drawable.wallpaper1_small,
            R.drawable.wallpaper2_small,
            R.drawable.wallpaper3_small,
            R.drawable.wallpaper4_small,
            R.drawable.wallpaper5_small,
            R.drawable.wallpaper6_small,
            R.drawable.wallpaper7_small,
            R.drawable.wallpaper8_small,
            R.drawable.wallpaper9_small
    };

    /**
     * Stretches the whole bitmap over a screen-sized rectangle without keeping the bitmap's aspect
     * ratio.
     */
    static final class FullscreenDrawable extends Drawable {
        private final Paint paint;
        private Bitmap bitmap;
        private Rect srcRect;
        private Rect dstRect;

        private int width;
        private  int height;

        FullscreenDrawable() {
            paint = new Paint();
        }

        final void setBitmap(Bitmap bitmap, Context context) {
            this.bitmap = bitmap;

            if (this.bitmap != null) {
                // The screen size is read only once; later bitmaps reuse the same destination
                // rectangle.
                if (this.width == 0 || this.height == 0) {
                    this.width = AdHelper.getScreenWidth(context);
                    this.height = AdHelper.getScreenHeight(context);
                    dstRect = new Rect(0, 0, this.width, this.height);
                }
                // Example: a 720x1280 bitmap on a 1080x1920 screen has srcRect 0,0,720,1280 scaled
                // into 0,0,1080,1920.
                this.srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // SRC mode writes the bitmap's pixels, alpha included, in place of whatever is
                // beneath.
                this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            }
        }

        @Override
        public final void draw(Canvas canvas) {
            if (this.bitmap != null) {
                canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, this.paint);
            }
        }

        @Override
        public final void setAlpha(int alpha) {
            // Ignore
        }

        @Override
        public final void setColorFilter(ColorFilter cf) {
            //Ignore
        }

        @Override
        public final int getOpacity() {
            // Reported as translucent whatever the bitmap contains.
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Adapter for the thumbnail strip; positions are unbounded and map onto thumbIds by modulo.
     */
    final class GalleryAdapter extends BaseAdapter {
        private Wallpaper wallpaper;

        GalleryAdapter(Activity activity) {
            this.wallpaper = Wallpaper.this;
            activity.getLayoutInflater();
        }

        @Override
        public final int getCount() {
            // The effectively unbounded count lets the Gallery scroll indefinitely; getView wraps
            // each position back into the ten thumbnails.
            return Integer.MAX_VALUE;
        }

        @Override
        public final Object getItem(int i) {
            return Integer.valueOf(i);
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final View getView(int position, View view, ViewGroup viewGroup) {
            ImageView imageView;
            // Recycled views are reused as they are, and only their image is replaced.
            if (view == null) {
                imageView = new ImageView(this.wallpaper);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
                        Gallery.LayoutParams.WRAP_CONTENT));
            } else {
                imageView = (ImageView) view;
            }
            // Example: position 10003 shows thumbIds[3].
            int resId = thumbIds[position % thumbIds.length];
            imageView.setImageResource(resId);
            Drawable drawable = imageView.getDrawable();
            // A null drawable means the thumbnail resource did not decode; the slot is left empty
            // and the failure is logged.
            if (drawable != null) {
                drawable.setDither(true);
            } else {
                Log.e("wallpaper", "Error decoding thumbnail resId=" + resId + " for wallpaper #" + position);
            }
            return imageView;
        }
    }

    private ImageSwitcher switcher;
    /**
     * Reused for every loaded wallpaper; only its bitmap changes.
     */
    private FullscreenDrawable wallpaperDrawable = new FullscreenDrawable();
    /**
     * The bitmap currently shown, recycled before it is replaced or when the activity is
     * destroyed.
     */
    private Bitmap currentBitmap = null;
    private Handler uiHandler = new Handler();
    /**
     * True when started with an extra_wallpaper extra; the OK button then returns the index
     * instead of saving it.
     */
    private boolean pickMode = false;
    /**
     * The most recent load, cancelled when a newer one starts.
     */
    private ImageLoadTask loadTask;

    /**
     * 图片加载任务
     */
    final class ImageLoadTask extends AsyncTask<Integer, Void, Bitmap> {
        private Wallpaper wallpaper;
        private BitmapFactory.Options options;

        ImageLoadTask() {
            this.wallpaper = Wallpaper.this;
            this.options = new BitmapFactory.Options();
            this.options.inDither = false;
            // ARGB_8888 keeps full color and alpha for the full-screen image.
            this.options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        private Bitmap decodeWallpaper(Integer... indexes) {
            Bitmap bitmap = null;
            if (!isCancelled()) {
                try {
                    InputStream stream = this.wallpaper.getResources()
                            .openRawResource(wallpaperIds[indexes[0] % wallpaperIds.length]);
                    try {
                        bitmap = BitmapFactory.decodeStream(stream);
                    } finally {
                        stream.close();
                    }
                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError the method returns null, and onPostExecute then leaves
                    // the current wallpaper in place.
                    System.gc();
                    Log.i("test", "OutOfMemoryError");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        protected final Bitmap doInBackground(Integer... indexes) {
            return decodeWallpaper(indexes);
        }

        final void cancelLoad() {
            // Asks the decoder to stop and interrupts the background thread, so onCancelled rather
            // than onPostExecute receives the result.
            this.options.requestCancelDecode();
            super.cancel(true);
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // A result that arrives after cancellation is freed instead of being displayed.
                if (isCancelled() || this.options.mCancel) {
                    bitmap.recycle();
                    return;
                }
                // Recycling the old bitmap before the swap keeps only one full-size image alive at
                // a time.
                if (this.wallpaper.currentBitmap != null) {
                    this.wallpaper.currentBitmap.recycle();
                    this.wallpaper.currentBitmap = null;
                    System.gc();
                }
                // setBitmap must come before setImageDrawable so the drawable already has its
                // rectangles when the switcher draws it.
                this.wallpaper.wallpaperDrawable.setBitmap(bitmap, this.wallpaper);
                this.wallpaper.currentBitmap = bitmap;
                this.wallpaper.switcher.setImageDrawable(this.wallpaper.wallpaperDrawable);
                // Cleared only after a successful display; a null result leaves loadTask pointing
                // at this finished task, which loadWallpaper then simply replaces.
                this.wallpaper.loadTask = null;
            }
        }

        @Override
        protected final void onCancelled(Bitmap bitmap) {
            // A cancelled task ends here instead of in onPostExecute; its bitmap is never shown.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wallpaper);
        this.switcher = (ImageSwitcher) findViewById(R.id.switcher);
        // makeView supplies the views that the ImageSwitcher swaps between.
        this.switcher.setFactory(this);

        final Gallery gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(new GalleryAdapter(this));
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);

        int savedIndex = PreferenceHelper.getPreferenceInt(this, "key_wallpaper", 0);
        // Example: a saved index of 3 selects position 10*1000+3 = 10003, far from both ends, so
        // the strip can scroll either way and still shows wallpaper 3.
        gallery.setSelection((thumbIds.length * 1000) + savedIndex);

        Intent intent = getIntent();
        // Only the presence of extra_wallpaper is checked; its value is not read.
        if (intent != null && intent.hasExtra("extra_wallpaper")) {
            this.pickMode = true;
        }

        final Wallpaper wallpaper = this;
        final View selectButton = findViewById(R.id.ok);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Gallery's current selection is used, reduced modulo the ten wallpapers.
                int pos = gallery.getSelectedItemPosition();

                if (wallpaper.pickMode) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("extra_wallpaper", pos % wallpaperIds.length);
                    wallpaper.setResult(RESULT_OK, resultIntent);
                    wallpaper.finish();
                } else {
                    SharedPreferences.Editor editor = PreferenceHelper.getSharePreference(wallpaper).edit();
                    editor.putInt("key_wallpaper", pos % wallpaperIds.length);
                    editor.putString("key_gallery", "");
                    editor.commit();
                    AdHelper.openActivity(wallpaper, SettingsActivity.class, true);
                }
            }
        });
        final View cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wallpaper.finish();
            }
        });

        // Shows the saved wallpaper at start, before any tap.
        loadWallpaper(savedIndex);
    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ImageSwitcher.LayoutParams(ImageSwitcher.LayoutParams.MATCH_PARENT,
                ImageSwitcher.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        loadWallpaper(index);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    private void loadWallpaper(int index) {
        // Only a task still pending or running is cancelled; a finished one is simply replaced.
        if (this.loadTask != null && this.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.loadTask.cancelLoad();
        }
        this.loadTask = (ImageLoadTask) new ImageLoadTask().execute(index);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the load and recycling the shown bitmap frees the full-size image when the
        // screen goes away.
        if (this.loadTask != null && this.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        if (this.currentBitmap != null) {
            this.currentBitmap.recycle();
            this.currentBitmap = null;
            System.gc();
        }
    }

}
