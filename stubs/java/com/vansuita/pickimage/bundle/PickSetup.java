/* Stand-in for the PickImage library (vansuita), which no registry serves: how the picker
 * dialog's buttons look. */
package com.vansuita.pickimage.bundle;

import android.widget.LinearLayout;

import java.io.Serializable;

public class PickSetup implements Serializable {
    private int galleryIcon, cameraIcon, buttonOrientation = LinearLayout.VERTICAL;

    public PickSetup setGalleryIcon(int drawableRes) {
        galleryIcon = drawableRes;
        return this;
    }

    public PickSetup setCameraIcon(int drawableRes) {
        cameraIcon = drawableRes;
        return this;
    }

    /** LinearLayout.HORIZONTAL or VERTICAL. */
    public PickSetup setButtonOrientation(int orientation) {
        buttonOrientation = orientation;
        return this;
    }

    public int getGalleryIcon() {
        return galleryIcon;
    }

    public int getCameraIcon() {
        return cameraIcon;
    }

    public int getButtonOrientation() {
        return buttonOrientation;
    }
}
