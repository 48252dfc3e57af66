package image.compress.engine;

/**
 * Part of the small image compressor that stands in for the Luban library (not served here):
 * decides per path whether the image is compressed (true) or handed back as it is (false).
 */
public interface CompressFilter {
    boolean apply(String path);
}
