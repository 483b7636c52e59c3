package javax.microedition.ui;
public class w {
 public w(Object o){}
}
