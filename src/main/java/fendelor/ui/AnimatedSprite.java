/*
 * A frame-paced sprite that keeps an offscreen image and draws it onto a host surface.
 * createSurface, createImage or createImageSized give a Graphics for drawing into a new image.
 * createPaintTask draws the image and then sleeps out the rest of the frame delay. run either asks
 * the host to repaint the sprite's padded rectangle or, when not centered, keeps painting until
 * isDone turns false. mode picks how progress is measured against duration: painted frames in mode
 * 1, time from the first paint in mode 2.
 */
package fendelor.ui;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;
import onyx.android.AndroidPlatform;
import shared.onyx.ui.Host;
import shared.onyx.ui.Playable;
import shared.onyx.util.ColorKeyCanvas;

/**
 * Animation drawn from an offscreen image onto a host.
 */
public class AnimatedSprite implements Playable {

   protected Host surface;
   
   public boolean visible = true; 

   public Image image;

   protected boolean marked;

   /**
    * The sprite rectangle without padding. The padded area used for the image and for repaints
    * starts at x - padding, y - padding and is 2 * padding larger each way.
    */
   protected int x;
   protected int y;
   protected int width;
   protected int height;
   protected int padding;

   /**
    * 1 counts painted frames, 2 measures time from the first paint, and 3 only draws; setMode,
    * elapsed and createPaintTask switch on it.
    */
   public int mode;
   protected int duration;
   /**
    * Holds a frame count in mode 1 and a start time in mode 2, where -1 means not started yet.
    */
   protected long startTime;
   private long lastTime;
   /**
    * Decremented by each paint while positive, incremented by run, and cleared by start and
    * resetState.
    */
   public int frames;
   protected int frameDelay;   
   /**
    * Written by isDone and setPaused; run flushes the host instead of invalidating while it is
    * false.
    */
   public boolean alive;
   public boolean stopped;
   protected boolean centered;
   protected boolean offscreen;
   public boolean paused;
   
   /**
    * Lets mode 2 report one more live check after its duration has run out.
    */
   protected boolean finished = false;
   
   public boolean looping = true;

   public AnimatedSprite(int x, int y, int width, int height, int padding, int frameDelay, int duration, int state, boolean centered) {

      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.padding = padding;
      this.frameDelay = frameDelay;
      this.centered = centered;      
      // setMode sets startTime, so a mode 2 sprite waits for its first paint before its clock
      // runs.
      this.setMode(duration, state);

      // Frame pacing counts from construction until the first paint.
      this.lastTime = now();
   }
 
   public void setHost(Host host) {
      this.surface = host;
   }
   
   public AnimatedSprite(int x, int y, int width, int height, int frameDelay) {
      this(x, y, width, height, 0, frameDelay, 0, 1, true);
   }
     
   public AnimatedSprite(int x, int y, int width, int height, int frameDelay, int duration, int state, boolean centered) {
      this(x, y, width, height, 0, frameDelay, duration, state, centered);
   }
   
   
   /**
    * Drops the image and marks the sprite not alive, then returns itself so it can be posted as
    * the follow-up task.
    */
   public Runnable resetState() {
      frames = 0;
      this.image = null;
      alive = false;
      return this;
   }
   
   
   @Override
	public Runnable createUpdateTask(Graphics g) {
		  try {
		     drawFrame(g);
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
	 	return resetState();
	}
   
   /**
    * isPaused and setPaused read and write the alive flag, the same flag that isDone updates.
    */
   @Override
   public boolean isPaused() {
	   return alive;
   }
	   
	@Override
	public void setPaused(boolean val) {
		this.alive = val;		
	}

	@Override
	public void start() {
		frames = 0;
	}

	@Override
	public void stop() {
		this.stopped = true;
	}

	/**
	 * Reports the stopped flag that stop sets and that isDone checks first.
	 */
	@Override
	public boolean isRunning() {
		 return stopped;
	}

	@Override
	public int getState() {
		return this.mode;
	}

	/**
	 * duration is stored for every mode. Mode 2 also sets startTime to -1, so its clock starts on
	 * the next paint.
	 */
	public void setMode(int duration, int mode) {
		this.mode = mode;
		startTime = 0L;
		if ( this.mode == 2) {
			this.duration = duration;
			startTime = -1L;// not started yet
		}
		else {
			this.duration = duration;
		}
	}

	public static final long now() {
		return AndroidPlatform.instance.currentTime();
	}

	public long getLastTime() {
		return lastTime;
	}

	/**
	 * Ages frames, advances mode 1's counter or starts mode 2's clock, then draws. Mode 3 returns
	 * null right after drawing, with no pacing. Other modes sleep and return this.
	 */
	@Override
	public Runnable createPaintTask(Graphics g) {
		
		if ( frames > 0) {
			frames--;
		}
		
		if ( mode == 1) {// counts painted frames
			this.startTime+=1;
		}
		else if ( mode == 2) {			
			if ( startTime < 0) {// starts the clock on the first frame
				startTime = now();
			}
		}
		 
		if ( mode == 3) {// draw only, no frame pacing
			try {
			     drawFrame(g);             
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
			return null;
		}
		else {
			 try {
	    		 drawFrame(g);            
	    	  } catch (Exception e) {
	    		  e.printStackTrace();
	    	  }			 
		}
		
		long time = now();
		// wait out the rest of the frame delay
		long delay = this.frameDelay - (time - this.lastTime);
		// For example, frameDelay 40 with 15 ms since the last paint sleeps 25 ms; a paint that
		// took longer than the delay does not sleep.
		if ( delay > 0) {
			try
		      {
		          Thread.sleep(delay);
		      }
		      catch (Exception ex)
		      {
		      }
		}
		// Read after the sleep, so the next delay counts from the end of this frame.
		lastTime = now();
		return this; 
	}

    /**
     * Returns null while the host is active. Otherwise, while navigating, it gives a screen-sized
     * image drawn at 0,0, and in all other cases a padded sprite-sized image.
     */
    public Graphics createSurface() {
    	return !surface.isActive() ? 
    			(DisplayManager.isNavigating() ? createImageSized(surface.getScreenWidth(),surface.getScreenHeight())
        				: createImage()) : null;
    }
    
	/**
	 * 
	 * @return graphics of a new image sized to the sprite and its padding
	 */
	public Graphics createImage() {
		// drawFrame reads this flag to place the image at the padded sprite position instead of
		// 0,0.
		offscreen = false;
		if ( width == 0 || height == 0 || !isReady()) {
			return null;
		}
		image = ColorKeyCanvas.createImage(width + padding * 2, height + padding * 2, false);
		Graphics g = image.getGraphics();		
		
		// moves the origin so the padded sprite starts at the image's corner
		g.translate(-(x - padding) - g.getTranslateX(), -(y - padding) - g.getTranslateY());
		// Subtracting getTranslateX and getTranslateY cancels any translation already present. For
		// example, x 50 with padding 4 maps column 46 to the image's column 0.
		return g;
	}

	public Graphics createImageSized(int iw, int ih) {
		// Marks the image as screen-sized, so drawFrame draws it at 0,0.
		offscreen = true;
		if ( iw == 0 || ih == 0 || !isReady()) {
			return null;
		}
		image = ColorKeyCanvas.createImage(iw, ih, false);
		return image.getGraphics();
	}
	
	/** Time since start in mode 2, otherwise the number of frames counted */
	private int elapsed() {
		if ( this.mode == 2) {
			if ( startTime < 0) {// not started yet
				return 0;
			}
			return (int) (now() - startTime);
		}
		return (int) this.startTime;
	}
	
	/**
	 * Goes negative once elapsed passes duration; for example, duration 100 after 130 counted
	 * frames gives -30.
	 */
	public int remaining() {
		return duration - elapsed();		
	}
	/**
	 * Both pass the value to the platform's heading and altitude offsets.
	 */
	public float scaleX(float x) {
		return AndroidPlatform.instance.getHeadingOffset(x);
	}
	
	public float scaleY(float y) {
		return AndroidPlatform.instance.getAltitudeOffset(y);
	}
	/**
	 * A stopped sprite is dead at once. In mode 2, for example with duration 1000 checked at 1200
	 * ms, the first expired check sets finished and still returns true, and the next returns
	 * false. Other modes end as soon as elapsed reaches duration.
	 */
	@Override
	public boolean isDone() {
		if ( this.stopped) {
			this.alive = false;
			return alive;
		}
		boolean alive = this.elapsed() < duration;
		if ( alive == false && !this.finished && this.mode == 2) {
			this.finished = true;
			alive = true;
		}
		this.alive = alive;
		return alive;
	}

	
	/**
	 * Draws nothing until both a graphics and an image exist.
	 */
	public void drawFrame(Graphics g) {
		if ( g == null || image == null) {// not ready, yet
			return;
		}				
		if ( this.offscreen) {
			g.drawImage(image, 0, 0, 0);
		}
		else {
			g.drawImage(image, x - padding, y - padding, 0);
		}		
	}

	protected void onLayout(int x, int y, int width, int height) {
		
	}

	protected boolean isEnabled(int keycode) {
		return false;
	}
	
	public void onPaint(Graphics g) {
	}

	protected void onStart(int layoutLeft, int layoutTop, int layoutWidth,
			int layoutHeight) {
		
	}

	protected void onKey(int action, int keyCode) {
		
	}

	/**
	 * The accessors report the padded rectangle; for example, x 50, width 20 and padding 4 give 46
	 * and 28.
	 */
	public int getX() {
		return x - padding;
	}

	public int getY() {
		return y - padding;
	}

	public int getWidth() {
		return width + padding * 2;
	}

	public int getHeight() {
		return height + padding * 2;
	}
	
	@Override
	public void run() {
		if ( surface == null) {
			return;
		}

		int vx = this.getX(),vy = this.getY(),vw = getWidth(), vh = getHeight();
		if ( centered) {
			// A paused, dead or empty sprite, or one whose padded origin is negative, flushes the
			// host buffer instead of invalidating its rectangle.
			if ( paused || vx < 0 || vy < 0 || vw <= 0 || vh <= 0 || !alive) {
				surface.flushBuffer();
			}
			else {
				surface.invalidateRect(vx, vy, vw, vh);
			}

			this.frames++;			
		}
		else {
			// Paints with null graphics, which drawFrame ignores, so this loop only ages frames
			// and waits out frame delays until isDone returns false. The sprite is then reset.
			while ( this.isDone()) {
				createPaintTask(null);
				frames++;
			}
			resetState();
		}
	}
	
    protected boolean isMarked() {
        return marked;
    }

	/**
	 * A subclass returning false makes createImage and createImageSized return null.
	 */
	protected boolean isReady() {
		return true;
	} 
	
	@Override
	public String toString() {
		return "Alive = " + alive + "mStopRendering = " + stopped;
	}

	protected void onResize(int newWidth, int newHeight) {
		
	}

	protected void onTouch(int eventAction, int eventCount) {
		
	}

	protected void onPointer(int eventCode, int type, int fingers, int layer) {
		
	}


}
