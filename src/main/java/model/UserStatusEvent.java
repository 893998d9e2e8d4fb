package model;

/**
 * A user status: its key and current value, sent as a plain key and value.
 */
public class UserStatusEvent extends NormalEvent {

    public UserStatusEvent(String name, String value) {
        // Serialized exactly like NormalEvent, with name and value keys.
        super(name, value);
    }
}
