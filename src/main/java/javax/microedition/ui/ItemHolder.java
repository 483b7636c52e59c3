package javax.microedition.ui;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Holds the views of one row at index b of owner a. i starts at -1.
 */
class ItemHolder 
{
	MenuNode a;
	public ItemHolder(MenuNode owner, int position)
	{
		this.a = owner;
		this.b = position;
	}
	ImageView f;
	ImageView g;
	TextView c;
	TextView d;
	RatingBar e;
	int h;
	int b;
	int i = -1;
}
