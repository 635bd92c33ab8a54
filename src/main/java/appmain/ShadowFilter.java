/*
 * Builds a soft drop-shadow image from the alpha channel of a source image using a two-pass box
 * blur. Three setters clamp the size to at least 0 and the opacity to 0..1, ignore a null color,
 * and fire property-change events; createShadowImage reads the current values. The first pass
 * writes each row's running average of source alpha into an ARGB image enlarged by shadowSize on
 * every side. The second pass blurs those alpha values down each column in place, scales them by
 * opacity and adds the shadow color's RGB.
 */
package appmain;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeSupport;

/*
    Shadow filter, to create shadow images from regular images.
*/
public class ShadowFilter
{
    private int shadowSize = 5;
    private float shadowOpacity = 0.5f;
    private Color shadowColor = Color.BLACK;
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);


    public ShadowFilter()
    {
        this(5, 0.5f, Color.BLACK);
    }

    public ShadowFilter(int shadowSize, float shadowOpacity, Color shadowColor)
    {
        setShadowSize(shadowSize);
        setShadowOpacity(shadowOpacity);
        setShadowColor(shadowColor);
    }

    public void setShadowColor(Color shadowColor)
    {
        // A null color is ignored, which keeps the previous color and fires no event.
        if(shadowColor != null)
        {
            Color old = this.shadowColor;
            this.shadowColor = shadowColor;
            changeSupport.firePropertyChange("shadow_color", old, this.shadowColor);
        }
    }

    public void setShadowOpacity(float shadowOpacity)
    {
        float old = this.shadowOpacity;

        // Example: 1.4 becomes 1 and -0.2 becomes 0, which keeps shadowAlpha within 0..255.
        if(shadowOpacity < 0)
            this.shadowOpacity = 0;
        else if(shadowOpacity > 1)
            this.shadowOpacity = 1;
        else
            this.shadowOpacity = shadowOpacity;
        
        changeSupport.firePropertyChange("shadow_opacity", old, this.shadowOpacity);
    }

    public void setShadowSize(int shadowSize)
    {
        int old = this.shadowSize;
        // A negative size becomes 0.
        if(shadowSize < 0)
            this.shadowSize = 0;
        else
            this.shadowSize = shadowSize;

        changeSupport.firePropertyChange("shadow_size", old, this.shadowSize);
    }
    
    /*
        Create ARGB shadowImage.
    */
    public BufferedImage createShadowImage(BufferedImage image)
    {
        // A single ring buffer holding the last windowSize alpha values, reused by both passes;
        // windowSize is twice shadowSize.
        int[] alphaWindow = new int[2*shadowSize];

        // Example: a 10x4 image with shadowSize 5 gives a 20x14 shadow, leaving 5 pixels of room
        // on each side.
        final int height = image.getHeight() + 2*shadowSize, width = image.getWidth() + 2*shadowSize;

        BufferedImage shadow = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        
        final int[] shadowData = ImageLoader.getPixels(shadow);

        int[] data = ImageLoader.getPixels(image);

        // lookAheadEnd is the last row whose sample shadowSize rows below still lies inside the
        // shadow image.
        final int windowSize = 2*shadowSize, lookAheadEnd = (height - shadowSize);
        final int shadowRgb = (shadowColor.getRGB() & 0xFFFFFF);



        // The lookup tables below replace a divide per pixel; a window total runs from 0 to
        // 255*windowSize. Example with windowSize 10 and opacity 0.5: total 2000 gives
        // averageAlpha 200 and shadowAlpha 100.
        final float averageFactor = 1/(float)(windowSize);
        final float opacityFactor = shadowOpacity/(float)(windowSize);


        // Row output starts shadowSize rows down, and the index simply keeps advancing, because
        // each source row writes image width plus windowSize pixels, exactly one shadow row.
        int shadowIndex = shadowSize*width;


        int[] averageAlpha = new int[256*windowSize];

        for(int i=0; i<averageAlpha.length; i++) averageAlpha[i] = (int)(i*averageFactor);
        int[] shadowAlpha = new int[256*windowSize];
        for(int i=0; i<shadowAlpha.length; i++) shadowAlpha[i] = (int)(i*opacityFactor);



        //horizontal
        for(int y=0; y<image.getHeight(); y++)
        {
            for(int i=0; i<windowSize; i++) alphaWindow[i] = 0;

                int total = 0;
                int windowIndex = 0;
                int rowStart = y*image.getWidth();

                int c;

                for(int x=0; x < image.getWidth(); x++)
                {
                    // Output is written before the current source alpha is added, so shadow column
                    // j averages the sources lying at shadow columns j-shadowSize through
                    // j+shadowSize-1, centering the blur.
                    c = averageAlpha[total];
                    shadowData[shadowIndex++] = (c << 24);

                    // The oldest slot is subtracted before it is overwritten, which keeps total
                    // equal to the sum of the window.
                    total -= alphaWindow[windowIndex];

                    c = data[rowStart + x] >>> 24;



                    alphaWindow[windowIndex] = c;
                    total += c;


                    windowIndex++;
                    if(windowIndex >= windowSize) windowIndex -= windowSize;

                }

                // The trailing windowSize pixels drain the window without new input, so the row
                // fades out to zero.
                for(int x=0; x < windowSize; x++)
                {
                    c = averageAlpha[total];
                    shadowData[shadowIndex++] = (c << 24);

                    total -= alphaWindow[windowIndex];

                    if(++windowIndex >= windowSize) windowIndex -= windowSize;
                }


        }

        int i = 0;
        int pixelIndex = i;
        //vertical
        for(int x=0; x < width; x++)
        {
            // Primes the column by filling the lower half of the window with its first shadowSize
            // rows, so the first output row already includes the rows below it.
            int primeIndex = pixelIndex;

            int total = 0;
            int windowIndex = 0;

            //first half of the window is empty, second half holds the first rows of the column
            while(windowIndex < shadowSize) alphaWindow[windowIndex++] = 0;


            for(int y=0; y < shadowSize; y++)
            {


                int c = shadowData[primeIndex];
                c = c >>> 24;


                alphaWindow[windowIndex++] = c;
                total += c;

                primeIndex += width;
            }

            // Rewinds to the oldest slot, in the zero half, which is dropped first.
            windowIndex = 0;



            for(int y = 0; y < lookAheadEnd; y++)
            {
                // Only the blurred alpha is kept; RGB is replaced by the shadow color.
                shadowData[pixelIndex] = shadowAlpha[total] << 24 | shadowRgb;
                
                total -= alphaWindow[windowIndex];


                // Reads the horizontal-pass alpha shadowSize rows below, which is still unblurred
                // because output is written only at or above the current row.
                int c = shadowData[pixelIndex + shadowSize*width] >>> 24;






                alphaWindow[windowIndex] = c;
                total += c;


                if(++windowIndex >= windowSize) windowIndex -= windowSize;


                pixelIndex += width;
            }

            // The last shadowSize rows have nothing left below them, so the window only drains.
            for(int y=lookAheadEnd; y < height; y++)
            {
                shadowData[pixelIndex] = shadowAlpha[total] << 24 | shadowRgb;
                total -= alphaWindow[windowIndex];

                if(++windowIndex >= windowSize) windowIndex -= windowSize;

                pixelIndex += width;
            }



            // Moves to the top of the next column.
            pixelIndex = ++i;
        }


        return shadow;

    }

}
