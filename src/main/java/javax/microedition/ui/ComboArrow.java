/*
 * Paints a filled triangle in the bottom right of the clip bounds and layers it over the enabled
 * or inactive combo background. The constructor is private, so comboBackground is the only way to
 * get one.
 */
package javax.microedition.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import javax.microedition.midlet.MIDlet;

import onyx.app.R;

public class ComboArrow extends BaseDrawable
{
   private ComboArrow()
   {
   }
   
   @Override
   public void draw(Canvas canvas)
   {
      Rect listRect=canvas.getClipBounds();
      int itemWidth=listRect.right-listRect.left;
      int itemStart=listRect.left;
      int itemHeight=listRect.bottom-listRect.top; 
      int height=itemHeight;
      int width=itemHeight/2;
      Graphics g=new Graphics(canvas, canvas.getWidth(), canvas.getHeight());
      
      int border=MIDlet.scale(3);
      
      // Vertices are inset by border from the right and bottom: for clip (0,0,200,40) with an
      // unscaled border of 3 the triangle is (197,37), (197,20), (180,37).
      int a=listRect.right-border;
      int b=listRect.bottom-border;
      
      // arrow triangle in the bottom right corner
      g.setColor(0xff144283);
      g.fillTriangle(a , b, a , height/2,  a-width+border, b);
   }
   
   public static Drawable comboBackground(boolean enabled)
   {
      Context context=MIDlet.getContext();
      
      Drawable bb = enabled ? context.getResources().getDrawable(R.drawable.combobg) 
            : context.getResources().getDrawable(R.drawable.combobg_inactive);
      
      return new LayerDrawable(new Drawable[] { bb, new ComboArrow() });
   }

}
