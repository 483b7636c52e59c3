package fendelor.map.atlas;

/**
 * What a licence request for a map names: the owner (this device) and the licence of the map (the
 * content id its licence must cover and the licence key of the map).
 */
public class MapProduct
{
  /** An id, with a key where the part has one. */
  public static class Part
  {
    public final byte[] id;
    public final byte[] key;

    public Part(byte[] id, byte[] key)
    {
      this.id = id;
      this.key = key;
    }
  }

  private final Part owner;
  private final Part license;

  public MapProduct(byte[] ownerId, byte[] contentId, byte[] licenseKey)
  {
    owner = new Part(ownerId, null);
    license = new Part(contentId, licenseKey);
  }

  public Part getOwner()
  {
    return owner;
  }

  public Part getLicense()
  {
    return license;
  }
}
