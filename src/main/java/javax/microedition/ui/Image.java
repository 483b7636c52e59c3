package javax.microedition.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.os.Build;

import java.io.InputStream;
import java.io.OutputStream;

import shared.onyx.microedition.lcdui.Recyclable;

/**
 * Wraps an Android Bitmap and caches its width, height and mutability. run() recycles the bitmap
 * and any scaled levels, so the holder can be handed on as a Runnable.
 */
public class Image implements Runnable, Recyclable {
  static BitmapFactory.Options options = new BitmapFactory.Options();
  public Bitmap bitmap;
  Graphics graphics;
  private Picture picture = null;
  int width;
  int height;
  boolean mutable;
  public Object [] scaledLevels;
  public int levelCount;
  
  public void writePng(OutputStream os) throws Exception {
    if (bitmap==null) {
      throw new Exception("mBitmap==null!");
    }
    
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
  }

  // Builds successively halved copies of the bitmap, stopping at 1x1 or after 10 levels.
  public void buildScaledLevels() {
    if (bitmap==null)  return;
    
    Bitmap tmp = bitmap;
    int w = getWidth();
    int h = getHeight();
    int maxLevel = 10;
    Object [] levels = new Object[maxLevel+1];
    levels[0] = bitmap;
    int level = 1;
    // Each level is scaled from the previous one, not from the original. For 8x3 the levels are
    // 8x3, 4x1, 2x1 and 1x1, so levelCount is 4. At most 11 entries are kept, counting level 0.
    while (level < maxLevel+1) {
      if (w>1) {
        w/=2;
      }
      if (h>1) {
        h/=2;
      }
      // Checked before scaling, so the 1x1 level is still stored before the loop stops.
      boolean done = w == 1 && h == 1;
      tmp = Bitmap.createScaledBitmap(tmp, w, h, true);
      levels[level] = tmp;
      level++;
      if (done) {
        break;
      }
    }
    
    scaledLevels = levels;
    levelCount = level;
  }

  /**
   * b picks ARGB_4444, which has alpha, over RGB_565. Without a bitmap the size fields stay zero.
   */
  Image(int width, int height, boolean b) {
    bitmap = Bitmap.createBitmap(width, height, b ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565);
    if (bitmap!=null) {
      this.width = bitmap.getWidth();
      this.height = bitmap.getHeight();
      this.mutable = bitmap.isMutable();
    }
  }

  /**
   * Rejects null, so a failed BitmapFactory decode, which returns null, surfaces here as
   * IllegalArgumentException.
   */
  public Image(Bitmap aMap) {
    this.bitmap = aMap;
    if (bitmap == null) {
      throw new IllegalArgumentException("Bitmap Format");
    }
    this.width = bitmap.getWidth();
    this.height = bitmap.getHeight();
    this.mutable = bitmap.isMutable();
  }

  public static Image createImage(int width, int height) {
    return createImage(width, height, true);  
  }
  
  public static Image createImage(int width, int height, boolean b) {
    if (width<=0 || height <= 0) {
      throw new IllegalArgumentException("w " + width + " h " + height);
    }
    // Any Throwable, including OutOfMemoryError, is rethrown as IllegalArgumentException carrying
    // the requested size.
    try {
      return new Image(width, height, b);
    } catch (Throwable t) {
      throw new IllegalArgumentException("w " + width + " h " + height + " " + t);
    }
  }

  public static Image decodeFile(String name) {
    // Decodes at reduced resolution: a 400x300 file gives roughly 200x150.
    options.inSampleSize = 2;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    return new Image(BitmapFactory.decodeFile(name, options)
        );
  }

  public static Image createImage(byte[] data, int offset, int len, boolean isAlpha) {
    // The offset must lie inside the array, so an empty array always throws, even with len 0.
    if (offset < 0 || offset >= data.length || len < 0 || (offset+len > data.length)) {
      throw new ArrayIndexOutOfBoundsException();
    }
    options.inSampleSize = 1;
    options.inPreferredConfig = isAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
    Bitmap b = BitmapFactory.decodeByteArray(data, offset, len, options);
    return new Image(b);
  }
  public static Image createImage(byte[] data, int offset, int len) {
    return createImage(data, offset, len, true);
  }
  
  public static Image createImage(Image bitmapHolder, int offsetX, int offsetY,
      int width, int height, int orientation) {
    // Only values 0 to 7 are accepted.
    if ((orientation & 0xfffffff8) != 0) {
      throw new IllegalArgumentException();
    } else if (offsetX < 0 || offsetY < 0 ||offsetX + width > bitmapHolder.getWidth() 
        || offsetY + height > bitmapHolder.getHeight() || width <= 0 || height <= 0) {
      throw new IllegalArgumentException();
    } else {
      // An identity request returns the same holder, not a copy, so recycling the result also
      // recycles the source.
      if (offsetX == 0 && offsetY == 0 && width == bitmapHolder.getWidth() 
          && height == bitmapHolder.getHeight() && orientation==0) {
        return bitmapHolder;
      }
      
      Matrix matrix = new Matrix();
      float angle = 0;
      // only the plain rotations are applied; other orientations keep angle 0
      switch (orientation) {
      case 3: angle = 180; break;
      case 5: angle = 90; break;
      case 6: angle = 270; break;
      default: break;
      }
      matrix.preRotate(angle);
      return new Image(Bitmap.createBitmap(bitmapHolder.bitmap, offsetX, offsetY, 
          width, height, matrix, true));
    }
  }

  /**
   * A new Canvas is made on every call, and Canvas needs a mutable bitmap. The cached graphics
   * object is reused, with its colour reset to 0 and its offset undone.
   */
  public Graphics getGraphics() {
    Canvas canvas = new Canvas(bitmap);
    
    canvas.clipRect(0, 0, this.getWidth(), this.getHeight());
    if (this.graphics == null) {
      this.graphics = new Graphics(canvas, this.getWidth(), this.getHeight());
    } else {
      this.graphics.setCanvas(canvas);
    }
    this.graphics.setColor(0x0);
    this.graphics.translate(-this.graphics.getTranslateX(), -this.graphics.getTranslateY());
    return this.graphics;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public boolean isMutable() {
    return mutable;
  }

  @Override
  public void run() {
    if (bitmap != null) {
      bitmap.recycle();
    }
    if (scaledLevels!=null) {
      for (int i = 0; i < scaledLevels.length; i++) {
        Bitmap b = (Bitmap)scaledLevels[i];
        if (b!=null) {
          if (!b.isRecycled()) {
            b.recycle();
          }
        }
      }
    }
  }

  public void recycleLater() {
    recycle(true);
  }

  @Override
  public void recycle(boolean later) {
    if (bitmap != null && !bitmap.isRecycled()) {
      if (later) {
        if (DisplayController.instance != null) {
          DisplayController.instance.runOnUiThread(this);
        }
      } else {
        run();
      }
    }
  }

  @Override public Image a() {
    return null;
  }
  
  //-----------------------
  // codecs
  
  public static Image createImage(InputStream is) {
    options.inSampleSize = 1;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    Bitmap b = BitmapFactory.decodeStream(is, null, options);
    if (b!=null) {
      if (b.hasAlpha()) {
        return new Image(b.copy(Bitmap.Config.RGB_565, true));
      } else {
        return new Image(b);
      }
    } else {
      return null;
    }
  }
  
  /**
   * Splits the image into a 2^log2 by 2^log2 grid, crops one cell and scales it back up to full
   * size. For 512x256 with log2 1, subCol 1 and subRow 0, the 256x128 cell at x 256 is scaled to
   * 512x256. Only the cell origin is range-checked.
   */
  public static Image decodeSubRegion(InputStream is, boolean mutable, 
      int log2, int subCol, int subRow, int inSampleSize) {
    Image holder;
    
    if (inSampleSize>1) {
      holder = decodeStreamSampled(is, inSampleSize);
    } else {
      holder = decodeStreamWith(is, mutable);
    }
    if (log2==0) {
      return holder;
    } else {
      if (holder!=null) {
        int w = holder.getWidth();
        int h = holder.getHeight();
        int wl = w>>log2;
        int hl = h>>log2;
        int y = subRow*hl;
        int x = subCol*wl;
        if (x>=w) {
          throw new IllegalArgumentException("subCol(" + subCol + ") out of range. (" + x + ")");
        } else if (y>=h) {
          throw new IllegalArgumentException("subRow(" + subRow + ") out of range. (" + y + ")");
        }
        Bitmap bm = Bitmap.createBitmap(holder.bitmap, x, y, wl, hl, null, false);
        // The decoded bitmap is recycled only after the crop has copied it. The holder's width and
        // height stay valid because the scaled result has the same size.
        holder.recycle(false);
        holder.bitmap = Bitmap.createScaledBitmap(
            bm, w, h, true);
        bm.recycle();
        return holder;
      } else {
        return null;
      }
    }
  }
  
  public static Image decodeStreamWith(InputStream is, boolean mutable) {
    options.inSampleSize = 1;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    if (mutable) {
      return decodeStreamMutable(is);
    } else { 
      return createImage(is);
    }
  }
  
  @SuppressLint("NewApi")
  private static Image decodeStreamMutable(InputStream is) {
    options.inSampleSize = 1;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    boolean mutable;
    // inMutable exists only from API 11. Older devices get an immutable decode, and the flag set
    // below overrides the constructor's value.
    if (Build.VERSION.SDK_INT >= 11) {
      options.inMutable = true;
      mutable = true;
    } else {
      mutable = false;
    }
    Image holder = new Image(BitmapFactory.decodeStream(is, null, options)
        );
    holder.mutable = mutable;
    return holder;
  }
  
  public static Image decodeStreamArgb(InputStream is) {
    options.inSampleSize = 1;
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    return new Image(BitmapFactory.decodeStream(is, null, options)
        );
  }

  public static Image decodeStreamSampled(InputStream is, int i) {
    options.inSampleSize = i;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    return new Image(BitmapFactory.decodeStream(is, null, options)
        );
  }

  public static Image createRGBImage(int[] rgbData, int width, int height, boolean processAlpha) {
    if (width<=0 || height<=0) {
      throw new IllegalArgumentException();
    }
    // The array must hold at least width*height pixels.
    if (width*height>rgbData.length) {
      throw new ArrayIndexOutOfBoundsException();
    }
    return new Image(Bitmap.createBitmap(rgbData, width, height, processAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565)
        );
  }
  
  public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
      int height) {
    if (bitmap!=null) {
      bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
    }
  }
}
