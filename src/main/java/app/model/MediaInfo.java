/*
 * Holds a Uri and five strings set by the constructor; three accessors expose the label, the
 * subtitle and the id.
 */
package app.model;

import android.net.Uri;

// The signed-in user's Facebook profile as ProfileLoader reads it
public class MediaInfo {

    private Uri uri;
    private String url;
    private String id;
    private String label;
    private String subtitle;
    private String info;

    public MediaInfo(Uri uri, String url, String id, String label, String subtitle, String info) {
        this.uri = uri;
        this.url = url;
        this.id = id;
        this.label = label;
        this.subtitle = subtitle;
        this.info = info;
    }

    public String getLabel() {return label;}
    public String getSubtitle() {return subtitle;}
    /**
     * Returns the id field, the constructor's third argument.
     */
    public String getName() {return id;}
}
