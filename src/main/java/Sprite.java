/*
 * Wraps an image loaded from a resource path and draws it on the engine's static Graphics. A
 * failed load becomes a RuntimeException naming the path. draw, width and height forward to paint,
 * getWidth and getHeight.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Sprite
{
    public Image image;

    public Sprite(String name)
    {
        try
        {
            image = Image.createImage(name);
        }
        catch (IOException e)
        {
            throw new RuntimeException(name);
        }
    }

    public final void paint(int x, int y, int anchor)
    {
        GameEngine.graphics.drawImage(image, x, y, anchor);
    }

    public final void draw(int x, int y, int anchor)
    {
        paint(x, y, anchor);
    }

    public final int getWidth()
    {
        return image.getWidth();
    }

    public final int width()
    {
        return getWidth();
    }

    public final int getHeight()
    {
        return image.getHeight();
    }

    public final int height()
    {
        return getHeight();
    }
}
