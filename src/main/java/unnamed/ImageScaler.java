package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageScaler
{
    /**
     * Scales the image by averaging source pixels: a horizontal pass into
     * per-channel buffers, then a vertical pass into the result.
     */
    public static Image scaleImage(Image original, int newW, int newH, short filter)
    {
        Image result = null;
        try
        {
            int oldW = original.getWidth();
            int oldH = original.getHeight();
            int[] copyrgb = new int[oldW];
            int[] orgsize = new int[newW * newH];
            int Ratiox = (oldW << 12) / newW;
            int Ratioy = (oldH << 12) / newH;
            int stopy = 0;
            int stopx = 0;
            int indx = 0;
            int indy = 0;
            
            long msBefore = System.currentTimeMillis();
            
            byte[] r = new byte[newW * oldH];
            byte[] g = new byte[r.length];
            byte[] b = new byte[r.length];
            
            int argb = 0, rn = 0, gn = 0, bn = 0;
            
            for(int j = 0; j < oldH; j++)
            {
                original.getRGB(copyrgb, 0, oldW, 0, j, oldW, 1);
                int count = 0;
            
                for(int i = 0; i < newW; i++)
                {
                    rn = gn = bn = 0;
                    
                    stopx = (i * Ratiox) >> 12;
                    indx = ((i + 1) * Ratiox) >> 12;
                    if(indx >= oldW)
                    {
                        indx = oldW - 1;
                    }
                    count = indx - stopx + 1;
                    
                    for(; stopx <= indx; stopx++)
                    {
                        argb = copyrgb[stopx];
                        rn += (argb >> 16) & 0xFF;
                        gn += (argb >> 8) & 0xFF;
                        bn += (argb) & 0xFF;
                    }
                    
                    r[i + newW * j] = (byte) (rn / count);
                    g[i + newW * j] = (byte) (gn / count);
                    b[i + newW * j] = (byte) (bn / count);
                }
            }
            
            for(int i = 0; i < newW; i++)
            { 
                for(int j = 0, k = i; j < newH; j++, k += newW)
                {
                    rn = gn = bn = 0;
                    
                    stopy = (j * Ratioy) >> 12;
                    indy = ((j + 1) * Ratioy) >> 12;
                    if(indy >= oldH)
                    {
                        indy = oldH - 1;
                    }
                    int count = indy - stopy + 1;
                    
                    for(; stopy <= indy; stopy++)
                    {
                        
                        indx = i + (stopy * newW);
                        rn += r[indx] & 0xFF;
                        gn += g[indx] & 0xFF;
                        bn += b[indx] & 0xFF;
                    }
                    
                    
                    orgsize[k] = ((rn / count) << 16) | ((gn / count) << 8) | (bn / count);
                }   
            }

            System.out.println("slow: " + (System.currentTimeMillis() - msBefore) + "ms");
            
            result = Image.createRGBImage(orgsize, newW, newH, false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return result;
    }

}
