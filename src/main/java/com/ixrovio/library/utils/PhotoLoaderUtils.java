/*
 * Builds Fresco controllers for drawee views and picks a default avatar from a gender key. Each
 * new controller is given the view's current controller as the old one, so Fresco can reuse it
 * rather than start afresh. setPlaceholder and setAvatar act independently: the placeholder shows
 * until the controller's image arrives.
 */
package com.ixrovio.library.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixrovio.library.R;
import com.ixrovio.library.selector.manager.SelectorManager;

/**
 * Loads photos into Fresco views, with a placeholder by gender while they load.
 */
public class PhotoLoaderUtils {

    public static DraweeController getDraweeController(SimpleDraweeView view, Uri uri) {
        // A null uri returns null and leaves the view's controller untouched.
        if (uri == null) return null;
        return Fresco.newDraweeControllerBuilder().setUri(uri).setOldController(view.getController()).build();
    }

    public static void setPlaceholder(SimpleDraweeView view, String gender) {
        SelectorManager.MustacheGender genders = SelectorManager.getInstance().getGender();
        // Female and couple keys get their own avatar; any other value, including null or a
        // match-gender sum, falls back to the man's avatar.
        int placeholder = genders.isFemale(gender) ? R.drawable.ic_default_avatar_woman
                : genders.isCouple(gender) ? R.drawable.ic_default_avatar_couple : R.drawable.ic_default_avatar_man;
        view.getHierarchy().setPlaceholderImage(placeholder);
    }

    /**
     * Loads the photo decoded at the given size (a missing height means square, a missing width
     * means full size).
     */
    public static void setAvatar(SimpleDraweeView view, String url, Integer width, Integer height) {
        if (TextUtils.isEmpty(url)) {
            // A null or empty url clears the controller, so the view stops showing a photo loaded
            // earlier.
            view.setController(null);
            return;
        }
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        // Asks Fresco to decode down to about this size. For example, width 200 with no height
        // requests 200x200, and a null width skips resizing whatever the height.
        if (width != null) request.setResizeOptions(new ResizeOptions(width, height != null ? height : width));
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request.build())
                .setOldController(view.getController())
                .build());
    }
}
