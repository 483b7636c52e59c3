package shared.onyx.util;

import shared.onyx.util.ImageSpec.BoxMode;

/**
 * Builds every image spec the app draws with from the screen width, two icon sizes, a rating size
 * and a photo width scaled by text size. Instances come only from create.
 */
public class Sizes {

  public ImageSpec markerIcon;

  public ImageSpec bigIcon;

  public ImageSpec bigIconCenter;

  public ImageSpec smallIcon;

  public ImageSpec header;

  public ImageSpec bannerLarge;

  public ImageSpec ratingStar;

  public ImageSpec marker;

  public ImageSpec photoMedium;
  public ImageSpec photoFull;
  public ImageSpec photoTiny;
  public ImageSpec photoBig;

  private Sizes() {};
  
  public static Sizes create(int screenWidth, int smallcon, int bigcon, int rating, int defaultPhotoWidth, double textScale) {
    Sizes s = new Sizes();
    
    s.markerIcon = new ImageSpec(screenWidth, screenWidth, BoxMode.Box);
    
    s.bigIcon = new ImageSpec(smallcon, smallcon, BoxMode.Box);
    
    s.bigIconCenter = new ImageSpec(smallcon, smallcon, BoxMode.NoBoxCenter);
    
    // Small icons are 70 percent of smallcon, truncated to an int and then rounded up to even by
    // ImageSpec.
    s.smallIcon = new ImageSpec((int) (smallcon * 0.7), (int) (smallcon * 0.7), BoxMode.NoBoxCenter);
    
    s.bannerLarge = new ImageSpec(screenWidth, bigcon, BoxMode.Box);
    
    s.ratingStar = new ImageSpec(rating, rating, BoxMode.Box);
    
    s.marker = new ImageSpec(smallcon, smallcon, BoxMode.Box);
    
    // Example with photo width 155 and scale 1.0: the locals are 155 and 96. The photoMedium spec
    // is then 96x156 after even rounding, photoFull 156x156, photoTiny 58x58 (57 rounded up) and
    // photoBig 310x310.
    int photoMedium = (int) (defaultPhotoWidth * textScale);
    int photoFull = (int) (photoMedium * 0.62);
    
    s.photoMedium = new ImageSpec(photoFull, photoMedium, BoxMode.NoBox);
    
    s.photoFull = new ImageSpec(photoMedium, photoMedium, BoxMode.NoBox);
    
    s.photoTiny = new ImageSpec((int) (photoFull * 0.6), (int) (photoFull * 0.6), BoxMode.NoBox);
    
    s.photoBig = new ImageSpec(photoMedium * 2, photoMedium * 2, BoxMode.NoBox);
    
    // Header height is the width divided by 1.5 and truncated: 320 gives 213, rounded up to 214.
    s.header = new ImageSpec(screenWidth, (int) (screenWidth / 1.5f), BoxMode.Box);
    
    return s;
  }
  
}
