/*
 * Reads images through ImageIO from classpath resources or streams, and redraws each one into a
 * format compatible with the default screen. Failures while reading are wrapped in
 * IllegalArgumentException. Helpers give pixel arrays, padded sizes and offsets, and an outline
 * image for drawing around a shape.
 */
package appmain;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageLoader {
  public static final String[] IMAGE_SUFFIXES = { "png", "gif", "jpeg", "jpg", "bmp" };

  /**
   * For INT_ARGB images this returns the raster's own array, so writes change the image. Otherwise
   * it returns a new ARGB copy in row-major order, so pixel (x, y) is at y * width + x.
   */
  public static int[] getPixels(BufferedImage image) {
    if (isIntArgb(image)) {
      return ((DataBufferInt) (image.getRaster().getDataBuffer())).getData();
    }
    else {
      int[] data = new int[image.getWidth() * image.getHeight()];
      image.getRGB(0, 0, image.getWidth(), image.getHeight(), data, 0, image.getWidth());
      return data;
    }
  }

  /**
   * A missing resource also ends in IllegalArgumentException, since every exception from reading
   * or closing is wrapped.
   */
  public static BufferedImage readResource(String type, String resource) {
    try {
      InputStream is = ImageLoader.class.getResourceAsStream(resource);
      try {
        return readImage(type, is);
      } finally {
        is.close();
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("Failed to read " + type + " from resource: " + resource, e);
    }
  }

  /**
   * type is a file suffix such as "png"; the first matching reader is used, and only image 0 is
   * read. setUseCache(false) is a global ImageIO setting that stops it from using disk cache
   * files.
   */
  public static BufferedImage readImage(String type, InputStream is) {
    try {
      ImageIO.setUseCache(false);
      Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix(type);
      if (!readers.hasNext()) {
        throw new IllegalStateException("No readers found for type " + type);
      }
      ImageReader reader = readers.next();
      ImageInputStream imageInput = ImageIO.createImageInputStream(is);
      try {
        reader.setInput(imageInput);
        BufferedImage image = reader.read(0);
        image = toCompatibleImage(image);
        return image;
      } finally {
        // The caller's stream stays open; the image stream and the reader are released.
        reader.dispose();
        imageInput.close();
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("Failed to read " + type + " from stream.", e);
    }
  }

  /**
   * Copies the image into the screen's native layout, keeping its size and transparency. Without a
   * display, the call to the graphics environment throws HeadlessException, which readImage wraps.
   */
  private static BufferedImage toCompatibleImage(BufferedImage image) {
    // obtain the current system graphical settings
    GraphicsConfiguration gfxConfig = GraphicsEnvironment.getLocalGraphicsEnvironment().
        getDefaultScreenDevice().getDefaultConfiguration();
    // create a new image that is compatible with the current settings
    BufferedImage newImage = gfxConfig.createCompatibleImage(
        image.getWidth(),
        image.getHeight(), image.getTransparency());

    // get the graphics context of the new image to draw the old image on
    Graphics2D g2d = newImage.createGraphics();

    // actually draw the image and dispose of context no longer needed
    g2d.drawImage(image, 0, 0, null);
    g2d.dispose();

    // return the new optimized image
    return newImage;
  }

  /**
   * Example: a 100x50 image with padding 8 gives 132x82.
   */
  public static Dimension getPaddedSize(Image image, int padding) {
    return new Dimension(image.getWidth(null) + 4 * padding,
                         image.getHeight(null) + 4 * padding);
  }

  /**
   * Moves up and left by half the padding using integer division, e.g. (10,10) with padding 8
   * gives (6,6), and padding 5 shifts by 2.
   */
  public static Point offsetPoint(Point pt, int padding) {
    return new Point(pt.x - padding / 2, pt.y - padding / 2);
  }

  /**
   * image must be a BufferedImage or the cast throws. DstOut clears the filter's result wherever
   * the image, drawn at a padding/2 offset, is opaque, leaving only what lies outside the image's
   * shape.
   */
  public static BufferedImage createOutline(Image image, int padding) {
    BufferedImage outline = new ShadowFilter(padding / 2, .9f,
                                             Color.BLACK).createShadowImage(
        (BufferedImage) image);

    Graphics2D g2 = outline.createGraphics();
    g2.setComposite(AlphaComposite.DstOut);
    g2.drawImage(image, padding / 2, padding / 2, null);
    return outline;
  }

  /**
   * Only these two types have the DataBufferInt ARGB raster that getPixels returns directly.
   */
  public static boolean isIntArgb(BufferedImage image) {
    // TYPE_INT_ARGB = 2, TYPE_INT_ARGB_PRE = 3
    return image.getType() == BufferedImage.TYPE_INT_ARGB
        || image.getType() == BufferedImage.TYPE_INT_ARGB_PRE;
  }
}
