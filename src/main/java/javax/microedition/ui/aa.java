package javax.microedition.ui;
public class aa extends ab {
 public aa(String t, shared.onyx.microedition.lcdui.Visualisation v){super(t);}
}
