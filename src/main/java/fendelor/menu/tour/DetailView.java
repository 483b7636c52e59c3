/*
 * Shows an HTML page or address in an Android dialog, preparing the content inside a background
 * task first. show() builds the DetailView in the task's execute step, where a tour file is
 * rendered to HTML, and opens the dialog in finish only when the task recorded no failure.
 * DetailDialog then either fetches url as an address or loads it as HTML data. Links tapped in the
 * page go through handleUrl, which opens app links in-app, opens tour detail pages as a nested
 * DetailView, and passes everything else to platformRequest. Layout mode 3 gives a transparent
 * zoomable WebView; other modes wrap it in a white ScrollView, optionally inside a SearchableBar.
 */
package fendelor.menu.tour;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import javax.microedition.ui.Ticker;
import javax.microedition.ui.Displayable;
import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.SearchableBar;

import shared.onyx.microedition.lcdui.Alignment;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.util.Background;
import shared.onyx.util.LayoutParams;
import shared.onyx.util.Logger;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;
import shared.onyx.web.ParsedUrl;

import fendelor.apps.common.AppContext;
import fendelor.store.IconLoader;
import fendelor.tours.search.TourPageHandler;
import fendelor.ui.DisplayManager;

/**
 * Dialog that displays an HTML page.
 */

public class DetailView {
    /**
     * Header text for the dialog and headline of the SearchableBar; show() assigns it only after
     * create() returns, so the constructor cannot read it.
     */
    private String message;
    private boolean fullScreen;
    /**
     * Mode 3 selects the transparent, zoomable layout; every other value selects the ScrollView
     * layout.
     */
    private int layoutMode;
    /**
     * Non-null only for tour files; when set, url holds rendered HTML and handleUrl can render
     * detail pages through it.
     */
    private TourPageHandler tourLoader;
    /**
     * Either an address to fetch or HTML text to load as data, depending on the checks in
     * DetailDialog.
     */
    private String url;

    public static void show(final String url, final int layoutMode, final String message, final boolean fullScreen) {
        Task task = new Task() {
            DetailView detailView = null;
            @Override
            public void execute() throws UnsupportedEncodingException {
                // message and fullScreen are set after construction, before finish builds the
                // dialog that reads them.
                detailView = DetailView.create(url, layoutMode);
                detailView.message = message;
                detailView.fullScreen = fullScreen;
            }
            @Override
            public void finish() {
                // If execute threw, detailView may still be null, so the dialog is built only when
                // no failure was recorded.
                if (this.failure == null)
                    detailView.showDialog();
                else Logger.reportError("ERR:", this.failure);
            }
        };
        TaskExecutor.execute2(task);
    }

    public void showDialog() {
        DetailDialog d = new DetailDialog(this);
        // infoBox is set only when fullScreen is true and layoutMode is not 3; in that case the
        // SearchableBar is shown instead of the dialog itself.
        if (d.infoBox != null)
            d.infoBox.showPreferred();
        else
            d.show();
    }

    public static DetailView create(String s, int l) throws UnsupportedEncodingException {
        DetailView v = new DetailView(s, l);
        return v;
    }

    /**
     * A "file:" string containing ".pk" is treated as a tour file and rendered from the
     * tourtpl.html template. The rendered tour page and any other HTML text are later loaded as
     * HTML data; a "file:" or "http" address is fetched.
     */
    private DetailView(String s, int l) throws UnsupportedEncodingException {
        StringBuffer out = new StringBuffer();
        this.layoutMode = l;
        // Both tests must pass: a "file:" string containing ".pk" is a tour, while an "http"
        // string containing ".pk" fails the prefix test and is kept as given.
        if (s.indexOf(".pk") != -1 && s.startsWith("file:")) {    // tour file
            this.tourLoader = new TourPageHandler(s, AppContext.getApp().getSettings().getTourConfig());
            // The value kept is rendered page text rather than an address, which is why the dialog
            // later loads it as data.
            this.url = this.tourLoader.render(MIDlet.isOnline(), "tourtpl.html");
        } else {
            this.url = s;
        }
    }

    private static class DetailDialog extends AlertDialog implements View.OnClickListener, Displayable {
        /**
         * Lets onCreate pass to the superclass only on the first call.
         */
        private boolean firstShow = true;
        private DetailView owner;
        ImageButton closeButton;
        private WebView webView;
        private ScrollView scrollView;
        private SearchableBar infoBox;
        public DetailDialog(DetailView view) {

            super(MIDlet.a());

            this.setInverseBackgroundForced(true);

            boolean fullScreen = view.fullScreen;
            owner = view;
    		LinearLayout topView = new LinearLayout(this.getContext());
    		topView.setLayoutParams(new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.WRAP_CONTENT,
    				LinearLayout.LayoutParams.WRAP_CONTENT));
    		topView.setOrientation(LinearLayout.HORIZONTAL);

            closeButton = new ImageButton(this.getContext());

    		TextView text = new TextView(this.getContext());
    		text.setText(view.message);

    		// Text size and padding depend on canvas width; for example, a width of 240 gives size
    		// 17 with 5 pixels of left padding, while 480 gives size 20 with 10.
    		int canvasWidth = DisplayManager.instance.getCanvasWidth();
    		if(canvasWidth < 270){
    			text.setTextSize(17);
    			text.setPadding(5, 0, 0, 0);
    		}
    		else {
        		text.setTextSize(20);
        		text.setPadding(10, 0, 0, 0);
    		}

    		closeButton.setImageBitmap(IconLoader.loadIconStyled(IconLoader.IconLocation.DEFAULT, Background.WHITE, "exit.svg").bitmap);
    		closeButton.setBackgroundColor(0xFFFFFFFF);
    		closeButton.setPadding(0, 0, 10, 0);
    		closeButton.setOnClickListener(this);

            this.setCancelable(true);

            if (this.webView == null) {
                webView = new WebView(MIDlet.a());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient(){                           
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url){
                        // The String overload returns handleUrl's result directly, so true means
                        // the WebView does not load the link itself.
                        return handleUrl(url);
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        String url = request.getUrl().toString();
                        // handleUrl returns false only after an exception; then the WebView is
                        // told to load the link itself.
                        if (!handleUrl(url)) {
                            super.shouldOverrideUrlLoading(view, request);
                            return false;
                        }
                        else return true;
                    }
                    private boolean handleUrl(String url) {
                        try {
                            // App links are parsed and opened by the app, and the dialog closes so
                            // the app view is visible.
                            if (url.startsWith("apemap://")) {
                                AppContext.getApp().openUrl(new ParsedUrl(url));
                                close();
                                return true;
                            } else {
                                // Without a tourLoader this is always null, so every non-app link
                                // outside a tour goes to platformRequest.
                                String fileUrl = owner.tourLoader != null ? owner.tourLoader.renderDetail(MIDlet.isOnline(), url) : null;
                                if (fileUrl != null) {
                                    // Detail pages open in layout mode 3 (transparent and
                                    // zoomable) and not full screen.
                                    DetailView.show(fileUrl, 3, "Detailbild", false);
                                    return true;
                                } else {
                                    AppContext.getApp().getMidlet().platformRequest(url);
                                    return true;
                                }
                            }
                        } catch (Exception de) {
                            // Returning false here lets the WebView fall back to loading the link
                            // normally.
                            Logger.reportError("Fehler", de);
                            return false;
                        }
                    }
                });
            }

            // For example, with no tourLoader, an "https:" address is fetched with file access
            // enabled. A rendered tour page, or text such as "<p>Hi</p>", is loaded as HTML data,
            // with relative references resolved against the www asset folder.
            if (owner.tourLoader == null && (owner.url.startsWith("file:") || owner.url.startsWith("http:") || owner.url.startsWith("https:"))) {
                webView.getSettings().setAllowFileAccess(true);
                webView.loadUrl(owner.url);
            } else
                webView.loadDataWithBaseURL("file:///android_asset/www/", owner.url, "text/html", "UTF-8", null);
            
            if (owner.layoutMode == 3) {
                // Color 0 is fully transparent ARGB, applied to both the WebView and the dialog
                // window.
                webView.setBackgroundColor(0);
                this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
                this.setView(webView);
            } else {
                scrollView = new ScrollView(this.getContext());
                scrollView.addView(webView);
                // Minimum width leaves a 10-pixel margin, e.g. a 480-wide canvas gives 470.
                scrollView.setMinimumWidth(canvasWidth-10);
                scrollView.setBackgroundColor(0xFFFFFFFF);
                if (fullScreen) {
                    // In full screen the ScrollView goes into the SearchableBar and setView is not
                    // called; showDialog then shows the bar.
                    this.infoBox = createInfoBox(scrollView, view.message, "");
                } else {
                    this.setView(scrollView);
                }
            }
        }
        
        @Override
        protected void onCreate(Bundle bundle){
            // Later onCreate calls skip the superclass, so the setup runs once per dialog
            // instance.
            if (this.firstShow) {
                this.firstShow = false;
                super.onCreate(bundle);
            }
        }
    
        @Override
        public void showAsPanel(Displayable host, int timeout, LayoutParams layoutParams) {
            throw new RuntimeException("Not implemented!");
        }
        
        @Override
        public void hidePanel() {
            throw new RuntimeException("Not implemented!");
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back closes the dialog, and Menu or Search opens the tour overview link; the key is
            // then still passed to the superclass in every case.
            if (keyCode == KeyEvent.KEYCODE_BACK)
                this.close();
            else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
                TourInfo.handleLink("OVERVIEW");
    
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public void onClick(View clickedView) {
            // Closing also navigates the host back to the main canvas.
            if (clickedView == closeButton) {
                this.close();
                DisplayManager.getHost().navigateTo(DisplayManager.instance.canvas);
            }
        }

        private SearchableBar createInfoBox(View contentView, String headline, final String iconName){

            // Only the headline and content come from the caller; query changes and alignment are
            // ignored, and openMenu reports the menu as handled.
            SearchableBar infoBox = new SearchableBar(headline, false, false, false, this){
                @Override
                public String getIconName() {
                    return iconName;
                }
                @Override
                public void onQueryChanged(String query) {
                }
                @Override
                public boolean openMenu() {
                    return true;
                }
                @Override
                public void setAlignment(Alignment alignment) {
                }
            };
            infoBox.addView(contentView);
            return infoBox;
        }
        
        @Override
        public void close() {
            if (this.webView != null) 
                this.webView = null;
            // super.dismiss is called directly because this class's own dismiss does nothing.
            super.dismiss();
        }
        

    	@Override
    	public boolean isShown() {
    		// Reports the Android dialog's visibility.
    		return this.isShowing();
    	}

    	@Override
    	public void showAsDialog() {
    	}

    	@Override
    	public void hideDialog() {
    	}

    	@Override
    	public void setTicker(Ticker ticker) {
    	}

    	@Override
    	public Widget getWidget() {
    		// No widget or widget id is provided; callers receive null.
    		return null;
        }


    	@Override
    	public String getWidgetId() {
    		return null;
    	}


    	@Override
    	public Object getView() {
    		// The dialog itself serves as the view.
    		return this;
    	}


    	@Override
    	public Object getContentView() {
    		// Null in layout mode 3, where no ScrollView is created.
    		return this.scrollView;
    	}

		@Override
		public Visualisation getVisualisationMode(){
			return null;
		}

		/**
		 * Left empty so calls to dismiss() keep the dialog open; only close() closes it.
		 */
		@Override
		public void dismiss(){
		}

		@Override
		public boolean onSearchRequested(){
			// Reporting the search request as handled keeps the default search from starting.
			return true;
		}
    }
}
