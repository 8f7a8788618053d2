/*
 * A plain data holder for one news post: the constructor fills the public fields, and newsId stays
 * null unless setNewsId is called.
 */
package in.vellaro.ksapp.model;

public class Model {

    /**
     * The only private field, and the only one the constructor leaves unset.
     */
    private Integer newsId;
    public Integer id;
    public String thumbnail;
    public String title;
    public String date;
    public String image;
    public String body;
    public String link;

    public Integer getNewsId() {
        return newsId;
    }

    public void setNewsId(Integer newsId) {
        this.newsId = newsId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * The constructor does not set newsId.
     */
    public Model(Integer id, String thumbnail, String title, String date, String image, String body, String link) {
        this.id = id;
        this.thumbnail = thumbnail;
        this.title = title;
        this.date = date;
        this.image = image;
        this.body = body;
        this.link = link;
    }

}
