package cn.welterix.forcecontrol.impl.resource;

import javax.swing.ImageIcon;

/**
 *
 * Loads the images that lie beside this class in the bundle
 *
 */
public final class ImageHelper {
    private ImageHelper() {
    }

    public static ImageIcon loadImage(String name) {
        return new ImageIcon(ImageHelper.class.getResource(name));
    }
}
