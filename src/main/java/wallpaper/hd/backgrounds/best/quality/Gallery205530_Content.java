/*
 * Shows a swipeable gallery of photos bundled as app assets, one page for each entry of the
 * photo_files string array, and lets the user toggle captions, share a photo or set it as
 * wallpaper. PhotoPagerAdapter builds a PhotoViewerFragment for each page and keeps weak
 * references to live pages so caption changes can reach them. captionsVisible is the shared
 * caption state and is saved under "CaptionState". Setting a wallpaper always passes through
 * checkStoragePermission, which either calls applyWallpaper at once or continues in
 * onRequestPermissionsResult once WRITE_EXTERNAL_STORAGE is granted. applyWallpaper copies the
 * asset with saveWallpaperFile and offers a MediaStore URI to other apps. A receiver registered in
 * onCreate and unregistered in onDestroy confirms wallpaper changes that this activity started.
 */
package wallpaper.hd.backgrounds.best.quality;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own page-change listener, so caption state follows the page being shown and
 * the page being dragged into view.
 */
public class Gallery205530_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{

    /**
     * Static, so every instance of this activity shares one helper; shouldShowPromo queries it
     * with the key "none".
     */
    private static AndromoActivity.PromoHelper promoHelper = new AndromoActivity.PromoHelper();
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    /**
     * Set to 2 by checkStoragePermission and used by the rationale dialog;
     * onRequestPermissionsResult handles only code 2.
     */
    private int permissionRequestCode;

    int pendingIndex = -1;

    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean restorePositionFromIntent = true;

    /**
     * Set once from DeviceCheck.isWallpaperBlocked() when the instance is built; it hides the
     * wallpaper menu entries and turns applyWallpaper into a no-op.
     */
    private boolean canSetWallpaper = !DeviceCheck.isWallpaperBlocked();

    private boolean canShare = true;

    private boolean captionsAvailable = true;

    /**
     * Registered for WALLPAPER_CHANGED in onCreate and unregistered in onDestroy, so it lives as
     * long as the activity.
     */
    private final BroadcastReceiver setWallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Set just before this activity streams a wallpaper, so the receiver shows its toast only for
     * changes started here and not for any other wallpaper change.
     */
    private boolean wallpaperChangePending = false;

    /**
     * Starts equal to captionsAvailable; onCreate replaces it with the saved state when there is
     * one.
     */
    private boolean captionsVisible = captionsAvailable;

    /**
     * Stays null until onCreate; the adapter is created after it is assigned, so every page built
     * by getItem receives the loader.
     */
    private ImageLoader imageLoader = null;

    // Copies the photo asset into the public pictures folder and returns its file:// URI
    private Uri saveWallpaperFile(int i, boolean isTempWallpaper)
    {
        Uri assetCopyUri;
        // getPhotoPath yields "" for an index outside the array or a blank entry, which makes this
        // method return null.
        String assetPath = getPhotoPath(i);
        if (assetPath != "")
        {
            Uri fileToAssetPathUri = Uri.parse(assetPath);
            if (fileToAssetPathUri != null)
            {
                String lastPathSegment = fileToAssetPathUri.getLastPathSegment();
                // The extension keeps its dot; for example "beach.jpg" gives ".jpg".
                String imageFileExt = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // When isTempWallpaper is true the file is named "wallpaper" plus the asset's
                // extension; otherwise the asset's own name is kept.
                if (isTempWallpaper)
                {
                    if (lastPathSegment == null || "".equals(lastPathSegment))
                    {
                        lastPathSegment = "wallpaper";
                        imageFileExt = ".jpg";
                    }
                    else
                    {
                        imageFileExt = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    }
                }
                else if (lastPathSegment == null || "".equals(lastPathSegment))
                {
                    lastPathSegment = "image";
                    imageFileExt = ".jpg";
                }
                // API 8 and later use the public Pictures directory; older versions build the same
                // Pictures path by hand under the external storage root.
                File file = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sunset Wallpaper") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sunset Wallpaper");
                if (!file.exists())
                {
                    file.mkdirs();
                }
                String absolutePath = file.getAbsolutePath();
                // If the chosen name is taken, a counter is appended; for example an existing
                // wallpaper.jpg leads to wallpaper1.jpg.
                String uniqueFileUri = absolutePath != null ? uniqueFileUri(absolutePath, lastPathSegment, imageFileExt) : null;
                if (uniqueFileUri != null)
                {
                    assetCopyUri = Uri.parse(uniqueFileUri);
                    file = assetCopyUri != null ? new File(assetCopyUri.getPath()) : null;
                }
                else
                {
                    assetCopyUri = null;
                    file = null;
                }
                if (file != null)
                {
                    try
                    {
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
                        // Asks the media scanner to index the new file, which lets applyWallpaper
                        // later find it in MediaStore by its path.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", assetCopyUri));
                    }
                    catch (IOException ioException)
                    {
                        // A failed copy is logged and a partial file deleted. The URI is still
                        // returned, so the file may be missing.
                        ioException.printStackTrace();
                        file.delete();
                    }
                }
            }
            else
            {
                assetCopyUri = null;
            }
        }
        else
        {
            assetCopyUri = null;
        }
        return assetCopyUri;
    }

    // Appends a counter to the file name until no file with that name exists in the directory
    private static String uniqueFileUri(String dirPath, String fileBase, String fileExt)
    {
        // Trace for base "wallpaper" and ext ".jpg": the loop checks wallpaper.jpg, then
        // wallpaper1.jpg, wallpaper2.jpg and so on, and stops at the first name that does not
        // exist.
        int i = 0;
        String fileName = fileBase + fileExt;
        File file = new File(dirPath, fileName);
        while (file.exists())
        {
            i++;
            StringBuilder builder = new StringBuilder();
            builder.append(fileBase);
            builder.append(i);
            builder.append(fileExt);
            fileName = builder.toString();
            file = new File(dirPath, fileName);
        }
        return "file://" + dirPath + File.separator + fileName;
    }

    /**
     * WALLPAPER_CHANGED fires for any change of wallpaper; the pending flag limits the toast to
     * one per change this activity started.
     */
    private class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (wallpaperChangePending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperChangePending = false;
            }
        }
    }

    /**
     * Pages are fragments whose state the base adapter saves and restores; this subclass also
     * keeps track of which page objects are live.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Maps a position to the fragment last instantiated there. The references are weak so that
         * removed pages can be collected, and onOptionsItemSelected reads them to update caption
         * state on pages that are not current.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        /**
         * The reference is cleared but the map entry stays, so readers must check get() for null
         * as well as the entry itself.
         */
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj)
        {
            super.destroyItem(viewGroup, i, obj);
            WeakReference<Fragment> reference = this.fragmentRefs.get(i);
            if (reference != null)
            {
                reference.clear();
            }
        }

        public final int getCount()
        {
            // The count is read from the resource array on every call, so it always matches the
            // files array that getItem indexes.
            return getResources().getStringArray(R.array.Gallery205530_photo_files).length;
        }

        public final Fragment getItem(int i)
        {
            Fragment fragment = null;
            Resources resources = getResources();
            if (resources != null)
            {
                // All three arrays are indexed with the same i, so titles and captions need at
                // least as many entries as photo_files, or getItem throws.
                String[] photoFiles = resources.getStringArray(R.array.Gallery205530_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery205530_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery205530_photo_captions);
                if (!(photoFiles == null || titles == null || captions == null))
                {
                    // A new page takes the caption visibility current at creation time, so pages
                    // built after a toggle already show the new state.
                    fragment = PhotoViewerFragment.newInstance("Gallery205530/gallery_990294_671315_205530/" + photoFiles[i], titles[i], captions[i], Gallery205530_Content.this.captionsVisible, Gallery205530_Content.this.imageLoader);
                }
            }
            return fragment;
        }

        public final Object instantiateItem(ViewGroup viewGroup, int i)
        {
            // The base adapter returns the fragment already held for this position or creates one
            // through getItem.
            Object instantiateItem = super.instantiateItem(viewGroup, i);
            if (instantiateItem != null)
            {
                WeakReference<Fragment> reference = this.fragmentRefs.get(i);
                if (reference != null)
                {
                    reference.clear();
                }
                // Replaces any earlier reference for this position so the map always points at the
                // fragment now in use.
                this.fragmentRefs.put(i, new WeakReference<>((Fragment) instantiateItem));
            }
            return instantiateItem;
        }
    }

    public void onPageScrollStateChanged(int i)
    {
    }

    private void setFragmentCaptions(int i, boolean visible, boolean animate)
    {
        // The range check covers onPageScrolled asking for i + 1 while on the last page.
        if (i >= 0 && i < this.pagerAdapter.getCount())
        {
            // instantiateItem is used as a lookup: it returns the page's existing fragment, or
            // creates one if the position has none yet.
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, i);
            if (photoViewerFragment != null)
            {
                photoViewerFragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * While dragging, page i and page i + 1 are both partly on screen, so both get the current
     * caption state without animation.
     */
    public void onPageScrolled(int i, float f, int offsetPixels)
    {
        setFragmentCaptions(i, this.captionsVisible, false);
        setFragmentCaptions(i + 1, this.captionsVisible, false);
    }

    @Override
    protected boolean isContentActivity()
    {
        return true;
    }

    public void onPageSelected(int i)
    {
        this.pager.activeView = null;
        setFragmentCaptions(i, this.captionsVisible, false);
    }

    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException
    {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try
        {
            // Copies in 8 KB chunks until read returns -1 at the end of the asset.
            byte[] buffer = new byte[8192];
            bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true)
            {
                int read = bufferedInputStream.read(buffer);
                if (read == -1)
                {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
        }
        catch (IOException ioException)
        {
            ioException.printStackTrace();
            throw ioException;
        }
        finally
        {
            // Both streams are closed in finally. An IOException from close is rethrown and
            // replaces any exception from the copy itself.
            try
            {
                if (bufferedInputStream != null)
                {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null)
                {
                    bufferedOutputStream.close();
                }
            }
            catch (IOException closeException)
            {
                closeException.printStackTrace();
                throw closeException;
            }
        }
    }

    /**
     * Returns a chooser intent, or null when sharing is turned off or the photo path is empty.
     */
    private Intent createShareIntent(int i)
    {
        Intent intent = null;
        if (this.canShare)
        {
            if (this.canShare)
            {
                intent = new Intent("android.intent.action.SEND");
                // The MIME type is image/jpeg whatever the asset's extension is.
                intent.setType("image/jpeg");
                String assetPath = getPhotoPath(i);
                if (assetPath != "")
                {
                    // The stream URI is the FileAssetProvider authority followed by the asset
                    // path, so the receiving app reads the asset through that provider and no copy
                    // is saved.
                    intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://wallpaper.hd.backgrounds.best.quality.provider.FileAssetProvider/" + assetPath));
                }
                else
                {
                    intent = null;
                }
            }
            if (intent != null)
            {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType()
    {
        return "Photo";
    }

    /**
     * For example, an entry "a.jpg" gives "Gallery205530/gallery_990294_671315_205530/a.jpg";
     * out-of-range indices and blank entries give "".
     */
    private String getPhotoPath(int i)
    {
        String[] fileNames = getResources().getStringArray(R.array.Gallery205530_photo_files);
        if (i < 0 || i >= fileNames.length || "".equals(fileNames[i]))
        {
            return "";
        }
        return "Gallery205530/gallery_990294_671315_205530/" + fileNames[i];
    }

    @Override
    protected String getActivityTitle()
    {
        return getString(R.string.Gallery205530_activity_title);
    }

    @Override
    protected boolean shouldShowPromo()
    {
        return promoHelper.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout()
    {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected int getThemeStyle()
    {
        // The two unpinned detail styles map to their pinned counterparts; any other style is
        // returned unchanged.
        int style = super.getThemeStyle();
        if (style == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        return style == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : style;
    }

    @Override
    public final void refreshAds()
    {
        super.refreshAds();
        // The banner is shown again in contentAdLayout after the base class refreshes its ads.
        AdHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * On API 9 and later, or when WallpaperCompat reports "set as" support, a copy is saved and
     * offered to other apps through an ATTACH_DATA chooser. Otherwise the asset is streamed
     * straight to WallpaperManager.
     */
    private void applyWallpaper(int i)
    {
        InputStream open;
        // When wallpaper setting is turned off, the method returns without doing anything.
        if (this.canSetWallpaper)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.hasSetAsSupport())
            {
                if (this.canSetWallpaper)
                {
                    String assetPath = getPhotoPath(i);
                    if (assetPath != "")
                    {
                        // canSetWallpaper is true on this path, so the copy is saved as a temp
                        // wallpaper named "wallpaper" plus a counter and the asset's extension.
                        Uri photoUri = saveWallpaperFile(i, this.canSetWallpaper);
                        File file = new File(photoUri.getPath());
                        String absolutePath = file.getAbsolutePath();
                        // Looks for a MediaStore row whose _data column equals the saved file's
                        // path; if the scanner has indexed it, that row's content URI is used.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                        if (cursor != null && cursor.moveToFirst())
                        {
                            photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                        }
                        else if (file.exists())
                        {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("_data", absolutePath);
                            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        }
                        else
                        {
                            // With neither a row nor a file, there is nothing to offer and the
                            // method ends.
                            photoUri = null;
                        }
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                        if (photoUri != null)
                        {
                            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                            intent.setDataAndType(photoUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grants let the receiving app open the URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start as its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try
                            {
                                startActivity(chooser);
                                // After a successful launch, the chosen app sets the wallpaper;
                                // the pending flag stays false, so no success toast follows.
                                return;
                            }
                            catch (ActivityNotFoundException e)
                            {
                                // No app handles ATTACH_DATA: WallpaperCompat either offers its
                                // fallback, or the asset is streamed straight to WallpaperManager.
                                if (!WallpaperCompat.hasFallbackHandler())
                                {
                                    try
                                    {
                                        if (assetPath != "")
                                        {
                                            try
                                            {
                                                // The flag is raised before setStream so it is
                                                // already set when the WALLPAPER_CHANGED broadcast
                                                // arrives.
                                                this.wallpaperChangePending = true;
                                                open = getResources().getAssets().open(assetPath);
                                                try
                                                {
                                                    WallpaperManager.getInstance(this).setStream(open);
                                                }
                                                finally
                                                {
                                                    // The asset stream is closed whether or not
                                                    // setStream succeeds.
                                                    open.close();
                                                }
                                            }
                                            catch (IOException ioException)
                                            {
                                                // On failure the flag is cleared, so a later,
                                                // unrelated wallpaper change does not show the
                                                // success toast.
                                                this.wallpaperChangePending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }
                                    }
                                    catch (NullPointerException e2)
                                    {
                                    }
                                }
                                else
                                {
                                    WallpaperCompat.openFallback(this);
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // This branch runs below API 9 when WallpaperCompat reports no "set as" support,
                // and always streams the asset directly.
                String assetPath = getPhotoPath(i);
                if (assetPath != "")
                {
                    try
                    {
                        this.wallpaperChangePending = true;
                        open = getResources().getAssets().open(assetPath);
                        try
                        {
                            WallpaperManager.getInstance(this).setStream(open);
                        }
                        finally
                        {
                            open.close();
                        }
                    }
                    catch (IOException ioException2)
                    {
                        this.wallpaperChangePending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
        }
    }

    /**
     * These lifecycle overrides only delegate to the base activity.
     */
    protected void onPause()
    {
        super.onPause();
    }

    protected void onResume()
    {
        super.onResume();
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public boolean onContextItemSelected(MenuItem menuItem)
    {
        boolean handled;
        // The current pager index is the photo every context action works on.
        int currentItem = this.pager.getCurrentItem();
        if (currentItem != -1)
        {
            // Group ids match onCreateContextMenu: 1 sets the wallpaper and 3 shares. Group 2 is
            // consumed without action, and any other group goes to the base class.
            switch (menuItem.getGroupId())
            {
                case 1:
                    if (this.canSetWallpaper)
                    {
                        // The wallpaper is applied through the permission check, which calls
                        // applyWallpaper directly if access is already granted.
                        checkStoragePermission();
                    }
                    handled = true;
                    break;
                case 2:
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(menuItem);
                    break;
                case 3:
                    if (this.canShare)
                    {
                        // createShareIntent may return null, so the result is checked before
                        // launching.
                        Intent chooser = createShareIntent(currentItem);
                        if (chooser != null)
                        {
                            startActivity(chooser);
                        }
                    }
                    handled = true;
                    break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // setUpActivity runs before findViewById below.
        setUpActivity();
        if (bundle != null)
        {
            // A saved caption state takes precedence over the default; a missing key counts as
            // visible.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        else
        {
            this.captionsVisible = this.captionsAvailable;
        }
        // The loader must exist before the adapter is created, because getItem passes it to each
        // page.
        this.imageLoader = ImageLoader.getInstance(this);
        registerReceiver(this.setWallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // The margin is 16 dp, e.g. 32 px at density 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if (this.restorePositionFromIntent)
        {
            Bundle extras = getIntent().getExtras();
            // -1 means no starting position was passed, and the pager then stays on page 0.
            int i = extras != null ? extras.getInt("index_position", -1) : -1;
            if (i != -1)
            {
                // This runs after setAdapter, so the position is valid; false jumps to the page
                // without scrolling through the others.
                this.pager.setCurrentItem(i, false);
            }
        }
        AdHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.canSetWallpaper)
        {
            // Group ids 1 and 3 are how onContextItemSelected tells the actions apart; every item
            // uses id 0.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.canShare)
        {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            // Items for features that are turned off are removed from the inflated menu.
            if (!this.captionsAvailable)
            {
                menu.removeItem(R.id.captions);
            }
            if (!this.canSetWallpaper)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.canShare)
        {
            // The share item is added in code with id R.id.share, which onOptionsItemSelected
            // matches.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null)
            {
                // SHOW_AS_ACTION_ALWAYS keeps share in the action bar rather than the
                // overflow menu.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(this.setWallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case R.id.captions:
                // The new state is stored first, so pages built later by getItem pick it up.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.pager.getCurrentItem();
                // Only the page on screen animates; the loop below updates the other live pages
                // without animation.
                setFragmentCaptions(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++)
                {
                    // A position may have no entry, or an entry whose fragment was destroyed or
                    // collected; both give null and are skipped.
                    PhotoViewerFragment photoViewerFragment = this.pagerAdapter.fragmentRefs.get(i) != null ? (PhotoViewerFragment) this.pagerAdapter.fragmentRefs.get(i).get() : null;
                    if (i != currentItem && photoViewerFragment != null)
                    {
                        photoViewerFragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                startActivity(createShareIntent(this.pager.getCurrentItem()));
                return true;
            case R.id.set_as_wallpaper:
                // Wallpaper setting goes through the permission check here too.
                checkStoragePermission();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    protected void onRestoreInstanceState(Bundle bundle)
    {
        // The saved value is read again here, with visible as the default when the key is missing.
        if (bundle != null)
        {
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        if (bundle != null)
        {
            // Stored under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            bundle.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    /**
     * There are three outcomes: with permission already granted, the current photo is applied at
     * once. If the user denied it before, an explanation dialog asks first. Otherwise the system
     * request is shown directly.
     */
    private void checkStoragePermission()
    {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
        {
            // True after an earlier denial without "don't ask again"; the dialog explains why
            // storage access is needed before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                new AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        switch (i)
                        {
                            // Only BUTTON_POSITIVE, the OK button, requests the
                            // permission.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery205530_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery205530_Content.this.permissionRequestCode);
                                break;
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // The negative button never reports BUTTON_POSITIVE, so cancel
                        // only dismisses the dialog.
                        switch (i)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery205530_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery205530_Content.this.permissionRequestCode);
                                break;
                        }
                    }
                }).create().show();
            }
            else
            {
                // The literal 2 matches permissionRequestCode and the case in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        }
        else
        {
            // The wallpaper is taken from the page showing now, not from the page shown when the
            // menu opened.
            applyWallpaper(this.pager.getCurrentItem());
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
                // An empty result, as when the request is interrupted, or a denial does nothing. A
                // grant applies the page now on screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    applyWallpaper(this.pager.getCurrentItem());
                    return;
                }
                return;
            default:
                // Request codes other than 2 are left to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }
}
