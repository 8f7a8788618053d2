/*
 * Gson fills each element of the posts array into this class by reflection, so no setters are
 * needed. The nested classes mirror the JSON: title.rendered, content.rendered and
 * better_featured_image.media_details.sizes.medium or thumbnail.source_url. Any key that is
 * missing or null leaves its field null, so a caller must check each level on the way down to an
 * image URL. Keys with no matching field are ignored.
 */
package in.vellaro.ksapp.json;

import com.google.gson.annotations.SerializedName;

/**
 * One post of the WordPress REST feed (/wp-json/wp/v2/posts), with the fields the app reads.
 */
public class WPJson {

    /**
     * Integer rather than int, so an absent id stays null instead of 0.
     */
    private Integer id;
    private String date;
    private String link;
    private Rendered title;
    private Rendered content;
    /**
     * The JSON key differs from the field name, so this annotation is needed, as for media_details
     * and source_url below; without it the field would always stay null.
     */
    @SerializedName("better_featured_image")
    private FeaturedImage betterFeaturedImage;

    public Integer getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getLink() {
        return link;
    }

    public Rendered getTitle() {
        return title;
    }

    public Rendered getContent() {
        return content;
    }

    /**
     * Null for a post without a featured image.
     */
    public FeaturedImage getBetterFeaturedImage() {
        return betterFeaturedImage;
    }

    public static class Rendered {
        private String rendered;

        public String getRendered() {
            return rendered;
        }
    }

    public static class FeaturedImage {
        @SerializedName("media_details")
        private MediaDetails mediaDetails;

        public MediaDetails getMediaDetails() {
            return mediaDetails;
        }
    }

    public static class MediaDetails {
        private Sizes sizes;

        public Sizes getSizes() {
            return sizes;
        }
    }

    /**
     * NewsViewModelTest expects medium to become a Model's image and thumbnail its thumbnail.
     */
    public static class Sizes {
        private Size medium;
        private Size thumbnail;

        public Size getMedium() {
            return medium;
        }

        public Size getThumbnail() {
            return thumbnail;
        }
    }

    public static class Size {
        @SerializedName("source_url")
        private String sourceUrl;

        public String getSourceUrl() {
            return sourceUrl;
        }
    }
}
