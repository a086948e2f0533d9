// Part of the server stand-in (see StubServer): the endpoints of the coach and venue side: dashboard, profile, courses, venue projects, incoming orders, income.
package stubserver;

final class SideEndpoints {

    private final StubServer s;

    SideEndpoints(StubServer s) {
        this.s = s;
    }
}
