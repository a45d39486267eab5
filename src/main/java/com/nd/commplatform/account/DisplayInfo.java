/*
 * Plain mutable holder for a display entry's visibility and bound flags and its title, summary and
 * url strings. Setters store values exactly as passed with no checks, so strings stay null and
 * flags stay false until set.
 */
package com.nd.commplatform.account;

public class DisplayInfo {

    private boolean visible;
    private String title;
    private boolean bound;
    private String summary;
    private String url;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String value) {
        summary = value;
    }

    public void setBound(boolean flag) {
        bound = flag;
    }

    public void setTitle(String name) {
        title = name;
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    public boolean isBound() {
        return bound;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        url = value;
    }
}
