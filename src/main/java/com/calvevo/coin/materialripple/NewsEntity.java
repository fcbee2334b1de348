package com.calvevo.coin.materialripple;

/**
 * One home-screen news item; newsDate holds the age label ("3天前"), not a date.
 */
public class NewsEntity {
    /**
     * Plain holder; every field is null until set.
     */
    private String newsTitle;
    private String newsDesc;
    /**
     * Shown as given; nothing here parses it as a date.
     */
    private String newsDate;

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getNewsDesc() {
        return newsDesc;
    }

    public void setNewsDesc(String newsDesc) {
        this.newsDesc = newsDesc;
    }

    public String getNewsDate() {
        return newsDate;
    }

    public void setNewsDate(String newsDate) {
        this.newsDate = newsDate;
    }
}
