package shared.onyx.microedition.lcdui.presenter;

/**
 * The optional argument of the present call of lists and forms (javax.microedition.ui.ListScreen.present and
 * the form's present), handed on to the popup presenter javax.microedition.ui.PanelPresenter. Every caller passes
 * null, cast to this type.
 */
public interface PresentCallback
{
}
