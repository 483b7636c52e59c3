/*
 * Draws a scaled check stroke as a Drawable and layers it over the app's checkbox images.
 * checkboxBackground builds a state list that shows the inactive box with a grey check for checked
 * or pressed disabled views, the normal box with a green check for checked or pressed enabled
 * views, and the plain boxes otherwise.
 */
package javax.microedition.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import javax.microedition.midlet.MIDlet;

import onyx.app.R;

public class CheckMark extends BaseDrawable
{
   private Path path;
   private Paint paint;
   
   public CheckMark(boolean on)
   {
      super();
      // Geometry is in scaled units. If scale returned its argument unchanged, border would be 3,
      // bottom 33 and a 7, and the path would run (23,10) to (15,26) to (7,18).
      int border=MIDlet.scale(3);
      int w=MIDlet.scale(30);
      int h=MIDlet.scale(30);
      int bottom=MIDlet.scale(30)+border;
      MIDlet.scale(30);
      int a=MIDlet.scale(7);
      int lineWidth = MIDlet.scale(5);
      
      Paint paint = new Paint();
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(lineWidth);      
      paint.setAntiAlias(true);
      
      // on=true paints grey and on=false paints green; checkboxBackground passes true for the
      // disabled states.
      paint.setColor(on ? 0xffaaaaaa : 0xff05d205);
      
      Path path = new Path();
      path.moveTo(w - a, border + a); 
      path.lineTo(h - MIDlet.scale(15), bottom - a);             
      path.lineTo(a, bottom - MIDlet.scale(15));         
      
      this.path=path;
      this.paint=paint;            
   }
   
   @Override
   public void draw(Canvas canvas)
   {
      canvas.drawPath(path, paint);      
   }
   
   public static Drawable withCheck(Drawable drawable, boolean on)
   {
      // LayerDrawable draws layers in array order, so the check is painted on top of the box.
      return new LayerDrawable(new Drawable[] { drawable, new CheckMark(on) });
   }
   
   public static StateListDrawable checkboxBackground()
   {
      Context context=MIDlet.getContext();
      
      StateListDrawable drawable = new StateListDrawable();
      Drawable a = withCheck(context.getResources().getDrawable(R.drawable.checkbox_unchecked_inactive), true);
      Drawable b = withCheck(context.getResources().getDrawable(R.drawable.checkbox_unchecked), false);
      
      // The first matching entry wins, so the disabled checked or pressed entries must come before
      // the enabled ones, and the empty set comes last.
      drawable.addState(new int[] { android.R.attr.state_checked, -android.R.attr.state_enabled}, a);
      drawable.addState(new int[] { android.R.attr.state_pressed, -android.R.attr.state_enabled}, a);
      drawable.addState(new int[] {android.R.attr.state_checked } , b);
      drawable.addState(new int[] { android.R.attr.state_pressed }, b);
      drawable.addState(new int[] {-android.R.attr.state_enabled } , context.getResources().getDrawable(R.drawable.checkbox_unchecked_inactive));
      drawable.addState(new int[] {}, context.getResources().getDrawable(R.drawable.checkbox_unchecked));
      return drawable;
   }

}
