/*
 * Draws a location overlay with a small shader program that textures a unit quad, drawing one quad
 * per enabled symbol: direction arrow, heading marker, position cross or dot, a pen icon and a dot
 * at a given coordinate. On its first successful call the overridden a(...) compiles the shaders,
 * loads the textures and fills the vertex buffer; on every call it then eases heading and bearing
 * toward their targets. b(...) reads those smoothed angles and the display flags to decide which
 * quads to draw. The setters for flags, position and target heading only store fields, which
 * b(...) reads the next time it runs.
 */
package app.map3;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.oscim.c.c;
import org.oscim.renderer.GLMatrix;
import org.oscim.renderer.d;
import org.oscim.renderer.e;

import shared.onyx.util.Background;
import shared.onyx.util.Logger;

public class LocationLayer extends org.oscim.renderer.h
  {
  private int program;
  private int vertexAttrib;
  private int mvpUniform;
  private int arrowTexture;
  private int defaultTexture;
  private int secondaryTexture;
  private int crossTexture;
  private int penTexture;
  private int dotTexture;
  
  private boolean showArrow;
  private boolean showPosition;
  private boolean showHeading;
  private boolean blink;
  private boolean showPen;
  private boolean showPoint;
  /**
   * Null means no point is set; b(...) then skips the point symbol even when showPoint is on.
   */
  private c position = null;

  /**
   * Smoothed angle in degrees used to rotate the arrow. Each call of a(...) moves it 20% of the
   * remaining distance to targetHeading. Both values are shifted together to keep heading within 0
   * to 360.
   */
  private float heading;
  private float targetHeading;
  
  private final org.oscim.c.f mapPosition;
  private FloatBuffer vertexBuffer;

  /**
   * Each vertex has three floats (12 bytes, matching the stride used in b(...)). The vertex shader
   * adds 0.5 to x and y to get texture coordinates, so the corners map to 0 and 1.
   */
  private final float[] quadVertices = {
      // unit quad drawn as a triangle strip
      -0.5f, -0.5f, 0f,
      -0.5f, 0.5f, 0f,
      0.5f, -0.5f, 0f,
      0.5f, 0.5f, 0f, };

  private final org.oscim.f.c map;
  /**
   * False until initGl succeeds; while it is false, a(...) retries initialization on every call
   * and does nothing else.
   */
  private boolean ready;
  
  public LocationLayer(org.oscim.f.c map)
    {
    this.map = map;
    mapPosition = new org.oscim.c.f();

    // By default only the position symbol is shown; arrow, heading marker, blinking, pen and point
    // are all off.
    setDisplayModes(true, false, false, false);
    setShowPen(false);
    setShowPoint(false);
    }

  private float bearing, targetBearing;
  
  public void setTargetHeading(float heading)
    {
    // Picks the shorter turn. Example: with heading 350 and a new value of 10, h = -340, which is
    // below -180, so h becomes 20 and the target is 370. a(...) later wraps heading and target
    // back by 360 together.
    float h = heading - this.heading;

    if(h > 180)
      h = -(360 - h);
    else if(h < -180)
      h += 360;

    targetHeading = (this.heading + h);
    // The heading marker follows the same target; bearing moves and wraps as heading does.
    targetBearing = targetHeading;
    }

  /**
   * This two-argument form turns the heading marker and blinking off.
   */
  public void setDisplayModes(boolean showPosition, boolean showArrow)
    {
    setDisplayModes(showPosition, showArrow, false, false);
    }

  public void setDisplayModes(boolean showPosition, boolean showArrow, boolean showHeading, boolean blink)
    {
    this.showPosition = showPosition;
    this.showArrow = showArrow;
    this.showHeading = showHeading;
    this.blink = blink;
    }
  
  public void setShowPen(boolean showPen)
    {
    this.showPen = showPen;
    }
  
  public void setShowPoint(boolean showPoint)
    {
    this.showPoint = showPoint;
    }
 
  public void setPosition(c position)
    {
    this.position = position;
    }
  
  @Override
  protected void a(org.oscim.renderer.g state)
    {
    if(!ready)
      {
      ready = initGl();
      if(!ready)
        return;

      mapPosition.a(state.v);
      uploadVertices();
      }

    // Exponential smoothing: going from 0 toward a target of 100, heading becomes 20, then 36,
    // then 48.8. Wrapping adds or subtracts 360 on both heading and target, so the gap between
    // them, and thus the turn direction, is kept.
    heading = heading * 0.8f + targetHeading * 0.2f;
    if(heading > 360)
      {
      heading -= 360;
      targetHeading -= 360;
      }

    if(heading < 0)
      {
      heading += 360;
      targetHeading += 360;
      }

    // Bearing follows the same scheme on its own fields; setTargetHeading gives both the same
    // target.
    bearing = bearing * 0.8f + targetBearing * 0.2f;
    if(bearing > 360)
      {
      bearing -= 360;
      targetBearing -= 360;
      }

    if(bearing < 0)
      {
      bearing += 360;
      targetBearing += 360;
      }    
    }

  /**
   * Must run only after initGl, which allocates vertexBuffer; on a null buffer the clear call
   * throws NullPointerException. Clearing first restarts the write position at 0, and flip sets
   * the limit to the 12 floats written.
   */
  protected void uploadVertices()
    {
    ((Buffer) vertexBuffer).clear();
    vertexBuffer.put(quadVertices);
    ((Buffer) vertexBuffer).flip();

    a(true);
    }

  @Override
  protected void b(org.oscim.renderer.g state)
    {
    e.a(program);
    e.a(true);

    int tex = defaultTexture;
    float scale = 0.0f;
    
    // 34962 = GL_ARRAY_BUFFER, 5126 = GL_FLOAT
    i_2.b(34962, 0);
    i_2.a(vertexAttrib, 3, 5126, false, 12, vertexBuffer);
    e.a(vertexAttrib, -1);
    
    float scaleX = state.b();
    float scaleY = state.c();
    // s is the sum of the two state values divided by 30 and sizes every symbol. r is their ratio,
    // applied to the pen's and point's second scale factor.
    float s = (scaleX + scaleY)/30f;
    float r = scaleX/scaleY;
    
    if(showArrow)
      {
      state.u.b(1.5f * s, 1.5f * s, 100);

      GLMatrix m = new GLMatrix();
      m.a();
      m.a(0, s, 0);
      state.u.c(m);
      
      m.a();
      // The arrow turns by heading plus 180 degrees, while the heading marker below uses 180 minus
      // bearing, so the two turn in opposite senses for the same angle change.
      m.a(heading + 180, 0, 0, 1);
      state.u.c(m);
      
      state.u.c(state.q);
      state.u.a(mvpUniform);
      e.b(arrowTexture);
      // 5 = GL_TRIANGLE_STRIP
      i_2.a(5, 0, 4);
      }
    
    if(showHeading)
      {
      state.u.b(2f * s, 2f * s, 100);

      GLMatrix m = new GLMatrix();
      m.a();
      m.a(0, s, 0);
      
      state.u.c(m);
      m.a();
      m.a(180 - bearing, 0, 0, 1);
      
      state.u.c(m);
        
      state.u.c(state.q);
      state.u.a(mvpUniform);
      e.b(secondaryTexture);
      
      i_2.a(5, 0, 4); 
      }

    if(showPosition)
      {
      // With neither arrow nor heading marker shown, the position uses the cross texture at factor
      // 0.04; otherwise it keeps the default dot texture at 0.01.
      if(!showArrow && !showHeading)
        {
        tex = crossTexture; 
        scale = 0.04f;
        }
      else
        scale = 0.01f;
      
      // With blink set, the symbol is drawn only in the first 500 ms of each wall-clock second, so
      // it flashes once a second; without blink it is drawn on every call.
      if(!blink || (blink && (System.currentTimeMillis() % 1000 < 500)))
        {
        // Example: arrow shown, getScaledSize() 32 and s 2 give 32 * 2 * 0.01 = 0.64.
        scale = MapSymbols.getScaledSize() * s * scale;
        state.u.b(scale, scale, 1);
        state.u.c(state.q);
  
        state.u.a(mvpUniform);
        e.b(tex);
        i_2.a(5, 0, 4);
        }
      }

    
    if(showPen)
      {
      scale = MapSymbols.getScaledSize() * s * 0.00007f;
      state.u.b(scale, -scale*r, 1);

      GLMatrix m = new GLMatrix();
      m.a();
      m.a(0.1f, 0.1f, 0);
      state.u.c(m);
      
      state.u.a(mvpUniform);
      e.b(penTexture);
      i_2.a(5, 0, 4);
      }
    
    // Drawn only when showPoint is set and a position has been given. p receives values from
    // state.b for that position, and its a and b fields become the x and y offsets of the dot.
    if(showPoint && position != null)
      {
      state.u.b(1f, 1f, 1);

      org.oscim.c.h p = new org.oscim.c.h();
      state.b(position, p);

      GLMatrix m = new GLMatrix();
      m.a();
      m.a((float)p.a, (float)p.b, 0);
      state.u.b(m);
      
      m.a();
      m.b(0.15f, 0.15f*r, 1);
      state.u.b(m);
      
      state.u.a(mvpUniform);
      e.b(dotTexture);
      i_2.a(5, 0, 4);
      }
    
    org.oscim.renderer.f.a("...");
    }

  private boolean initGl()
    {
    String vertexShader = 
        "precision mediump float;" + 
        
        "attribute vec3 vertex;" +
  
        "uniform mat4 u_mvp;" +
  
        "varying vec2 tex_c;" +
  
        "void main()" +
        "{" +
        "   gl_Position = u_mvp * vec4(vertex.xyz, 1.0);" +
        "   tex_c = vertex.xy + vec2(0.5,0.5);" +
        "}";
    
    String fragmentShader = 
        "precision mediump float;" +
  
        "uniform sampler2D tex;" +
  
        "varying vec2 tex_c;" +
  
        "void main() {" + 
        "   gl_FragColor = texture2D(tex, tex_c.xy);" +
        "}";
    
    
    int shader = d.a(vertexShader, fragmentShader);

    // A result of 0 means the shaders failed to build. ready then stays false, so a(...) retries
    // on the next call and logs this line again.
    if(shader == 0)
      {
      Logger.writeLine("!!!Error compiling shader!!!");
      return false;
      }

    program = shader;
    vertexAttrib = i_2.a(shader, "vertex");
    mvpUniform = i_2.b(shader, "u_mvp");

    // Four bytes per float for the 12 quad floats gives 48 bytes, in native byte order, wrapped as
    // a float view.
    vertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    
    // Three textures come from cached PNG icons, two from shared map symbol images and one from an
    // SVG icon rendered on white; all go through loadTexture.
    arrowTexture = loadPngTexture("dir_arrow.png");
    crossTexture = loadPngTexture("dir_cross.png");
    dotTexture = loadPngTexture("kringel.png");
    
    defaultTexture = loadTexture(MapSymbols.dotImage);
    secondaryTexture = loadTexture(MapSymbols.pinImage);
    penTexture = loadSvgTexture("pen.svg");
    
    return true;
    }
  
  private int loadTexture(javax.microedition.ui.Image img)
    {
    int[] textures;
    final org.oscim.a.a.a_2 bitmap = new org.oscim.a.a.a_2(img.bitmap);
    // One texture name is generated and bound, and linear filtering is set for minification and
    // magnification before the bitmap's a(false) call. The method returns that name.
    textures = org.oscim.renderer.f.c(1);
     
    e.b(textures[0]);
 
    // 3553 = GL_TEXTURE_2D, 10241/10240 = MIN/MAG filter, 9729 = GL_LINEAR
    i_2.a(3553, 10241, 9729.0F);
    i_2.a(3553, 10240, 9729.0F);
    bitmap.a(false);
    
    return textures[0];
    }
  
  private int loadPngTexture(String name)
    {
    return loadTexture(fendelor.store.IconLoader.loadImageCached(name, true));
    }

  private int loadSvgTexture(String name)
    {
    return loadTexture(fendelor.store.IconLoader.loadIconStyled(fendelor.store.IconLoader.IconLocation.DEFAULT, Background.WHITE, name));
    }
  }
