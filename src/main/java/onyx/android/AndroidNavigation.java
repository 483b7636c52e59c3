package onyx.android;

import java.io.File;

import javax.microedition.midlet.MIDlet;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import shared.onyx.geo.Coordinate;
import shared.onyx.service.PositionListener;
import shared.onyx.service.Sink;
import shared.onyx.service.Token;

/**
 * The platform's hand-off to other apps: navigating to a position (Dialogs.navigate, the track's
 * navigate operation) opens it as a geo: link, and sharing a track (its share operation) sends its
 * file.
 */
public class AndroidNavigation implements PositionListener, Sink {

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
		String path = token.getValue().startsWith("file:") ? Uri.parse(token.getValue()).getPath() : token.getValue();
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
				.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MIDlet.a(),
						"fendelor.apps.navBrowser.fileprovider", new File(path)))
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		MIDlet.a().startActivity(Intent.createChooser(send, null));
	}
}
