/*
 * Mutable holder for one pager page's content: an icon resource id, a title and a description,
 * which the pager adapter reads to fill each inflated page.
 */
package app.friends;

public class PrimingItem {
    int iconRes;
    String title;
    String description;

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
