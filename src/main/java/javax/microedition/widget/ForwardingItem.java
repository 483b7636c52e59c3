package javax.microedition.widget;

import android.view.View;

import java.util.Vector;

import javax.microedition.ui.ah;
import javax.microedition.ui.FormItem;
import javax.microedition.ui.ItemLayout;
import javax.microedition.ui.ItemMenu;
import javax.microedition.ui.ItemModel;
import javax.microedition.ui.ItemStore;
import javax.microedition.ui.ItemStyle;
import javax.microedition.ui.o;

/**
 * Passes every call to one wrapped object: ItemModel calls go to target_item, ItemStore calls to
 * target; both refer to the same instance.
 */
public class ForwardingItem extends ItemModel implements
		ItemStore {

	public ForwardingItem(ItemStore target) {
		
		// null is rejected at once, so later calls never meet a missing target.
		if(target==null)
			throw new RuntimeException("target==null!");

		this.target = target;
		// target must also be an ItemModel; otherwise this cast throws ClassCastException.
		this.target_item = (ItemModel)target;
		
		// A FormItem target gets this wrapper registered through setWrapper.
		if(target_item instanceof FormItem)
			((FormItem)this.target_item).setWrapper(this);
	}

	private ItemStore target;
	private ItemModel target_item;

	@Override
	public void addListener(o entry) {
		target_item.addListener(entry);
	}
	@Override
	public Vector<o> getListeners() {
		return target_item.getListeners();
	}
	@Override
	public ItemLayout getLayout() {
		return target_item.getLayout();
	}
	@Override
	public void notifyChanged() {
		target_item.notifyChanged();
	}
	@Override
	public void setStyle(ItemStyle style) {
		target_item.setStyle(style);
	}
	@Override
	public void setLayout(ItemLayout landscape) {
		target_item.setLayout(landscape);
	}
	@Override
	public void setPosition(int position) {
		target_item.setPosition(position);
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
		return target_item.getView();
	}

	@Override
	public int add(String text, ah image) {
		 return target.add(text, image);
	}

	@Override
	public int add(String text, String sub, ah image) {
		return target.add(text,  sub, image);
	}

	@Override
	public void clear() {
		target.clear();
	}

	@Override
	public int getSize() {
		return target.getSize();
	}

	@Override
	public String getText2(int index) {
		return target.getText2(index);
	}

	@Override
	public boolean isSet(int index) {
		return target.isSet(index) ;
	}

	@Override
	public void insert(int index, String text, ah image) {
		target.insert(index,text,image);
	}

	@Override
	public void setFlag(int index, boolean set) {
		target.setFlag(index,set);
	}

	@Override
	public int getCapacity() {
		return target.getCapacity();
	}

	
}
