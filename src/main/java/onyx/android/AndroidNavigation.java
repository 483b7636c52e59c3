package onyx.android;

import java.io.File;
import java.util.ArrayList;

import javax.microedition.io.file.UriUtil;
import javax.microedition.midlet.MIDlet;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import shared.onyx.geo.Coordinate;
import shared.onyx.service.PositionListener;
import shared.onyx.service.RouteListener;
import shared.onyx.service.Sink;
import shared.onyx.service.Tag;
import shared.onyx.service.Token;

/**
 * The platform's hand-off to other apps: navigating to a position (Dialogs.navigate, the track's
 * navigate operation) opens it as a geo: link, sharing a track (its share operation) sends its
 * file, and an error report (Logger.sendErrorReport) is handed to a mail app.
 */
public class AndroidNavigation implements PositionListener, Sink, RouteListener {

	/** prev is the target to navigate to (the first argument of every caller), else loc. */
	@Override
	public void onPositionChange(Coordinate prev, Coordinate loc) {
		Coordinate target = prev != null ? prev : loc;
		MIDlet.a().startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + target.getLatitude() + "," + target.getLongitude())));
	}

	/** The token's value is the path of the track file to send. */
	@Override
	public void accept(Token token) {
		String path = token.getValue().startsWith("file:") ? UriUtil.toAbsolutePath(token.getValue()) : token.getValue();
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
				.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MIDlet.a(),
						"fendelor.apps.navBrowser.fileprovider", new File(path)))
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		MIDlet.a().startActivity(Intent.createChooser(send, null));
	}

	/** A mail to the addresses with subject, text and the files attached. */
	@Override
	public void onRoute(Object source, Tag data, String[] to, String subject, String text, String[] files) {
		ArrayList<Uri> streams = new ArrayList<Uri>();
		for (String path : files) {
			streams.add(FileProvider.getUriForFile(MIDlet.a(), "fendelor.apps.navBrowser.fileprovider",
					new File(path.startsWith("file:") ? UriUtil.toAbsolutePath(path) : path)));
		}
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822").putExtra(Intent.EXTRA_EMAIL, to)
				.putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text)
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		MIDlet.a().startActivity(Intent.createChooser(send, null));
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
