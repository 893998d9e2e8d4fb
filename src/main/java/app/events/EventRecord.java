package app.events;

import billing.AppUtils;

import model.Event;

/**
 * An eventId of 0 means not yet numbered. sentTimes counts sends since the last reset. The
 * timestamp is taken from AppUtils.currentTimeSeconds when the record is created.
 */
class EventRecord {
    private long eventId = 0L;//event id
    private int sentTimes = 0;//number of times this event was sent
    private int timestamp = AppUtils.currentTimeSeconds();
    private String type;
    private Event data;

    EventRecord(String type, Event data) {
        this.type = type;
        this.data = data;
    }

    long getEventId() {
        return eventId;
    }

    void setEventId(long eventId) {
        this.eventId = eventId;
    }

    int getTimestamp() {
        return timestamp;
    }

    String getType() {
        return type;
    }

    public int getSentTimes() {
        return sentTimes;
    }

    Event getData() {
        return data;
    }

    public void setSentTimes(int sentTimes) {
        this.sentTimes = sentTimes;
    }
}
