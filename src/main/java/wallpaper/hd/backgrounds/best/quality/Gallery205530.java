/*
 * Shows a grid of wallpaper thumbnails taken from the app's assets and offers actions for each
 * image. onCreate sizes the grid columns from the screen, registers a receiver for wallpaper
 * changes and attaches a PhotoAdapter, whose holders report taps to onPhotoClicked and build
 * long-press menus. A tap opens a detail activity for the tapped position. The menu's wallpaper
 * item first passes a storage permission check; setAsWallpaper then copies the asset into the
 * public Pictures folder, registers the copy with MediaStore and offers a "set as" chooser. The
 * share item sends a content URI instead, and wallpaperPending links a direct WallpaperManager
 * write to the receiver's success toast.
 */
package wallpaper.hd.backgrounds.best.quality;

import android.Manifest;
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery205530 extends AndromoActivity implements ItemClickListener {

    /**
     * Static so the nested static PhotoViewHolder can read it; it is checked when the context menu
     * is built and again when a share item is chosen.
     */
    private static boolean canShare = true;
    /**
     * Evaluated once, when the class loads. When it is false, no wallpaper menu item is added and
     * setAsWallpaper returns at once.
     */
    private static boolean canSetWallpaper = !DeviceCheck.isWallpaperBlocked();

    /**
     * Set to 2 before the permission flow starts; the rationale dialog's listener passes this
     * value to requestPermissions, and onRequestPermissionsResult acts only on 2.
     */
    int requestCode;
    /**
     * Adapter position kept across the asynchronous permission request, so
     * onRequestPermissionsResult can set the wallpaper the user picked.
     */
    private int pendingPosition;

    /**
     * -1 marks an id not yet assigned; onCreate fills it from GalleryIds only while it is still
     * -1.
     */
    int galleryId = -1;

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    private int lastPosition = -1;
    
    /**
     * True only from the start of a direct WallpaperManager.setStream until that call fails or the
     * next ACTION_WALLPAPER_CHANGED broadcast arrives, so the success toast shows only for changes
     * this activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * the activity exists.
     */
    private final BroadcastReceiver changeReceiver = new WallpaperChangeReceiver();
    
    /**
     * Both stay 0 until onCreate derives them from the display size; the adapter receives
     * columnWidth as the side of each square thumbnail.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 and any other value select a plain vertical
     * list.
     */
    private int layoutMode = 1;
    
    PhotoAdapter adapter;

    /**
     * Shared by all instances of this activity; it only answers whether promos are enabled for a
     * given key.
     */
    private static AndromoActivity.PromoHelper promoHelper = new AndromoActivity.PromoHelper();

    /**
     * Copies an asset to the pictures directory
     */
    private Uri copyAssetToPictures(int index, boolean isTempWallpaper) {

        String assetFileName = getPhotoPath(index);
        if (assetFileName == "") {
            return null;
        }

        Uri assetFileUri = Uri.parse(assetFileName);
        if (assetFileUri == null) {
            return null;
        }

        // Get the base name and extension for the image file, splitting only on the last '.';
        String imageFileBase = assetFileUri.getLastPathSegment();
        // The extension keeps its leading dot, so for "sunset.png" imageFileExt is ".png".
        String imageFileExt = imageFileBase.substring(imageFileBase.lastIndexOf("."));
        // A wallpaper copy is renamed to "wallpaper" plus the asset's extension, so "sunset.png"
        // becomes "wallpaper.png", and makeUniqueFileUrl later numbers repeats.
        if (isTempWallpaper) {
            if(imageFileBase != null && !"".equals(imageFileBase))
            {
                imageFileExt = imageFileBase.substring(imageFileBase.lastIndexOf("."));
                imageFileBase = "wallpaper";
            }
            else
            {
                imageFileBase = "wallpaper";
                imageFileExt = ".jpg";
            }
        } else {
            if(imageFileBase == null || "".equals(imageFileBase))
            {
                imageFileBase = "image";
                imageFileExt = ".jpg";
            }
        }

        // Save the file in Environment.DIRECTORY_PICTURES on Froyo and
        // above, and in the 'Pictures' folder of external storage on
        // devices before Froyo.
        File dir = null;
        // API 8 and later provide the standard public pictures directory; older devices get a
        // hand-built "Pictures" path on external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dir = new File(android.os.Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), File.separator + "Sunset Wallpaper");
        } else {
            File externalStorage = new File(android.os.Environment.getExternalStorageDirectory()
                                            + File.separator + "Pictures" + File.separator +
                                            "Sunset Wallpaper");
            dir = externalStorage;
        }

        // Creates the folder and any missing parents on first use, so the copy has somewhere to
        // go.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Build a 'file://' url for the output file that does not collide with an existing file.
        String dirPath = dir.getAbsolutePath();
        String outputFileUrl = null;
        if (dirPath != null) {
            // A free name is needed because each set-as action writes a new copy instead of
            // overwriting an earlier one.
            outputFileUrl = makeUniqueFileUrl(dirPath, imageFileBase, imageFileExt);
        }

        Uri assetCopyUri = null;
        File outputFile = null;
        if (outputFileUrl != null) {
            assetCopyUri = Uri.parse(outputFileUrl);
            if (assetCopyUri != null) {
                outputFile = new File(assetCopyUri.getPath());
            }
        }

        if (outputFile != null) {
            // Create a file output stream from the desired output file
            AssetManager am = getResources().getAssets();
            try {
                // openFd reads the asset at the same relative path that getPhotoPath built, for
                // example "Gallery205530/gallery_990294_671315_205530/<name>".
                AssetFileDescriptor assetFileDescr = am.openFd(assetFileName);
                copyAssetToFile(assetFileDescr, outputFile);

                // broadcast that the file was added to external storage
                // (that is, the "Pictures" folder).
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, assetCopyUri));
                
            } catch (IOException e) {
                // On failure the planned file Uri is still returned, but a partial copy is
                // deleted. Callers have to check that the file exists.
                e.printStackTrace();
                outputFile.delete();
            }
        }
        return assetCopyUri;
    }

    /**
     * @param dirPath directory path
     * @param fileBase base name of the file without an extension
     * @param fileExt  extension part of the file without the base name
     * @return a file url of the form 'file://dirPath/fileBase[number]fileExt' that names no
     *         existing file.
     */
    private static String makeUniqueFileUrl(String dirPath, String fileBase, String fileExt) {
        String newFullName = fileBase + fileExt;
        File newFullNamePath = new File(dirPath, newFullName);
        int index = 0;
        while(newFullNamePath.exists()) {
            index++;
            newFullName = fileBase + index + fileExt;
            newFullNamePath = new File(dirPath, newFullName);
        }
        return "file://" + dirPath + File.separator + newFullName;
    }

    /**
     * Copies an asset to a given destination file
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescr, File destinationFile)
        throws IOException {
        // Copies in 8 KB chunks, so the whole image is never held in memory at once.
        final int BUFF_SIZE = 1024 * 8;
        byte[] buff = new byte[BUFF_SIZE];
        
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(assetFileDescr.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));

            int readc;
            // read returns -1 at the end of the stream, and only readc bytes are written because
            // the final chunk is usually shorter than the buffer.
            while ((readc = in.read(buff)) != -1) {
                out.write(buff, 0, readc);
            }
        } catch (IOException ioe) {
            // in case copying does not work out
            ioe.printStackTrace();
            // Rethrown after logging so copyAssetToPictures can delete the partial output file.
            throw ioe;
        } finally {
            // Closing the buffered output stream flushes its last bytes to disk, so an error while
            // closing is rethrown as a failed copy as well.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Gets the path to an image asset
     * @param index Index of the image within this activity's list of images
     * @return An asset path to the image, or an empty string if the entry is empty
     */
    private String getPhotoPath(int index) {
        // The array is read from resources on each call; index must be a valid position in it, and
        // an empty entry yields "" so callers can skip that slot.
        String[] fileNames =
            getResources().getStringArray(R.array.Gallery205530_photo_files);
        if (!"".equals(fileNames[index])) {
            String retVal = "Gallery205530" +
                "/" + "gallery_990294_671315_205530" +
                "/" + fileNames[index];
            return retVal;
        } else {
            return "";
        }
    }

    /**
     * Builds a chooser for sharing an image asset through the asset content provider.
     */
    private Intent shareIntent(int position) {
        // Builds a chooser for ACTION_SEND with a fixed image/jpeg type. The stream Uri addresses
        // the asset through the FileAssetProvider authority, with the relative asset path
        // appended, so no file is copied before sharing. Returns null for an empty list entry.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        String assetPath = getPhotoPath(position);
        if (assetPath == "") {
            return null;
        }
        share.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("content://wallpaper.hd.backgrounds.best.quality.provider.FileAssetProvider/"
                        + assetPath));
        return Intent.createChooser(share, getString(R.string.share_using));
    }
    
    /**
     * Chooser path: copy the asset to Pictures, find or create its MediaStore row, then offer
     * ATTACH_DATA. Direct path: stream the asset into WallpaperManager. Every failure ends
     * silently, apart from IOExceptions during a direct set, which show a toast.
     */
    private void setAsWallpaper(int position) {
        if (canSetWallpaper == false)
            return;

        // The chooser path runs on Gingerbread and later, or wherever WallpaperCompat reports
        // set-as support; all other devices take the direct path in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.hasSetAsSupport()) 
        {
            if (canSetWallpaper)
            {
                // Save the image into the gallery and open the "set as" dialog, which lets the
                // user pick the regular wallpaper picker or another application.

                // Save the chosen image to the pictures directory and get the URI
                // to this file.
                String assetPath = getPhotoPath(position);
                if (assetPath == "") {
                    return;
                }
    
                
                // canSetWallpaper is always true at this point, so the copy is written under the
                // "wallpaper" base name.
                Uri assetFileUrl = copyAssetToPictures(position, canSetWallpaper);
                
                File fFull = new File(assetFileUrl.getPath());
                
                String sFull = fFull.getAbsolutePath();
                
                // Looks up an existing MediaStore row by the absolute file path in the DATA
                // column, because the scan broadcast from the copy step may already have indexed
                // the file, and a second insert would duplicate it.
                Cursor cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.ImageColumns._ID }, 
                        MediaStore.Images.ImageColumns.DATA + "=? ",
                        new String[] { sFull }, null);
    
                Uri photoUri = null;
                
                if (cursor != null && cursor.moveToFirst()) 
                {
                    // The row id is appended to the images collection Uri, giving a content Uri of
                    // the form <EXTERNAL_CONTENT_URI>/<id>.
                    int id = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.MediaColumns._ID));
                    photoUri = Uri.withAppendedPath(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                }
                else
                {               
                    // A row is inserted only when the copy exists on disk, because
                    // copyAssetToPictures returns its planned Uri even after a failed copy.
                    if (fFull.exists()) 
                    {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, sFull);
                        photoUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                
                // Without a MediaStore Uri nothing is launched and the user gets no message.
                if (photoUri != null) 
                {
                
                    final String ATTACH_DATA = "android.intent.action.ATTACH_DATA";
                    Intent choser = new Intent(ATTACH_DATA);
                    
                    choser.setDataAndType(photoUri, "image/*");
                    choser.putExtra("mimeType", "image/*");
                    choser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    
                    choser = Intent.createChooser(choser, getString(R.string.set_as_chooser_title)); 
                    // NEW_TASK lets the chooser's target run in its own task.
                    choser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    
                    try {
                        startActivity(choser);
                    } catch (ActivityNotFoundException e) {
                        // If the chooser cannot be started, WallpaperCompat's fallback handler is
                        // preferred; without one, the asset is written straight to
                        // WallpaperManager.
                        if(WallpaperCompat.hasFallbackHandler())
                        {    
                            WallpaperCompat.openFallback(this);
                        }
                        else
                        {    
                            // Fall back to setting the wallpaper directly.
                            try {
            
                                if (assetPath != "") {
                                    try {
                                        // The flag is raised before setStream so the
                                        // ACTION_WALLPAPER_CHANGED broadcast caused by this call
                                        // is recognised by the receiver; an IOException lowers it
                                        // again and shows a failure toast.
                                        wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(assetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(is);
                                        } finally {
                                            // The asset stream is closed in finally, whether or
                                            // not setStream succeeded.
                                            is.close();
                                        }
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this,
                                                       R.string.failed_to_set_wallpaper,
                                                       Toast.LENGTH_LONG).show();
                                    }
                                }
                                                            
                            } catch (NullPointerException e2) {
                                // Just don't set the wallpaper
                            }
    
                        }
                        
                    }               
                }
            }           
        }
        else 
        {    
            // Before Gingerbread, set the wallpaper directly.
            String assetPath = getPhotoPath(position);

            // Same direct write and flag handling as the fallback above, used on devices before
            // Gingerbread without set-as support.
            if (assetPath != "") {
                try {
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(is);
                    } finally {
                        is.close();
                    }
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this,
                                   R.string.failed_to_set_wallpaper,
                                   Toast.LENGTH_LONG).show();
                }
            }
    
        }
    }
    
    /**
     * Looks up the detail activity class by name at run time and starts it through
     * ActivityStarter, with the tapped position in the "index_position" extra. CLEAR_TOP removes
     * activities above an existing instance of that class in the task. If the class cannot be
     * found, the tap does nothing.
     */
    @Override
    public final void onPhotoClicked(final int position) {

        Class<?> clazz = null;

        try {
            clazz = Class.forName("wallpaper.hd.backgrounds.best.quality.Gallery205530_Content");
            Intent i = new Intent(Gallery205530.this, clazz);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", position);

            ActivityStarter.start(Gallery205530.this, i);
        } catch (ClassNotFoundException e) { }

    }
    
    /**
     * Runs for every wallpaper change on the device while registered, but shows a toast only when
     * this activity started the change, then clears the flag so a later change does not repeat it.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent data){
            if(wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }    

    @Override
    protected final boolean isRootActivity() {
        return false;
    }

    /**
     * Promo visibility is decided by the shared helper under the key "none".
     */
    @Override
    protected final boolean shouldShowPromo() {    
        return promoHelper.isEnabled(this, "none");
    }
    
    /**
     * The layout must contain the R.id.recycler and R.id.contentAdLayout views that onCreate and
     * refreshAds look up.
     */
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * The banner is placed again after the base class refreshes its ads, into the same container
     * that onCreate uses.
     */
    @Override
    public final void refreshAds() {
        super.refreshAds();
        
        AdHelper.showBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }    
    

    /**
     * Class names of the app's activities come from a shared resource array, not from this
     * gallery.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);  
    }

    @Override
    protected final String getActivityType() {    
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery205530_activity_title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * Each menu item's id carries the adapter position and its group selects the action: 1 sets
     * the wallpaper, 3 shares, and 2 is consumed without any action. An id of -1, which is
     * RecyclerView.NO_POSITION, goes to the base class unhandled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
        case 1:
            // When wallpaper setting is disabled the item is still consumed, returning true with
            // no action.
            if (canSetWallpaper){
                requestCode = 2;
                pendingPosition = index;
                
                // Write access to external storage is checked first, because setAsWallpaper writes
                // its copy into the public Pictures folder.
                if (ContextCompat.checkSelfPermission(Gallery205530.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Shown when the user has denied the permission before: OK requests it with
                    // requestCode (2), while Cancel does nothing, so the wallpaper is not set and
                    // pendingPosition is left unused.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery205530.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        String description = getString(R.string.file_save_permission_request);

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                            public final void onClick(DialogInterface dialog, int buttonId) {

                                switch (buttonId){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        {
                                            ActivityCompat.requestPermissions(Gallery205530.this,
                                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                    requestCode);
                                        }
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            } 
                        };

                        AlertDialog.Builder builder =
                            new AlertDialog.Builder(Gallery205530.this);
                        builder.setMessage(description)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener);
                        AlertDialog permissionRequestDialog = builder.create();
                        permissionRequestDialog.show();

                    } else {
                        // Permission has not been granted and must be requested.
                        ActivityCompat.requestPermissions(Gallery205530.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                    }
        
                } else {
                    // Permission is already available, set the wallpaper
                    setAsWallpaper(index);
                }
            }
            
            break;
        case 2:
            break;
        case 3:
            // If shareIntent returns null for an empty entry, nothing starts and the method still
            // returns true.
            if (canShare) {
                  
                final Intent chooser = 
                    canShare ? shareIntent(index) : null;
                if (chooser != null) {
                    startActivity(chooser);
                    return true;
                }
            }  
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registered before the UI is built and paired with unregisterReceiver in onDestroy;
        // unregistering a receiver that was never registered would throw.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(changeReceiver, filter);
        
        // An id assigned before onCreate is kept; otherwise one is fetched from GalleryIds.
        if (this.galleryId == -1) {
            this.galleryId = GalleryIds.get(this);
        }
        
        setUpActivity();

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The target thumbnail size is a third of the shorter screen side, and the column
            // count is the width divided by it, rounded up. On a 1000x2000 screen the size is 333,
            // and 1000/333 is 3 with a remainder, so there are 4 columns of 250 px. On a 1080x1920
            // screen the size is 360, which divides 1080 exactly, giving 3 columns of 360 px.
            int image_default_optimal_size = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Round the column count up so that the columns fill the whole width.
            columnCount = (display.getWidth() / image_default_optimal_size < (double)display.getWidth() / (double)image_default_optimal_size) ? (display.getWidth() / image_default_optimal_size + 1) : (display.getWidth() / image_default_optimal_size); 
            // Integer division, so any pixels left over after dividing the width among the columns
            // are dropped.
            columnWidth = display.getWidth() / columnCount;
            
            // Tells the RecyclerView that adapter content changes do not change its own size.
            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
            case 0:
                // linear layout
                layoutManager = new LinearLayoutManager(this);
                break;
            case 1:
                layoutManager = new GridLayoutManager(this, columnCount);
                break;
            default:
                layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            // The adapter uses columnWidth as both the width and the height of each thumbnail,
            // giving square cells.
            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutMode == 1) {
                // Spacing of 4.0 is added only in grid mode; list mode gets no decoration.
                RecyclerView.ItemDecoration space = new SpaceItemDecoration(this, 4.0F);
                recyclerView.addItemDecoration(space);
            }
            recyclerView.setAdapter(adapter);
        }
        
        // The banner goes into the same contentAdLayout container that refreshAds uses.
        AdHelper.showBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate so it does not outlive the activity.
        unregisterReceiver(changeReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * Only request code 2 is handled here: the wallpaper is set for pendingPosition when the first
     * result is a grant. A denial, or an empty result array from a cancelled request, leaves
     * things unchanged; other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 2:
                {
                    if(grantResults.length > 0
                       && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        // Permission has been granted. setAsWallpaper is allowed now.
                        setAsWallpaper(pendingPosition);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }    
    
    /**
     * A recycler adapter that manages the thumbnails of a photo index.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        
        // Supplied by call to constructor.
        private ItemClickListener clickListener;

        /**
         * Thumbnail file names, from a different array than the full-size names read by
         * getPhotoPath. Its length is the item count, and each entry is appended to the gallery
         * asset folder in onBindViewHolder.
         */
        String[] photoFiles;

        int photoFilesResId = R.array.Gallery205530_photo_index_files;

        /**
         * A single loader is obtained through getInstance and used for every bind, which serves
         * cached drawables or loads them asynchronously.
         */
        private ImageLoader imageLoader = null;
        private final LayoutInflater inflater;
        
        Resources resources;

        /**
         * Side length in pixels of each square thumbnail, taken from the activity's columnWidth.
         */
        private int itemWidth;

        /**
         * Reads the thumbnail list once at construction, so later changes to the resource array
         * are not seen by an existing adapter.
         */
        public PhotoAdapter(Context context, int columnWidth,
                ItemClickListener itemClickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);

            itemWidth = columnWidth;

            clickListener = itemClickListener;
        }

        /**
         * A view holder used to manage the views used in each list entry.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {

            /**
             * Stays null if the entry layout has no R.id.thumbnail view; onBindViewHolder then
             * skips the holder.
             */
            ImageView thumbnail = null;

            private ItemClickListener clickListener;

            /**
             * The holder registers itself for clicks and, only when wallpaper or share is enabled,
             * for context menus; it also sizes the thumbnail to a square of itemWidth.
             */
            public PhotoViewHolder(View view, int itemWidth,
                    ItemClickListener itemClickListener) {
                super(view);

                clickListener = itemClickListener;

                view.setOnClickListener(this);
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
                                                  itemWidth,
                                                  itemWidth));
                }

            }

            @Override
            public final void onClick(final View view) {
                if (clickListener != null) {
                    // The position is read at click time, so it reflects the holder's current
                    // binding rather than the one it had when created.
                    final int position = getAdapterPosition();
                    clickListener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu,
                                                  View v,
                                                  ContextMenu.ContextMenuInfo menuInfo) {

                // The position becomes each item's id and the group number picks the action;
                // onContextItemSelected reads both back. With both flags false no items are added,
                // though the listener is never registered in that case.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

        }

        @Override
        public final int getItemCount() {
            // One cell per entry in the thumbnail array, empty entries included.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            
            // Check to see if we got an invalid holder or no holder at all, and bail out in either
            // case.
            if (photoHolder == null || photoHolder.thumbnail == null) {
                return;
            }

            // Same folder prefix as getPhotoPath, but the name comes from the thumbnail array, for
            // example "Gallery205530/gallery_990294_671315_205530/<thumb name>".
            final String path =
                "Gallery205530/gallery_990294_671315_205530/" + photoFiles[position];
            
            final ImageView thumbnail = photoHolder.thumbnail;

            // Image currently being loaded, labeled for a callback
            ImageLoadCallback callback = new ImageLoadCallback(thumbnail, path);

            // Set tag so that we can ensure that a callback from a worker thread is still valid
            // (view has not been recycled to a new position) when the callback is invoked.
            // Only the callback from the last bind to this view shall be honored.
            thumbnail.setTag(path);
    
            // Try to get the desired image from the cache; otherwise the loader reports
            // back through the callback.
            BitmapDrawable bitmapDrawable = imageLoader.load(path, callback);
            
            // A cache hit is shown at once and the tag is cleared, so no load remains marked as
            // expected for this view; on a miss the view keeps its previous image until the
            // callback delivers the new one.
            if (bitmapDrawable != null) {
                thumbnail.setImageDrawable(bitmapDrawable);
                thumbnail.setTag(null);
            }
        }

        /**
         * Inflates the entry with the parent's context, attachToRoot false as RecyclerView
         * requires, and passes the item width and click listener to the new holder.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            // create a new view
            final View photo_index_entry =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            RecyclerView.ViewHolder viewHolder = new PhotoViewHolder(photo_index_entry, itemWidth, clickListener);
            return viewHolder;
        }
    }

}
