/*
 * Wraps an object that is both a Choice and an Item and passes each Item and Choice call straight
 * to it, so the wrapper can stand wherever an Item is expected while the target does the work.
 * Both fields are set once in the constructor and hold the same instance. setPosition is the only
 * method that acts on the wrapper itself, storing the position in the inherited index field.
 */
package javax.microedition.widget;

import android.view.View;

import java.util.Vector;

import javax.microedition.ui.Image;
import javax.microedition.ui.FormItem;
import javax.microedition.ui.ItemMenu;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.Form;
import javax.microedition.ui.Choice;
import javax.microedition.ui.ItemStyle;
import javax.microedition.ui.Command;

/**
 * Passes every call to one wrapped object: Item calls go to target_item, Choice calls to
 * target; both refer to the same instance.
 */
public class ForwardingItem extends Item implements
		Choice {

	public ForwardingItem(Choice target) {
		
		// A null target fails at once with a RuntimeException, before either field is set.
		if(target==null)
			throw new RuntimeException("target==null!");

		this.target = target;
		// target must also be an Item; otherwise this cast throws ClassCastException.
		this.target_item = (Item)target;
		
		// A FormItem target gets this wrapper registered through setParent.
		if(target_item instanceof FormItem)
			((FormItem)this.target_item).setParent(this);
	}

	private Choice target;
	private Item target_item;

	@Override
	public void addCommand(Command entry) {
		// Commands are stored on the target, and getEntries below reads them back from the target
		// as well.
		target_item.addCommand(entry);
	}
	@Override
	public Vector<Command> getEntries() {
		return target_item.getEntries();
	}
	@Override
	public int getLayout() {
		return target_item.getLayout();
	}
	/**
	 * State changes are raised on the target, not on this wrapper.
	 */
	@Override
	public void notifyStateChanged() {
		target_item.notifyStateChanged();
	}
	@Override
	public void setStyle(ItemStyle style) {
		target_item.setStyle(style);
	}
	@Override
	public void setLayout(int landscape) {
		target_item.setLayout(landscape);
	}
	/**
	 * Listeners get this wrapper as the item, so the position is kept here.
	 */
	public void setPosition(int position) {
		index = position;
	}
	@Override
	public void setEnabled(boolean enabled) {
		target_item.setEnabled(enabled);
	}
	@Override
	public boolean isEnabled() {
		return target_item.isEnabled();
	}
	@Override
	public void setPopupMenu(ItemMenu menu) {
		target_item.setPopupMenu(menu);
	}
	@Override
	public View getView() {
		// Returns the target's own view; the wrapper has no view of its own.
		return target_item.getView();
	}
	@Override
	public void bindHandler(Form handler) {
		target_item.bindHandler(handler);
	}
	@Override
	public void c(int style) {
		target_item.c(style);
	}
	@Override
	public void setItemCommandListener(ItemCommandListener listener) {
		target_item.setItemCommandListener(listener);
	}
	@Override
	public void setItemStateListener(ItemStateListener listener) {
		target_item.setItemStateListener(listener);
	}
	@Override
	public ItemCommandListener getClickListener() {
		return target_item.getClickListener();
	}

	@Override
	public int append(String text, Image image) {
		 return target.append(text, image);
	}

	@Override
	public int appendWithSubText(String text, String sub, Image image) {
		return target.appendWithSubText(text,  sub, image);
	}

	@Override
	public void deleteAll() {
		target.deleteAll();
	}

	@Override
	public int getSelectedIndex() {
		return target.getSelectedIndex();
	}

	@Override
	public String getString(int index) {
		return target.getString(index);
	}

	@Override
	public boolean isSelected(int index) {
		return target.isSelected(index) ;
	}

	@Override
	public void set(int index, String text, Image image) {
		target.set(index,text,image);
	}

	@Override
	public void setSelectedIndex(int index, boolean set) {
		target.setSelectedIndex(index,set);
	}

	@Override
	public int size() {
		return target.size();
	}

	
}
