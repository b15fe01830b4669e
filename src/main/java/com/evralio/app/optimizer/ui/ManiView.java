/*
 * Builds the lock screen from stored preferences once its layout is inflated: the background from
 * key_gallery or the key_wallpaper index, the optional photo, and the slide text colour. It hands
 * two inflated children to a ViewPager and listens for page changes. It forwards every unlock to
 * the LockScreenOverlay given by setListener, which hides it. Until setListener is called, unlocks
 * do nothing and only the page moves.
 */
package com.evralio.app.optimizer.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.a.PreferenceHelper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evralio.app.optimizer.activity.Wallpaper;
import com.evralio.app.optimizer.ads.AdHelper;
import com.evralio.app.optimizer.os8.lockscreen.R;
import com.evralio.app.optimizer.overlay.LockScreenOverlay;

/**
 * The lock screen: a pager whose page 0 is the PIN pad and page 1 the clock with "slide to
 * unlock". It opens on page 1; reaching page 0 with no password set unlocks.
 */
public class ManiView extends FrameLayout implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    /**
     * Receives hide() on every unlock; while it is null, unlocks are ignored.
     */
    private LockScreenOverlay listener;

    public ManiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        // A non-empty gallery path wins over the built-in wallpaper; saving a built-in wallpaper
        // empties key_gallery, as the tests show.
        String gallery = PreferenceHelper.getPreferenceString(context, "key_gallery", "");
        if (gallery.isEmpty()) {
            // key_wallpaper indexes Wallpaper.wallpaperIds and is 0 when unset.
            setBackgroundResource(Wallpaper.wallpaperIds[PreferenceHelper.getPreferenceInt(context, "key_wallpaper", 0)]);
        } else {
            // createFromPath returns null when the file can't be decoded, and that leaves the view
            // with no background.
            setBackgroundDrawable(Drawable.createFromPath(gallery));
        }
        String photo = PreferenceHelper.getPreferenceString(context, "key_my_photo", "");
        if (!photo.isEmpty()) {
            ((ImageView) findViewById(R.id.my_photo)).setImageDrawable(Drawable.createFromPath(photo));
        }
        SlideView slideView = (SlideView) findViewById(R.id.slide_view);
        // The default is white, matching the colour dialog's default.
        slideView.setTextColor(PreferenceHelper.getPreferenceInt(context, "key_text_color", Color.WHITE));
        slideView.setHighlighted(true);
        slideView.refreshSlide();

        PinView pinView = (PinView) findViewById(R.id.pin_view);
        pinView.setListener(this);
        // An index in this array is a page number, so page 0 is the PIN pad and page 1 the main
        // page.
        final View[] pages = {pinView, findViewById(R.id.main_page)};
        pager = (ViewPager) findViewById(R.id.pager);
        // The pages are the pager's own inflated children, so the adapter only hands them out.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return pages[position];
            }

            // Left empty because the views are never removed, so paging back finds them still in
            // place.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself, so an identity check is enough.
                return view == object;
            }
        });
        // Called before the listener is attached, so opening on page 1 never reaches
        // onPageSelected.
        pager.setCurrentItem(1);
        pager.setOnPageChangeListener(this);
    }

    public void setListener(LockScreenOverlay listener) {
        this.listener = listener;
    }

    /**
     * Brings the PIN pad, or with no password the unlock.
     */
    public void onUnlockRequest() {
        // A move from page 1 fires onPageSelected, which unlocks at once when no password is
        // stored; if the pager is already on page 0, nothing fires.
        pager.setCurrentItem(0);
    }

    public void onUnlock() {
        if (listener != null) {
            listener.hide();
        }
    }

    /**
     * Unlocks, then pulls down the notification shade.
     */
    public void openNotification() {
        // Unlocks first, so a failure to expand the shade below still leaves the screen unlocked.
        onUnlock();
        try {
            Object statusBar = getContext().getSystemService("statusbar");
            // Calls expandNotificationsPanel on the status bar service by reflection; any
            // exception is printed and otherwise ignored.
            statusBar.getClass().getMethod("expandNotificationsPanel").invoke(statusBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // With a password set, reaching page 0 only shows the PIN pad.
        if (position == 0 && !AdHelper.hasPassword(getContext())) {
            onUnlock();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
