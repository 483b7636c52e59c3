package javax.microedition.ui;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Base of the drawables that paint themselves in draw: they are translucent and ignore alpha and
 * colour filters.
 */
public abstract class BaseDrawable extends Drawable
{
   @Override
   public void setAlpha(int alpha)
   {
   }

   @Override
   public void setColorFilter(ColorFilter colorFilter)
   {
   }

   @Override
   public int getOpacity()
   {
      return PixelFormat.TRANSLUCENT;
   }
}
