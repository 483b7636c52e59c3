package shared.onyx.menu;

/**
 * A menu whose items each get their own entry container.
 */
public interface MenuModel extends InputHandler {

	MenuContainer createItem(MenuItemDef def);

	void setTitle(String string);

	void setVisible(boolean b);

	boolean isVisible();

	boolean isCancelable();

}
