package javax.microedition.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.VisualisationUtils;
import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.util.LayoutParams;

/**
 * Shows a view as a panel over a displayable and takes it away again. The layout params place the
 * panel: ShiftFromTop at the top, ShiftFromBottom at the bottom (the border, when set, is its
 * height), ScaleFromTopLeft at the top left (the border is its width), with the params' margins.
 * Statically it shows and closes lists and forms: as a widget when they are one, as a panel when
 * their visualisation is an overlay, else as their own dialog.
 */
public class PanelPresenter
{
	/** The displayables now shown as panels, with their presenters. */
	private static final Hashtable<Displayable, PanelPresenter> panels = new Hashtable<Displayable, PanelPresenter>();

	private final Displayable displayable;
	private final View view;

	public PanelPresenter(Displayable displayable)
	{
		this.displayable = displayable;
		this.view = null;
	}

	public PanelPresenter(View view)
	{
		this.displayable = null;
		this.view = view;
	}

	/**
	 * The view shown: the given one, else the displayable's view when it is a view, else its
	 * content view.
	 */
	private View content()
	{
		if (view != null)
			return view;
		Object shown = displayable.getView();
		if (shown instanceof View)
			return (View) shown;
		return (View) displayable.getContentView();
	}

	/**
	 * The view the panel goes into: the frame of a canvas, the parent's own view group, else the
	 * activity's content.
	 */
	private static ViewGroup containerOf(Displayable parent)
	{
		if (parent instanceof CanvasView)
		{
			View frame = ((CanvasView) parent).getLayoutView();
			if (frame instanceof ViewGroup)
				return (ViewGroup) frame;
		}
		Object parentView = parent != null ? parent.getView() : null;
		if (parentView instanceof ViewGroup)
			return (ViewGroup) parentView;
		return (ViewGroup) ((Activity) MIDlet.a()).findViewById(android.R.id.content);
	}

	/** Shows the panel over parent; the layout mode is not used for placing. */
	public void show(Displayable parent, int layoutMode, LayoutParams params)
	{
		View panel = content();
		ViewGroup container = containerOf(parent);
		if (panel.getParent() instanceof ViewGroup)
			((ViewGroup) panel.getParent()).removeView(panel);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (params != null)
		{
			switch (params.getAlignment())
			{
				case ShiftFromTop:
					lp.gravity = Gravity.TOP;
					if (params.getBorder() > 0)
						lp.height = params.getBorder();
					break;
				case ShiftFromBottom:
					lp.gravity = Gravity.BOTTOM;
					if (params.getBorder() > 0)
						lp.height = params.getBorder();
					break;
				default:
					lp.gravity = Gravity.TOP | Gravity.LEFT;
					if (params.getBorder() > 0)
						lp.width = params.getBorder();
					break;
			}
			lp.setMargins(params.getLeftMargin(), params.getTopMargin(), params.getRightMargin(),
					params.getBottomMargin());
		}
		container.addView(panel, lp);
		panel.bringToFront();
		if (displayable != null)
			panels.put(displayable, this);
	}

	/** Shows the panel over the current displayable. */
	public void show(LayoutParams params)
	{
		show(DisplayController.instance != null ? DisplayController.instance.getCurrentDisplayable() : null, 0, params);
	}

	/** Takes the panel away. */
	public void hide()
	{
		View panel = content();
		if (panel.getParent() instanceof ViewGroup)
			((ViewGroup) panel.getParent()).removeView(panel);
		if (displayable != null)
			panels.remove(displayable);
	}

	/**
	 * Shows a list or form; the callback only picks this call. Off the UI thread the call is
	 * posted there.
	 */
	public static void present(final Displayable displayable, PresentCallback callback)
	{
		onUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Widget widget = displayable.getWidget();
				LayoutParams overlay = VisualisationUtils.getOverlayOf(displayable.getVisualisationMode());
				if (widget != null)
					widget.showInWidgetMode();
				else if (overlay != null)
					new PanelPresenter(displayable).show(overlay);
				else if (displayable.getView() instanceof Dialog)
					displayable.showAsDialog();
				else
					DisplayController.instance.setCurrentDisplayable(displayable);
			}
		});
	}

	/** Closes a list or form shown by present(Displayable, PresentCallback). */
	public static void dismiss(final Displayable displayable)
	{
		onUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				PanelPresenter panel = panels.get(displayable);
				if (panel != null)
					panel.hide();
				else if (displayable.getWidget() != null)
					displayable.getWidget().hide();
				else
					displayable.close();
			}
		});
	}

	private static void onUiThread(Runnable r)
	{
		if (DisplayController.instance == null || DisplayController.instance.isUiThread())
			r.run();
		else
			DisplayController.instance.runOnUiThread(r);
	}
}
