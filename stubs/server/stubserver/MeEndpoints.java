// Part of the server stand-in (see StubServer): the endpoints of the me tab: profile, points, my collections, notifications, messages, applications.
package stubserver;

final class MeEndpoints {

    private final StubServer s;

    MeEndpoints(StubServer s) {
        this.s = s;
    }
}
