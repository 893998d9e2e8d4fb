/*
 * Holds six strings, each set once by the constructor; the class has no accessors, so only its own
 * code reads them.
 */
package app.model;

// A Facebook friend as FriendsLoader reads it
public class ErrorInfo {

    private String subtitle;
    private String name;
    private String id;
    private String label;
    private String url;
    private String type;

    public ErrorInfo(String subtitle, String name, String id, String label, String url, String type) {
        this.subtitle = subtitle;
        this.name = name;
        this.id = id;
        this.label = label;
        this.url = url;
        this.type = type;
    }
}
