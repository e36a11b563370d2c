// Stand-in for the cn.yohoutils utility library (not served by any registry): an app version.
package cn.yohoutils.Model;

public class VersionBaseInfo {
    public String mVerName = "";
}
