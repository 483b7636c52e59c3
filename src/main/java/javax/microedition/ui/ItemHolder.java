package javax.microedition.ui;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Holds the views of one row at index position of owner. id starts at -1.
 */
class ItemHolder 
{
	MenuNode owner;
	public ItemHolder(MenuNode owner, int position)
	{
		this.owner = owner;
		this.position = position;
	}
	ImageView icon;
	ImageView secondIcon;
	TextView title;
	TextView subtitle;
	RatingBar ratingBar;
	int kind;
	int position;
	int id = -1;
}
