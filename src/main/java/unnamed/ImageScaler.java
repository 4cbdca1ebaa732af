/*
 * Loads album art and shrinks it to fit the player's art area. The art comes from either an MP3
 * file's ID3v2 tag or the first .png/.jpg found in a folder. loadImageFromFolder decodes the
 * picture and passes it to scaleToScreen. scaleToScreen works out an aspect-keeping size and calls
 * scaleImage, and keeps the unscaled image if scaling yields null. loadImage returns the tag's
 * albumArt field directly. Both loaders release their connection and stream through close, on
 * return and on error alike.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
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
            int[] rowPixels = new int[oldW];
            int[] pixels = new int[newW * newH];
            // Ratios are fixed point scaled by 4096, giving source pixels per result pixel: for
            // oldW 200 and newW 50 this is 16384, i.e. 4.0. A zero newW or newH throws here, is
            // caught below, and the method returns null.
            int Ratiox = (oldW << 12) / newW;
            int Ratioy = (oldH << 12) / newH;
            int srcY = 0;
            int srcX = 0;
            int indx = 0;
            int indy = 0;
            
            long msBefore = System.currentTimeMillis();
            
            // Holds one byte per channel for each result column of every source row (newW by
            // oldH); alpha is dropped.
            byte[] r = new byte[newW * oldH];
            byte[] g = new byte[r.length];
            byte[] b = new byte[r.length];
            
            int argb = 0, rn = 0, gn = 0, bn = 0;
            
            for(int j = 0; j < oldH; j++)
            {
                original.getRGB(rowPixels, 0, oldW, 0, j, oldW, 1);
                int count = 0;
            
                for(int i = 0; i < newW; i++)
                {
                    rn = gn = bn = 0;
                    
                    // Each result pixel averages source pixels from floor(i*ratio) to
                    // floor((i+1)*ratio) inclusive, so neighbours share a boundary pixel: with
                    // ratio 4.0, i=0 covers 0..4 and i=1 covers 4..8.
                    srcX = (i * Ratiox) >> 12;
                    indx = ((i + 1) * Ratiox) >> 12;
                    if(indx >= oldW)
                    {
                        indx = oldW - 1;
                    }
                    // srcX never exceeds indx, even after the clamp, so count is at least 1.
                    count = indx - srcX + 1;
                    
                    for(; srcX <= indx; srcX++)
                    {
                        argb = rowPixels[srcX];
                        rn += (argb >> 16) & 0xFF;
                        gn += (argb >> 8) & 0xFF;
                        bn += (argb) & 0xFF;
                    }
                    
                    // Averages are stored as signed bytes; the vertical pass undoes this with &
                    // 0xFF.
                    r[i + newW * j] = (byte) (rn / count);
                    g[i + newW * j] = (byte) (gn / count);
                    b[i + newW * j] = (byte) (bn / count);
                }
            }
            
            for(int i = 0; i < newW; i++)
            { 
                // k walks down column i of the result, one row (newW) at a time.
                for(int j = 0, k = i; j < newH; j++, k += newW)
                {
                    rn = gn = bn = 0;
                    
                    srcY = (j * Ratioy) >> 12;
                    indy = ((j + 1) * Ratioy) >> 12;
                    if(indy >= oldH)
                    {
                        indy = oldH - 1;
                    }
                    int count = indy - srcY + 1;
                    
                    for(; srcY <= indy; srcY++)
                    {
                        
                        indx = i + (srcY * newW);
                        rn += r[indx] & 0xFF;
                        gn += g[indx] & 0xFF;
                        bn += b[indx] & 0xFF;
                    }
                    
                    
                    // Alpha bits stay zero; with processAlpha false below, the result is treated
                    // as fully opaque.
                    pixels[k] = ((rn / count) << 16) | ((gn / count) << 8) | (bn / count);
                }   
            }

            System.out.println("slow: " + (System.currentTimeMillis() - msBefore) + "ms");
            
            result = Image.createRGBImage(pixels, newW, newH, false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return result;
    }

    /**
     * The picture of the file's ID3v2 tag, fitted to the screen, or null when it has none.
     */
    public static Image loadImage(String path)
    {
        FileConnection file = null;
        InputStream in = null;
        try
        {
            file = (FileConnection) Connector.open(path, Connector.READ);
            in = file.openInputStream();
            if(Id3Tag.hasId3v2Header(in))
            {
                ID3Tag tag = new ID3Tag();
                tag.parse(in);
                // The finally block still closes the stream and connection after this return.
                return tag.albumArt;
            }
        }
        catch(IOException e)
        {
            // Only IOException is handled; the method then falls through to return null.
            Logger.error(e.getMessage());
        }
        finally
        {
            close(file, in);
        }
        return null;
    }

    /**
     * The first .png or .jpg image in the folder, fitted to the screen, or null when there is none.
     * 
     * @param dir the folder's URL, ending with '/'
     */
    public static Image loadImageFromFolder(String dir)
    {
        FileConnection folder = null;
        try
        {
            folder = (FileConnection) Connector.open(dir, Connector.READ);
            Enumeration names = folder.list();
            while(names.hasMoreElements())
            {
                String name = (String) names.nextElement();
                String lower = name.toLowerCase();
                // Matching uses the lower-cased name, but the original name is used to open the
                // file.
                if(lower.endsWith(".png") || lower.endsWith(".jpg"))
                {
                    FileConnection file = null;
                    InputStream in = null;
                    try
                    {
                        // The name is appended directly, which is why dir must end with '/'.
                        file = (FileConnection) Connector.open(dir + name, Connector.READ);
                        in = file.openInputStream();
                        // Returns on the first match. If decoding that file throws an IOException,
                        // the outer catch ends the whole search without trying later files.
                        return scaleToScreen(Image.createImage(in));
                    }
                    finally
                    {
                        close(file, in);
                    }
                }
            }
        }
        catch(IOException e)
        {
            Logger.error(e.getMessage());
        }
        finally
        {
            // A folder has no stream, so only the connection is closed.
            close(folder, null);
        }
        return null;
    }

    /**
     * Fits the image into the album art area of the player, Host.textWidth by Host.artMaxHeight
     * (the screen before the player has laid itself out), keeping its aspect. An image that
     * already fits, or any image while no size is known yet, is returned as it is.
     */
    public static Image scaleToScreen(Image image)
    {
        if(image == null)
        {
            return null;
        }
        int maxW = Host.textWidth > 0 ? Host.textWidth : CanvasItem.getScreenWidth();
        int maxH = Host.artMaxHeight > 0 ? Host.artMaxHeight : CanvasItem.getScreenHeight();
        int oldW = image.getWidth();
        int oldH = image.getHeight();
        // A non-positive limit, or an image already within both limits, leaves the image unscaled.
        if(maxW <= 0 || maxH <= 0 || (oldW <= maxW && oldH <= maxH))
        {
            return image;
        }
        int newW = maxW;
        // Fits to the width first, then to the height if still too tall. For example, with limits
        // 240×160, a 480×400 image gets newH 200, which exceeds 160, so it becomes 192×160.
        int newH = oldH * maxW / oldW;
        if(newH > maxH)
        {
            newH = maxH;
            newW = oldW * maxH / oldH;
        }
        // Integer division can give 0 for very thin images: 1000×2 fitted to width 240 gives newH
        // 0, raised here to 1.
        if(newW < 1)
        {
            newW = 1;
        }
        if(newH < 1)
        {
            newH = 1;
        }
        Image scaled = scaleImage(image, newW, newH, (short) 0);
        return scaled != null ? scaled : image;
    }

    /**
     * Each close has its own try, so a failure closing the stream still closes the connection;
     * either argument may be null and close errors are ignored.
     */
    private static void close(FileConnection file, InputStream in)
    {
        try
        {
            if(in != null)
            {
                in.close();
            }
        }
        catch(IOException e)
        {
        }
        try
        {
            if(file != null)
            {
                file.close();
            }
        }
        catch(IOException e)
        {
        }
    }

}
