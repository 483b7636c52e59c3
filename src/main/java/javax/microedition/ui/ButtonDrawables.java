/*
 * Builds a button background StateListDrawable from three app drawables, recolouring the normal
 * and pressed images with the given colour when they are gradient shapes.
 */
package javax.microedition.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import javax.microedition.midlet.MIDlet;

import onyx.app.R;

public class ButtonDrawables
{
   public static StateListDrawable buttonBackground(int color)
   {
      Context context=MIDlet.getContext();
      Drawable drawable1= context.getResources().getDrawable(R.drawable.button_normal);
      Drawable drawable2= context.getResources().getDrawable(R.drawable.button_pressed);
      Drawable drawable3= context.getResources().getDrawable(R.drawable.button_disabled);
      
      if (drawable1 instanceof GradientDrawable)
      {
         // mutate() gives this drawable its own state, so setColor does not recolour other users
         // of the same resource.
         drawable1 = ((GradientDrawable) drawable1).mutate();      
         ((GradientDrawable) drawable1).setColor(color); 
      }
      if (drawable2 instanceof GradientDrawable)
      {
         drawable2 = ((GradientDrawable) drawable2).mutate();      
         ((GradientDrawable) drawable2).setColor(color & 0xffffff| 0x60000000); 
      }
      StateListDrawable drawable= new StateListDrawable();
      // The first matching state wins, so disabled is tested before pressed, and the empty set
      // comes last as the fallback.
      drawable.addState(new int[] { -android.R.attr.state_enabled }, drawable3);
      drawable.addState(new int[] { android.R.attr.state_pressed }, drawable2);
      drawable.addState(new int[] {}, drawable1);
      return drawable;
     
   }
}
