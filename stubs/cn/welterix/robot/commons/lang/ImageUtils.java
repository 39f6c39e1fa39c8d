/* Stand-in for the teach pendant's SDK (not to be had): only the members the ForceControl plug-in calls. */
package cn.welterix.robot.commons.lang;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** Scales the icon to a square of the given size in pixels and tints it with the color. */
    public static ImageIcon changeColorAndScale(ImageIcon icon, Color color, double size) {
        int side = (int) Math.round(size);
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.drawImage(icon.getImage(), 0, 0, side, side, null);
        graphics.dispose();
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                int argb = image.getRGB(x, y);
                int red = ((argb >> 16) & 0xff) * color.getRed() / 255;
                int green = ((argb >> 8) & 0xff) * color.getGreen() / 255;
                int blue = (argb & 0xff) * color.getBlue() / 255;
                image.setRGB(x, y, (argb & 0xff000000) | (red << 16) | (green << 8) | blue);
            }
        }
        return new ImageIcon(image);
    }
}
