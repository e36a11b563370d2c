/*
 * Holds the id and the title of one tab, both public and set once by the constructor.
 */
package cc.the6.fitness.widget.sliding;

/**
 * One tab of a SlidingTabLayout: the id the page is built for and the title the tab shows.
 */
public class TitleInfo {
    public String id;
    public String title;

    public TitleInfo(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
