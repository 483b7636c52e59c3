package javax.microedition.ui;
public class ac extends aj {
 public ac(String l, boolean i, int m, int v){}
}
