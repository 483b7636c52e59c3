package javax.microedition.ui;
public class u extends android.widget.FrameLayout {
 public u(){super(null);}
}
