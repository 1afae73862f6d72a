/*
 * Builds one viewer page from its arguments: the title and caption text, a caption panel that is
 * shown or hidden, and a photo loaded through ImageLoader. The asset path, the texts and the
 * caption flag live in the arguments bundle, which survives recreation. The loader is only a
 * field, so it is looked up again when missing. setCaptionsVisible updates the bundle first and
 * then the live panel, if there is one, so the flag also reaches views made later.
 */
package wallpaper.hd.backgrounds.best.quality;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, with a panel of its title and caption.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * Argument keys; setCaptionsVisible rewrites the value under CAPTIONS_VISIBLE after creation.
     */
    private static final String ASSET_PATH = "asset_path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captions_visible";

    private ImageLoader imageLoader;
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsVisible, ImageLoader imageLoader) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A fragment that the system recreates has lost its loader.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getActivity());
        }
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        // The same tag rule as the grid's thumbnails: a late callback is honoured only while the
        // tag still names its path.
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        String path = args.getString(ASSET_PATH);
        // The tag is set before loading, so a callback that arrives later finds the path it checks
        // for.
        photo.setTag(path);
        BitmapDrawable drawable = imageLoader.load(path, new ImageLoadCallback(photo, path));
        // A cache hit returns the image at once and no callback will follow, so the tag is cleared
        // here.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        // A long press opens the activity's menu: set as wallpaper, share.
        registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the panel is dropped, later setCaptionsVisible calls update only the arguments, not
        // a detached view.
        captionPanel = null;
    }

    /**
     * Shows or hides the caption panel, fading it when animate is set. The state is kept in the
     * arguments, so a view made later, or after the fragment is recreated, follows it.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (captionPanel == null) {
            return;
        }
        if (animate) {
            // Showing fades alpha from 0 to 1 and hiding fades from 1 to 0, over the platform's
            // short animation time.
            AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionPanel.startAnimation(fade);
        }
        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
