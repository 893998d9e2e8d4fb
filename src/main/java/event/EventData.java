package event;

/**
 * Who bought what: the signed-in user's id and the purchased sku.
 */
public class EventData {
    /**
     * Plain public fields; either stays null until assigned.
     */
    public String uid;
    public String sku;
}
