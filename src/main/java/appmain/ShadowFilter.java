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
        if(shadowSize < 0)
            this.shadowSize = 0;
        else
            this.shadowSize = shadowSize;

        changeSupport.firePropertyChange("shadow_size", new Integer(old), new Integer(this.shadowSize));
    }
    
    /*
        Create ARGB shadowImage.
    */
    public BufferedImage createShadowImage(BufferedImage image)
    {
        int[] matrix = new int[2*shadowSize];

        final int height = image.getHeight() + 2*shadowSize, width = image.getWidth() + 2*shadowSize;

        BufferedImage product = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        
        final int[] shadowDataA = ImageLoader.getPixels(product);

        int[] data = ImageLoader.getPixels(image);

        final int a = 2*shadowSize, b = (height - shadowSize);
        final int shadowColora = (shadowColor.getRGB() & 0xFFFFFF);



        final float hg = 1/(float)(a);
        final float hga = shadowOpacity/(float)(a);


        int shadowIndex = shadowSize*width;


        int[] ha = new int[256*a];

        for(int i=0; i<ha.length; i++) ha[i] = (int)(i*hg);
        int[] hga_a = new int[256*a];
        for(int i=0; i<hga_a.length; i++) hga_a[i] = (int)(i*hga);



        //horizontal
        for(int y=0; y<image.getHeight(); y++)
        {
            for(int ai=0; ai<a; ai++) matrix[ai] = 0;

                int total = 0;
                int ai = 0;
                int xa = y*image.getWidth();

                int c;

                for(int x=0; x < image.getWidth(); x++)
                {
                    c = ha[total];
                    shadowDataA[shadowIndex++] = (c << 24);

                    total -= matrix[ai];

                    c = data[xa + x] >>> 24;



                    matrix[ai] = c;
                    total += c;


                    ai++;
                    if(ai >= a) ai -= a;

                }

                for(int x=0; x < a; x++)
                {
                    c = ha[total];
                    shadowDataA[shadowIndex++] = (c << 24);

                    total -= matrix[ai];

                    if(++ai >= a) ai -= a;
                }


        }

        int i = 0;
        int shadowi = i;
        //vertical
        for(int x=0; x < width; x++)
        {
            int shadowci = shadowi;

            int total = 0;
            int ai = 0;

            //first half of the window is empty, second half holds the first rows of the column
            while(ai < shadowSize) matrix[ai++] = 0;


            for(int y=0; y < shadowSize; y++)
            {


                int c = shadowDataA[shadowci];
                c = c >>> 24;


                matrix[ai++] = c;
                total += c;

                shadowci += width;
            }

            ai = 0;



            for(int y = 0; y < b; y++)
            {
                shadowDataA[shadowi] = hga_a[total] << 24 | shadowColora;
                
                total -= matrix[ai];


                int c = shadowDataA[shadowi + shadowSize*width] >>> 24;






                matrix[ai] = c;
                total += c;


                if(++ai >= a) ai -= a;


                shadowi += width;
            }

            for(int y=b; y < height; y++)
            {
                shadowDataA[shadowi] = hga_a[total] << 24 | shadowColora;
                total -= matrix[ai];

                if(++ai >= a) ai -= a;

                shadowi += width;
            }



            shadowi = ++i;
        }


        return product;

    }

}
