// Stand-in for the image loader (outside library, not available here): a working replacement
// that puts a drawable resource into an ImageView, placeholder first.
package c.b.a;

import android.content.Context;
import android.widget.ImageView;

/**
 * Request builder: {@code l.K(context).B(resId).J(placeholderResId).D(imageView)}.
 */
public class l {

    private Integer resId;
    private int placeholderResId;

    private l() {
    }

    public static l K(Context context) {
        return new l();
    }

    /**
     * The drawable resource to show.
     */
    public l B(Integer resId) {
        this.resId = resId;
        return this;
    }

    /**
     * The drawable resource shown until the image is set.
     */
    public l J(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    /**
     * Sets the placeholder (if any), then the image (if any) into the view.
     */
    public void D(ImageView imageView) {
        if (placeholderResId != 0) {
            imageView.setImageResource(placeholderResId);
        }
        if (resId != null) {
            imageView.setImageResource(resId);
        }
    }
}
