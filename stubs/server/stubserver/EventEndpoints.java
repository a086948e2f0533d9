// Part of the server stand-in (see StubServer): the endpoints of the events: detail, signing up, event orders.
package stubserver;

final class EventEndpoints {

    private final StubServer s;

    EventEndpoints(StubServer s) {
        this.s = s;
    }
}
