package javax.microedition.ui;
public class ab implements v {
 public ab(String t){}
 public static class b_2 extends android.widget.TextView { public b_2(String t){super(null);} public void setTicker(av a){} }
 public void a(v child, int layoutMode, shared.onyx.util.LayoutParams params){}
 public void c(){}
 public void a(){}
 public boolean isShown(){return false;}
 public void x_(){}
 public void e(){}
 public void setTicker(av ticker){}
 public shared.onyx.microedition.lcdui.Widget getWidget(){return null;}
 public String getWidgetId(){return null;}
 public Object getView(){return null;}
 public Object getContentView(){return null;}
 public shared.onyx.microedition.lcdui.Visualisation getVisualisationMode(){return null;}
}
