// Part of the server stand-in (see StubServer): the endpoints of finding coaches and venues: lists, search, their pages, collections, reviews.
package stubserver;

final class FindingEndpoints {

    private final StubServer s;

    FindingEndpoints(StubServer s) {
        this.s = s;
    }
}
