/*
 * Resolves template keys and resource paths for a tour page, taking values from the given track
 * before deferring to ResourceResolver. resolve supplies ascent and length text. open renders the
 * height-profile image on demand as PNG bytes and substitutes a default image when the main
 * picture is missing.
 */
package fendelor.tour.resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.ui.Image;

import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.tour.parse.ResourceResolver;
import shared.onyx.util.MathUtil;

import fendelor.scale.ProfileChart;
import fendelor.ui.DisplayManager;

public class TourResourceLoader extends ResourceResolver {
    private Track tour;

    public TourResourceLoader(String apath, Track trk) {
        super(apath);
        tour= trk;
    }

    @Override
    public String resolve(String key) {
        if(tour!=null) {
            if("heightmeters".equals(key))
                return MathUtil.roundToInt(tour.viewState.getAscent())+"HM";
            if("length".equals(key)) {
                // Dividing by 10, rounding, then dividing by 100 keeps two decimals: 12340 gives
                // 1234 and then "12.34km".
                double kms= MathUtil.roundToInt(tour.viewState.getDistance()/10.0);
                return (kms/100.0)+"km";
            }
        }
        return super.resolve(key);
    }

    @Override
    protected InputStream open(String path) throws UnsupportedEncodingException {
        if(tour!=null && "heightprofile.png".equals(path)) {
            byte[] img= renderProfile(tour);
            return img!=null ? new ByteArrayInputStream(img) : null;
        }

        InputStream strm= super.open(path);
        // Goes back through this.open, which ends because the fallback path does not end in
        // image0.jpg; if that file is also missing, null comes back.
        if(strm==null && path.endsWith("image0.jpg"))
            return this.open("pk/docs/main/tour.jpg");
        return strm;
    }

    public static byte[] renderProfile(Track tour) {
        int screenWidth = DisplayManager.instance.getCanvasWidth();
        DisplayManager.instance.getCanvasHeight();
        if (tour != null) {
            try {
                // A chart needs points, altitude data and anchors. Without them, or if any
                // exception is thrown while drawing, the method returns null.
                if (tour.getPointCount() > 0 && tour.hasAltitudeData() && tour.hasAnchors()) {
                    // Sized from the screen width alone: a width of 600 gives a 500 by 200 chart.
                    int width= screenWidth - screenWidth/6;
                    int height = screenWidth / 3;
                    ProfileChart chart= new ProfileChart(tour, 0, 0, width, height, screenWidth, StringTable.oh);
                    chart.alpha= 255;
                    Image bmp = chart.createImage();
                    ByteArrayOutputStream out= new ByteArrayOutputStream();
                    bmp.writePng(out);
                    return out.toByteArray();
                }
            } catch (Exception ex) {
            }
        }
        // no profile available
        return null;
    }
}
