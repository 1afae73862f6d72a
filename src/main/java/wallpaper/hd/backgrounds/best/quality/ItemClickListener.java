/*
 * Callback from the photo grid that carries the tapped cell's adapter position.
 */
package wallpaper.hd.backgrounds.best.quality;

/**
 * Told which position of the photo grid was tapped.
 */
public interface ItemClickListener {
    void onPhotoClicked(int position);
}
